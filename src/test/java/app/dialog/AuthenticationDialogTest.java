/*
 * Drives the real-name authentication dialog against a local UserSdkServer, typing into views and
 * clicking buttons looked up by resource name. open stores the account with
 * AccountHelper.setAccount before the dialog is built, because the controls shown depend on the
 * account's phone and authentication state. Server replies arrive asynchronously, so tests poll
 * with TestSupport.await on the success flag, the server's captcha or the latest toast. The server
 * is started before each test and stopped after it.
 */
package app.dialog;

import static app.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.TestSupport;
import app.account.AccountHelper;
import app.util.ResourceUtil;

import com.selrovan.usersdk.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.UserSdkServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationDialogTest {

    private UserSdkServer server;
    private Activity activity;
    /**
     * Set by the listener's onSuccess; an array so the anonymous listener can write to it.
     */
    private final boolean[] succeeded = new boolean[1];

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startServer();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View open(Account account) {
        AccountHelper.setAccount(activity, account);
        AuthenticationDialog dialog = new AuthenticationDialog(activity, false);
        dialog.setListener(new AuthenticationDialog.Listener() {
            @Override
            public void onSuccess() {
                succeeded[0] = true;
            }

            @Override
            public void onLoadingStart() {
            }

            @Override
            public void onLoadingEnd() {
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
        // The decor view is returned so the tests can find any child of the dialog by name.
        return dialog.getWindow().getDecorView();
    }

    private static void type(View root, String name, String text) {
        ((EditText) view(root, name)).setText(text);
    }

    private static void fillNameAndId(View root) {
        type(root, "yyh_edit_authentication_dialog_name", "张三");
        type(root, "yyh_edit_authentication_dialog_idcard", "11010119900101123X");
    }

    @Test
    public void accountWithAPhoneSubmitsNameAndIdAndStoresTheAnswer() {
        // The seeded account has a phone, so the field shows it masked to its first 3 and last 4
        // digits and locked, and no captcha row is needed.
        View root = open(TestSupport.seededAccount());
        EditText phone = view(root, "yyh_edit_authentication_dialog_phone");
        assertEquals("138****1001", phone.getText().toString());
        assertFalse(phone.isEnabled());
        assertEquals(View.GONE, view(root, "yyh_edit_authentication_dialog_captcha").getVisibility());

        fillNameAndId(root);
        view(root, "yyh_button_authentication_dialog_submit").performClick();
        // Success comes after the server reply, and by then the stored account must carry the
        // name, the ID and the authenticated flag.
        TestSupport.await(() -> succeeded[0]);
        Account account = AccountHelper.getAccount();
        assertTrue(account.isRealNameAuthentication());
        assertEquals("张三", account.name);
        assertEquals("11010119900101123X", account.idcard);
        assertEquals(ResourceUtil.getString(activity, "yyh_toast_authentication_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountWithoutAPhonePassesACaptchaFirst() {
        // Without a phone on the account, the user types one and asks for a captcha; the server
        // must record usage 4 and channel 1 for this button.
        View root = open(TestSupport.account("ticket-1003", "player1003", "无手机", ""));
        type(root, "yyh_edit_authentication_dialog_phone", "13900001003");
        view(root, "yyh_btn_get_captcha").performClick();
        TestSupport.await(() -> server.captchaFor("13900001003") != null);
        assertEquals("4", server.lastRequest().get("usage"));
        assertEquals("1", server.lastRequest().get("channel"));

        // The captcha is read back from the server so the later submit passes its check.
        type(root, "yyh_edit_input_captcha", server.captchaFor("13900001003"));
        fillNameAndId(root);
        view(root, "yyh_button_authentication_dialog_submit").performClick();
        TestSupport.await(() -> succeeded[0]);
        assertTrue(AccountHelper.getAccount().isRealNameAuthentication());
    }

    @Test
    public void voiceCaptchaIsSentOnTheVoiceChannel() {
        View root = open(TestSupport.account("ticket-1003", "player1003", "无手机", ""));
        // With the phone field empty, the voice link only toasts the phone hint and sends nothing.
        view(root, "yyh_view_authentication_dialog_voice").performClick();
        assertEquals(ResourceUtil.getString(activity, "yyh_hint_authentication_phone"), ShadowToast.getTextOfLatestToast());

        type(root, "yyh_edit_authentication_dialog_phone", "13900001003");
        // With a phone typed, the same link requests a captcha on channel 2.
        view(root, "yyh_view_authentication_dialog_voice").performClick();
        TestSupport.await(() -> server.captchaFor("13900001003") != null);
        assertEquals("2", server.lastRequest().get("channel"));
    }

    @Test
    public void wrongCaptchaToastsTheServersMessage() {
        View root = open(TestSupport.account("ticket-1003", "player1003", "无手机", ""));
        type(root, "yyh_edit_authentication_dialog_phone", "13900001003");
        // The server rejects this captcha, its message is toasted unchanged, and the account stays
        // unauthenticated.
        type(root, "yyh_edit_input_captcha", "000000x");
        fillNameAndId(root);
        view(root, "yyh_button_authentication_dialog_submit").performClick();
        TestSupport.await(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountHelper.getAccount().isRealNameAuthentication());
    }

    @Test
    public void badIdCardIsStoppedBeforeAnyRequest() {
        View root = open(TestSupport.seededAccount());
        type(root, "yyh_edit_authentication_dialog_name", "张三");
        // A 5-character ID fails the local check, so the hint is toasted and the server records no
        // request at all.
        type(root, "yyh_edit_authentication_dialog_idcard", "12345");
        view(root, "yyh_button_authentication_dialog_submit").performClick();
        assertEquals(ResourceUtil.getString(activity, "yyh_hint_authentication_idcard"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.lastRequest().isEmpty());
    }

    @Test
    public void authenticatedAccountSeesMaskedReadOnlyData() {
        Account account = TestSupport.seededAccount();
        account.realNameAuthentication = true;
        account.name = "张三";
        account.idcard = "110101199001011234";
        View root = open(account);
        EditText idCard = view(root, "yyh_edit_authentication_dialog_idcard");
        // The 18-character ID keeps its first 3 and last 4 characters, with 11 asterisks between.
        assertEquals("110***********1234", idCard.getText().toString());
        assertFalse(idCard.isEnabled());
        assertFalse(view(root, "yyh_edit_authentication_dialog_name").isEnabled());
        assertEquals(View.GONE, view(root, "yyh_button_authentication_dialog_submit").getVisibility());
        assertEquals(View.GONE, view(root, "yyh_view_authentication_dialog_voice").getVisibility());

        // For an authenticated account with no phone, the phone field is hidden.
        account.phone = null;
        assertEquals(View.GONE, view(open(account), "yyh_edit_authentication_dialog_phone").getVisibility());
    }

    @Test
    public void everyStateShowsItsControlsWholeAndTheHelpLine() {
        Account authenticated = TestSupport.seededAccount();
        authenticated.realNameAuthentication = true;
        // One account with a phone, one without and one authenticated cover the three layouts.
        Account[] accounts = {TestSupport.seededAccount(), TestSupport.account("ticket-1003", "player1003", "无手机", ""), authenticated};
        TestSupport.inBothOrientations(shown -> {
            // The activity field is replaced so open attaches each dialog to the activity of the
            // current orientation.
            activity = shown;
            for (Account account : accounts) {
                View root = open(account);
                TestSupport.assertShownInside(root);
            }
        });
        View root = open(accounts[1]);
        // The help line is the prefix string followed directly by the contact string.
        assertEquals(ResourceUtil.getString(activity, "yyh_text_help_qq_prefix") + ResourceUtil.getString(activity, "yyh_text_help_qq"),
                ((TextView) view(root, "yyh_text_authentication_dialog_help_qq")).getText().toString());
    }
}
