/*
 * Stand-in for the WeChat share handler of the 4399 platform library. WeChat is not here, so the
 * activity has nothing to handle and finishes at once.
 */
package com.lanvelor.evdevan.share.wechat;

import android.app.Activity;
import android.os.Bundle;

public class FNWXHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
