/*
 * Opens the SDK's login, splash and center screens, and remembers the activity that launched login
 * or splash so that other code can reach it through getActivity. The reference is weak, so
 * getActivity returns null once that activity has been collected, or if none was ever set.
 */
package app.account;

import app.util.ResourceUtil;
import app.util.ToastUtils;

import android.app.Activity;
import android.content.Context;

import com.selrovan.usersdk.ui.YYHCenterActivity;
import com.selrovan.usersdk.ui.YYHLoginActivity;
import com.selrovan.usersdk.ui.YYHSplashActivity;
import com.yyh.sdk.YYHSDKAPI;

import java.lang.ref.WeakReference;

public class ActivityHolder {

    private static WeakReference<Activity> activityRef;

    public static Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

	public static void openLogin(Activity activity) {
		setActivity(activity);
		YYHLoginActivity.start(activity);
	}

	public static void openSplash(Activity activity, int sessionId, long loginUserId) {
		setActivity(activity);
		YYHSplashActivity.start(activity, sessionId, loginUserId);
	}

    public static void openCenter(Context context) {
        // Without a login the center screen is not opened, and a toast is shown instead.
        if (YYHSDKAPI.isLogined()) {
            YYHCenterActivity.start(context);
        } else {
            ToastUtils.show(context, ResourceUtil.getString(context,"yyh_toast_login_first"));
        }
    }

	public static void setActivity(Activity activity) {
		activityRef = new WeakReference<>(activity);
	}

}
