/*
 * Empty subclass; all behaviour comes from FNWXHandlerActivity.
 */
package com.quamevik.union.yyh.wxapi;

import com.lanvelor.evdevan.share.wechat.FNWXHandlerActivity;

public class WXEntryActivity extends FNWXHandlerActivity {

}
