/*
 * Drives AccountTasks against a local UserSdkServer that is started before each test, with a
 * Robolectric activity and a seeded account installed. The tests check the effects through the
 * account holder, shared preferences, the server's recorded sessions and requests, log tags and
 * toasts. Work started by AccountTasks finishes asynchronously, so each test polls with
 * TestSupport.await until the expected state appears before it asserts. tearDown stops the server
 * after every test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.TestSupport;
import app.account.AccountHelper;
import app.account.PreferenceUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.UserSdkServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest {

    /**
     * Preference key under which startOnlineSession stores the session id; uploadOfflineSession
     * empties it.
     */
    private static final String SESSION_KEY = "key_user_login_session_id";
    /**
     * Preference key holding the comma-terminated list of tickets that recordPendingTicket queued;
     * one refused ticket-x leaves the value ticket-x followed by a comma.
     */
    private static final String PENDING_KEY = "key_pending_tickets";

    private UserSdkServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startServer();
        activity = Robolectric.setupActivity(Activity.class);
        // Every test starts logged in with the seeded account, whose user id the refresh test
        // expects to read back as 1001.
        AccountHelper.setAccount(activity, TestSupport.seededAccount());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refreshUserInfoUpdatesTheAccount() {
        AccountTasks.refreshUserInfo(activity);
        // A balance of 5000 shows that the refreshed account has been stored, and only then is the
        // user id checked.
        TestSupport.await(() -> AccountHelper.getAccount().balance == 5000);
        assertEquals(1001, AccountHelper.getAccount().userId);
    }

    @Test
    public void refreshAccountInfoLogsOutOnTheServerAndHere() {
        AccountTasks.startOnlineSession(activity);
        // The id is read right after the call, because it is written at once while the server
        // report arrives later.
        final String id = PreferenceUtils.getString(activity, SESSION_KEY, "");
        TestSupport.await(() -> server.sessions().size() == 1);
        // A one-element array lets the lambda set a flag the test can read, since lambdas capture
        // only effectively final locals.
        final boolean[] loggedOut = new boolean[1];
        AccountHelper.setAccountCallback(() -> loggedOut[0] = true);
        AccountTasks.refreshAccountInfo(activity);
        TestSupport.await(() -> loggedOut[0]);
        assertNull(AccountHelper.getAccount());
        TestSupport.await(() -> server.sessions().size() == 2);
        // The server records each report as id:flag, with the online report (1) before the offline
        // one (0) that logging out sent for the same id.
        assertEquals(Arrays.asList(id + ":1", id + ":0"), server.sessions());
        // After logout the ticket is refused: the login-time update logs the login-expired
        // message, and the latest toast is the logout string resource.
        AccountTasks.updateLoginTime(activity, "ticket-1001");
        TestSupport.await(() -> !ShadowLog.getLogsForTag("yyh_login_time_update").isEmpty());
        assertEquals("登录已失效，请重新登录", ShadowLog.getLogsForTag("yyh_login_time_update").get(0).msg);
        assertEquals(ResourceUtil.getString(activity, "yyh_toast_account_logout"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshWithAnUnknownTicketKeepsTheAccount() {
        // The server does not know this ticket, so the refresh shows the login-expired toast but
        // leaves the stored account, ticket included, in place.
        AccountHelper.setAccount(activity, TestSupport.account("ticket-gone", "gone", "", ""));
        AccountTasks.refreshUserInfo(activity);
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("ticket-gone", AccountHelper.getAccount().ticket);
    }

    @Test
    public void updateLoginTimeReachesTheServer() {
        AccountTasks.updateLoginTime(activity, "ticket-1001");
        TestSupport.await(() -> !ShadowLog.getLogsForTag("yyh_login_time_update").isEmpty());
        assertEquals("success", ShadowLog.getLogsForTag("yyh_login_time_update").get(0).msg);
        assertEquals("login_time", server.lastRequest().get("method"));
    }

    @Test
    public void onlineThenOfflineSessionReportsOneIdAndClearsIt() {
        AccountTasks.startOnlineSession(activity);
        final String id = PreferenceUtils.getString(activity, SESSION_KEY, "");
        // The session id is 32 characters long.
        assertEquals(32, id.length());
        TestSupport.await(() -> server.sessions().size() == 1);

        AccountTasks.uploadOfflineSession(activity);
        // The preference is cleared at once, before the offline report reaches the server.
        assertEquals("", PreferenceUtils.getString(activity, SESSION_KEY, null));
        TestSupport.await(() -> server.sessions().size() == 2);
        assertEquals(Arrays.asList(id + ":1", id + ":0"), server.sessions());

        // A second offline upload, with the stored id already empty, leaves the recorded sessions
        // at two.
        AccountTasks.uploadOfflineSession(activity);
        assertEquals(2, server.sessions().size());
    }

    @Test
    public void refusedUploadQueuesTheTicketAndASuccessfulOneClearsTheQueue() {
        AccountTasks.recordPendingTicket(activity, "ticket-x");
        // A ticket the server refuses is queued, followed by a comma.
        TestSupport.await(() -> "ticket-x,".equals(PreferenceUtils.getString(activity, PENDING_KEY, "")));

        AccountTasks.recordPendingTicket(activity, "ticket-1001");
        // An accepted ticket and an empty ticket do not join the queue, and a refused sdcard-log
        // upload leaves the queue as it was; waiting for eight SdkRequest log lines lets those
        // requests finish before the check.
        AccountTasks.recordPendingTicket(activity, "");
        AccountTasks.sendSdcardLog(activity, "ticket-x,");
        TestSupport.await(() -> ShadowLog.getLogsForTag("SdkRequest").size() >= 8);
        assertEquals("ticket-x,", PreferenceUtils.getString(activity, PENDING_KEY, ""));

        // Once an upload listing ticket-1001 succeeds, the queue is emptied, and the last
        // request's ticket parameter starts with the list that was sent.
        AccountTasks.sendSdcardLog(activity, "ticket-1001,ticket-1002,");
        TestSupport.await(() -> "".equals(PreferenceUtils.getString(activity, PENDING_KEY, null)));
        assertTrue(server.lastRequest().get("ticket").startsWith("ticket-1001"));
    }
}
