/*
 * Settings the game fills in before it uses the SDK; YYHSDKAPI keeps one shared instance in a
 * static field.
 */
package com.yyh.sdk;

import android.content.pm.ActivityInfo;

/**
 * 游戏方的配置，由游戏填写
 */
public class CPInfo {
    /** 屏幕方向, ActivityInfo.SCREEN_ORIENTATION_* */
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    public int appId;
    public String appKey;
    /** 支付签名用的私钥, Base64 编码的 PKCS#8 RSA 私钥 */
    public String secret;
    public boolean demoMode;
}
