package com.selrovan.usersdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.TestSupport;
import app.account.AccountHelper;
import app.account.ActivityHolder;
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
public class YYHLoginActivityTest {

    private UserSdkServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startServer();
        game = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private YYHLoginActivity openLogin() {
        ActivityHolder.openLogin(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(YYHLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(YYHLoginActivity.class, intent).setup().get();
    }

    @Test
    public void storedTicketLogsInAndTellsTheGame() {
        AccountHelper.saveTicket(game, "ticket-1001");
        final Account[] heard = new Account[1];
        AccountHelper.setLoginCallback(account -> heard[0] = account);

        final YYHLoginActivity login = openLogin();
        TestSupport.await(login::isFinishing);

        assertEquals("player1001", heard[0].userName);
        assertEquals(1001, AccountHelper.getAccount().userId);
        assertEquals(5000, AccountHelper.getAccount().balance);
    }

    @Test
    public void unknownTicketToastsAndStays() {
        AccountHelper.saveTicket(game, "ticket-unknown");
        final YYHLoginActivity login = openLogin();
        final String failed = ResourceUtil.getString(game, "yyh_message_login_failed");
        TestSupport.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(AccountHelper.getAccount());
    }

    @Test
    public void noTicketToastsAndCloseFinishes() {
        YYHLoginActivity login = openLogin();
        assertEquals(ResourceUtil.getString(game, "yyh_message_login_failed"), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        TestSupport.view(login.getWindow().getDecorView(), "yyh_layout_login_close").performClick();
        assertEquals(true, login.isFinishing());
    }
}
