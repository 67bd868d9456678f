/*
 * Checks, under Robolectric, where account tickets are kept: encrypted in preferences under the
 * yyhAccount key, and as JSON in encrypted files under a hidden folder of external storage. setUp
 * calls TestSupport.reset and mounts legacy storage before each test, and readStorage decodes a
 * storage file the same way the code under test must write it. The tests follow the read order of
 * loadTicket (preferences, then the file), what clearAccount and logout remove and what they keep,
 * and the preferences-only path when external storage is not legacy.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import app.TestSupport;
import app.util.CipherUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {

    private Context context;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.mountLegacyStorage();
        context = RuntimeEnvironment.getApplication();
    }

    private static File storageFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), ".sys_prefer/" + name);
    }

    /**
     * The whole file is encrypted, so its raw bytes go through CipherUtil.decrypt before being
     * parsed as UTF-8 JSON; a missing file makes readAllBytes throw.
     */
    private static JSONObject readStorage(String name) throws Exception {
        return new JSONObject(new String(CipherUtil.decrypt(Files.readAllBytes(storageFile(name).toPath())),
                StandardCharsets.UTF_8));
    }

    @Test
    public void setAccountStoresTheTicketEncryptedInPreferencesAndTheSharedFile() throws Exception {
        AccountHelper.setAccount(context, TestSupport.account("ticket-a", "a", "", ""));
        String stored = PreferenceUtils.getString(context, "yyhAccount", null);
        // The preference value must not hold the plain ticket, yet decrypting it must give the
        // ticket back.
        assertFalse(stored.contains("ticket-a"));
        assertEquals("ticket-a", CipherUtil.decrypt(stored));
        assertEquals("ticket-a", readStorage("illidan.sr").getString("ticket"));
        assertTrue(AccountHelper.isLoggedIn());
    }

    @Test
    public void loadTicketReadsPreferencesThenTheFileButNotAfterClearAccount() throws Exception {
        assertNull(AccountHelper.loadTicket(context));
        TestSupport.writeStorage("illidan.sr", "{\"ticket\":\"from-file\"}");
        assertEquals("from-file", AccountHelper.loadTicket(context));

        // With a ticket in both stores the preference value wins, which shows preferences are read
        // before the file.
        PreferenceUtils.putString(context, "yyhAccount", CipherUtil.encrypt("from-prefs"));
        assertEquals("from-prefs", AccountHelper.loadTicket(context));

        AccountHelper.clearAccount(context);
        assertNull(AccountHelper.loadTicket(context));
        // After clearAccount, a ticket put back into the shared file is still not picked up, so
        // clearing must also stop the file fallback.
        TestSupport.writeStorage("illidan.sr", "{\"ticket\":\"written-by-another-app\"}");
        assertNull(AccountHelper.loadTicket(context));
    }

    @Test
    public void logoutClearsBothStoresAndTellsTheGameButKeepsTheClientFlag() throws Exception {
        // A one-element array lets the lambda record the call, since captured locals must be
        // effectively final.
        final boolean[] loggedOut = new boolean[1];
        AccountHelper.setAccountCallback(() -> loggedOut[0] = true);
        AccountHelper.saveTicketFlag(context, true);
        AccountHelper.loginWithAccount(context, TestSupport.account("ticket-b", "b", "", ""));

        // logout must run the callback, leave an empty string in preferences rather than drop the
        // key, and remove only the ticket key from the file, while the client flag from
        // saveTicketFlag survives.
        AccountHelper.logout(context);
        assertTrue(loggedOut[0]);
        assertFalse(AccountHelper.isLoggedIn());
        assertEquals("", PreferenceUtils.getString(context, "yyhAccount", null));
        assertFalse(readStorage("illidan.sr").has("ticket"));
        assertNull(AccountHelper.loadTicket(context));
        assertTrue(AccountHelper.hasTicketFromClient(context));
    }

    @Test
    public void scopedStorageKeepsTheTicketInPreferencesOnly() {
        // With legacy storage off, saveTicket must not create the file, and the ticket still
        // round-trips through preferences.
        ShadowEnvironment.setIsExternalStorageLegacy(false);
        AccountHelper.saveTicket(context, "ticket-c");
        assertFalse(storageFile("illidan.sr").exists());
        assertEquals("ticket-c", AccountHelper.loadTicket(context));
    }

    @Test
    public void ticketStorageReadsTheChannelAndStripsOnlyTheTicket() throws Exception {
        assertNull(TicketStorage.readChannel(context));
        TestSupport.writeStorage("hjxtyo.sr", "{\"channel\":\"store-7\"}");
        assertEquals("store-7", TicketStorage.readChannel(context));

        TestSupport.writeStorage("illidan.sr", "{\"ticket\":\"t\",\"device\":\"d-1\"}");
        // stripTicket rewrites the file without the ticket key, and the device entry must survive.
        TicketStorage.stripTicket(context);
        JSONObject left = readStorage("illidan.sr");
        assertFalse(left.has("ticket"));
        assertEquals("d-1", left.getString("device"));
    }
}
