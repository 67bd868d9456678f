/*
 * Shows short toasts from text or string resource ids through several alias methods. It also
 * exposes the app id, key, secret and demo flag read from YYHSDKAPI.cpInfo, plus a fixed SDK
 * version name.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import com.yyh.sdk.YYHSDKAPI;

public class ToastUtils {

    private static final String SDK_VERSION_NAME = "1.0.0";

    public static void show(Context context, String message) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    public static void showToast(Context context, int resId) {
        // A resId of 0, which ResourceUtil returns for a missing name, makes getString throw.
        show(context, context.getString(resId));
    }

    public static void showRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showResource(Context context, int resId) {
        showToast(context, resId);
    }

    public static int getAppId() {
        return YYHSDKAPI.cpInfo.appId;
    }

    public static String getAppKey() {
        return YYHSDKAPI.cpInfo.appKey;
    }

    public static String getSecret() {
        return YYHSDKAPI.cpInfo.secret;
    }

    public static boolean isDemoMode(Context context) {
        return YYHSDKAPI.cpInfo.demoMode;
    }

    public static String getSdkVersionName() {
        return SDK_VERSION_NAME;
    }
}
