/*
 * Static entry point of the SDK: the shared game config and a login check that asks AccountHelper.
 */
package com.yyh.sdk;

import app.account.AccountHelper;

/**
 * SDK 对外入口
 */
public class YYHSDKAPI {

    /** 游戏填写的配置 */
    public static CPInfo cpInfo = new CPInfo();

    public static boolean isLogined() {
        return AccountHelper.isLoggedIn();
    }
}
