/*
 * Opens the SDK's activities in Robolectric and checks what they show and start: the web page's
 * title, URL and back key, the account center's fields, buttons and logout, the splash screen that
 * closes itself, the entry activity, and the back layout. A page is launched by taking the intent
 * that ActivityHolder or a launch method started from the game activity and building the target
 * from it, so the launcher's arguments reach the page. Views are found by resource name through
 * TestSupport.view on the decor view.
 */
package com.selrovan.usersdk.ui;

import static app.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.TestSupport;
import app.account.AccountHelper;
import app.account.ActivityHolder;
import app.dialog.AuthenticationDialog;
import app.util.ResourceUtil;

import com.quamevik.union.yyh.wxapi.WXEntryActivity;
import com.selrovan.usersdk.model.Account;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private Activity game;

    @Before
    public void setUp() {
        TestSupport.reset();
        game = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Finds the view by resource name under the activity's decor view and returns its text as a
     * string.
     */
    private static String text(Activity activity, String name) {
        return ((TextView) view(activity.getWindow().getDecorView(), name)).getText().toString();
    }

    private static void click(Activity activity, String name) {
        view(activity.getWindow().getDecorView(), name).performClick();
    }

    @Test
    public void webActivityShowsTheTitleAndLoadsTheUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, because
        // no activity task exists to join, so the intent is checked for the flag.
        YYHWebActivity.launch(app, "http://help.example/faq", "常见问题");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The page is built from the started intent, so it receives the URL and title that were
        // passed to launch.
        YYHWebActivity page = Robolectric.buildActivity(YYHWebActivity.class, intent).setup().get();
        assertEquals("常见问题", text(page, "yyh_text_webview_activity_title"));
        WebView webView = view(page.getWindow().getDecorView(), "yyh_webview_fragment_content");
        assertEquals("http://help.example/faq", shadowOf(webView).getLastLoadedUrl());

        // Three history entries give the web view somewhere to go back to.
        for (String url : new String[]{"http://help.example/faq", "http://help.example/a", "http://help.example/b"}) {
            shadowOf(webView).pushEntryToHistory(url);
        }
        // Robolectric's web view hands no key to its listener, so one press is given to it as the
        // framework does: a key down, then a key up.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The down and up pair produces only one goBack.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void centerNeedsALogin() {
        // No account is set, so opening the center shows the login-first toast and starts nothing.
        ActivityHolder.openCenter(game);
        assertEquals(ResourceUtil.getString(game, "yyh_toast_login_first"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void centerShowsTheAccountAndOpensItsPages() {
        Account account = TestSupport.seededAccount();
        // The balance is set to 300 to check the balance label's text.
        account.balance = 300;
        AccountHelper.setAccount(game, account);
        final boolean[] loggedOut = new boolean[1];
        AccountHelper.setAccountCallback(() -> loggedOut[0] = true);

        ActivityHolder.openCenter(game);
        // The center is built from the intent that openCenter started, as the system would build
        // it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        YYHCenterActivity center = Robolectric.buildActivity(YYHCenterActivity.class, intent).setup().get();
        assertEquals("小明", text(center, "yyh_text_center_nickname"));
        assertEquals("player1001", text(center, "yyh_text_center_username"));
        assertEquals("余额：300", text(center, "yyh_text_center_balance"));

        click(center, "yyh_btn_center_recharge");
        assertEquals(YYHChargeActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        click(center, "yyh_layout_center_gift");
        assertEquals(YYHGiftActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        click(center, "yyh_layout_center_auth");
        // The auth row opens an AuthenticationDialog rather than an activity, and the dialog is
        // dismissed before the logout click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AuthenticationDialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // Logout clears the account, runs the account callback and finishes the center.
        click(center, "yyh_btn_center_logout");
        assertNull(AccountHelper.getAccount());
        assertTrue(loggedOut[0]);
        assertTrue(center.isFinishing());
    }

    @Test
    public void splashGreetsTheAccountAndFinishesByItself() {
        AccountHelper.setAccount(game, TestSupport.account("t", "player9", "", ""));
        // openSplash is given 7 and 9L; the test checks only the greeting and the timing.
        ActivityHolder.openSplash(game, 7, 9L);
        Intent intent = shadowOf(game).getNextStartedActivity();
        YYHSplashActivity splash = Robolectric.buildActivity(YYHSplashActivity.class, intent).setup().get();
        assertEquals("欢迎回来，player9", text(splash, "yyh_text_splash_welcome"));
        assertFalse(splash.isFinishing());
        // The splash stays open until the main looper is advanced by three seconds, after which it
        // has finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void weChatEntryStartsAndFinishes() {
        // The entry activity finishes during setup, with no intent given.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void backLeavesTheCenter() {
        AccountHelper.setAccount(game, TestSupport.seededAccount());
        // Started directly rather than through ActivityHolder, the center still finishes when its
        // back layout is clicked.
        YYHCenterActivity center = Robolectric.setupActivity(YYHCenterActivity.class);
        click(center, "yyh_layout_back");
        assertTrue(center.isFinishing());
    }
}
