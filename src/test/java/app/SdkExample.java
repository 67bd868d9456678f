package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.account.AccountHelper;
import app.account.ActivityHolder;

import com.selrovan.usersdk.ui.YYHCenterActivity;
import com.selrovan.usersdk.ui.YYHChargeActivity;
import com.selrovan.usersdk.ui.YYHGiftActivity;
import com.selrovan.usersdk.ui.YYHLoginActivity;
import com.yyh.sdk.YYHSDKAPI;

import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.UserSdkServer;

/**
 * The game's part, run in its host: mvn -B test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void game() throws Exception {
        // Port 0 lets the server pick a free port, and the property set next carries the real one
        // to the SDK.
        UserSdkServer server = UserSdkServer.start(0, "stubs/server/seed.txt");
        System.setProperty("usersdk.url", "http://127.0.0.1:" + server.getPort() + "/usersdk");
        try {
            YYHSDKAPI.cpInfo.appId = 10001;
            YYHSDKAPI.cpInfo.appKey = "game-app-key";
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            // NO_WRAP keeps the key on one line; the private key is PKCS#8 encoded, as
            // CPInfo.secret expects.
            YYHSDKAPI.cpInfo.secret = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(),
                    Base64.NO_WRAP);
            Activity game = Robolectric.setupActivity(Activity.class);
            // YYHLoginActivity loads this saved ticket; without it, login fails at once with a
            // toast.
            AccountHelper.saveTicket(game, "ticket-1001");
            AccountHelper.setLoginCallback(account -> System.out.println("game: logged in as " + account.userName));

            ActivityHolder.openLogin(game);
            final Activity login = start(game, YYHLoginActivity.class);
            // The login page finishes only after a successful login, so this waits for the whole
            // request.
            TestSupport.await(login::isFinishing);

            ActivityHolder.openCenter(game);
            Activity center = start(game, YYHCenterActivity.class);
            print("center", center.getWindow().getDecorView());

            view(center, "yyh_btn_center_recharge").performClick();
            Activity charge = start(center, YYHChargeActivity.class);
            print("charge", charge.getWindow().getDecorView());
            // The pay result arrives asynchronously and is only seen as a toast, so the test waits
            // for any toast text.
            view(charge, "yyh_button_charge_pay").performClick();
            TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
            System.out.println("charge: " + ShadowToast.getTextOfLatestToast());

            // The click is on the center page again; Robolectric keeps it alive while charge is
            // open, and the new intent is recorded on center.
            view(center, "yyh_layout_center_gift").performClick();
            final Activity gifts = start(center, YYHGiftActivity.class);
            // Waits until the list has an adapter, which is taken as the sign that the gift list
            // arrived.
            TestSupport.await(() -> ((ListView) view(gifts, "yyh_list_gift_content")).getAdapter() != null);
            ListView list = (ListView) view(gifts, "yyh_list_gift_content");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter build a fresh row for each position.
                print("gift " + i, list.getAdapter().getView(i, null, list));
            }
        } finally {
            server.stop();
        }
    }

    private static Activity start(Activity from, Class<? extends Activity> page) {
        // Takes the next intent recorded by startActivity on this activity; if there is none it is
        // null and the next line throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("opened " + intent.getComponent().getShortClassName());
        // setup runs the activity through create, start and resume and makes it visible, so
        // onResume work, such as the center's account read, has already run.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static View view(Activity activity, String name) {
        return TestSupport.view(activity.getWindow().getDecorView(), name);
    }

    /** Prints the texts that a page shows. */
    private static void print(String page, View view) {
        // Hidden subtrees are skipped entirely.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditTexts are TextViews too, so their input text is printed; empty TextViews print
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(page + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(page, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
