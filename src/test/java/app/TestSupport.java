package app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.account.AccountHelper;
import app.channel.ApkChannel;
import app.util.ChannelUtils;
import app.util.MessageDao;

import com.selrovan.pay.PayManager;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.ui.YYHChargeActivity;
import com.yyh.sdk.CPInfo;
import com.yyh.sdk.YYHSDKAPI;

import android.os.Environment;
import android.util.Base64;

import app.util.CipherUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import server.UserSdkServer;

/** Shared set-up of the tests: the SDK's static state, the server stand-in and waiting for answers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Clears what the SDK keeps in static fields between tests. */
    public static void reset() {
        AccountHelper.setAccount(RuntimeEnvironment.getApplication(), null);
        AccountHelper.setAccountCallback(null);
        AccountHelper.setLoginCallback(null);
        // A fresh CPInfo drops any secret, orientation or demoMode a test set; only the app id and
        // key are restored.
        YYHSDKAPI.cpInfo = new CPInfo();
        YYHSDKAPI.cpInfo.appId = 10001;
        YYHSDKAPI.cpInfo.appKey = "game-app-key";
        PayManager.setAnswerPaid(false);
        // Private static caches are set to null through reflection, so no cached instance carries
        // over into the next test.
        setStatic(ChannelUtils.class, "sChannel", null);
        setStatic(ApkChannel.class, "instance", null);
        setStatic(MessageDao.class, "instance", null);
        // A boxed long for the field; resetting it to 0 keeps one test's click time from reaching
        // the next.
        setStatic(YYHChargeActivity.class, "lastClickTime", 0L);
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            // getDeclaredField finds private fields, but only on this exact class, not on its
            // superclasses.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The target object is null, so the field must be static.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }

    /** External storage as on the devices the code was written for: mounted and legacy. */
    public static void mountLegacyStorage() {
        // Both settings are needed: a mounted state so storage is usable, and legacy mode so plain
        // file paths under the external directory work.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
    }

    /** Writes one of the shared files in their stored format. */
    public static void writeStorage(String name, String json) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), ".sys_prefer/" + name);
        // The result of mkdirs is ignored, and an existing file is overwritten because Files.write
        // truncates by default.
        file.getParentFile().mkdirs();
        // The JSON is written as CipherUtil-encrypted UTF-8 bytes, not as plain text.
        Files.write(file.toPath(), CipherUtil.encrypt(json.getBytes(StandardCharsets.UTF_8)));
    }

    /** Gives the game a new signing key in cpInfo.secret and returns the pair. */
    public static KeyPair newGameKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The public half is returned for checking what the SDK signs with the private half, which
        // goes into cpInfo as one-line Base64 PKCS#8.
        KeyPair keys = generator.generateKeyPair();
        YYHSDKAPI.cpInfo.secret = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
        return keys;
    }

    /** Starts the server stand-in on a free loopback port and points the SDK at it. */
    public static UserSdkServer startServer(String seedFile) throws IOException {
        UserSdkServer server = UserSdkServer.start(0, seedFile);
        // Port 0 asks for any free port, so the real port is read back from the server to build
        // the URL.
        System.setProperty("usersdk.url", "http://127.0.0.1:" + server.getPort() + "/usersdk");
        return server;
    }

    public static UserSdkServer startServer() throws IOException {
        return startServer("stubs/server/seed.txt");
    }

    /** Runs the main looper until the condition holds: Volley delivers its answers there. */
    public static void await(Callable<Boolean> condition) {
        // The deadline is 15 seconds, that is 15_000_000_000 ns from now. nanoTime is used, so
        // wall-clock changes do not matter.
        long end = System.nanoTime() + 15_000_000_000L;
        try {
            // The condition is checked before the first idle, so a condition that already holds
            // returns at once.
            while (!condition.call()) {
                if (System.nanoTime() > end) {
                    // fail throws AssertionError, which is an Error, so the catch below does not
                    // take it and it propagates unchanged.
                    fail("condition not met in time");
                }
                // Runs the tasks posted to the main looper, where answers are delivered, then
                // sleeps 10 ms so the network threads can make progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition, and an interrupted sleep, also fail the test.
            throw new AssertionError(e);
        }
    }

    public static Account account(String ticket, String userName, String nickName, String phone) {
        Account account = new Account();
        account.ticket = ticket;
        account.userName = userName;
        account.nickName = nickName;
        account.phone = phone;
        // name and idcard start as empty strings, not null.
        account.name = "";
        account.idcard = "";
        return account;
    }

    /** The seeded account with a ticket of the server stand-in. */
    public static Account seededAccount() {
        return account("ticket-1001", "player1001", "小明", "13800001001");
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(View root, String name) {
        // The cast is unchecked. A wrong target type throws ClassCastException at the caller's
        // assignment, and an unknown id gives null.
        return (T) root.findViewById(app.util.ResourceUtil.getId(root.getContext(), name));
    }

    /** Runs the check on a new activity of a 360x640dp phone, in portrait, then in landscape as the game sets it. */
    public static void inBothOrientations(Consumer<Activity> check) {
        // The qualifiers apply to activities created afterwards; the first run uses cpInfo's
        // default portrait orientation.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xhdpi");
        // The check receives a plain host Activity, as a game would have, and opens SDK pages from
        // it.
        check.accept(Robolectric.setupActivity(Activity.class));
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xhdpi");
        // Set before the second host activity is created, and left in place afterwards until reset
        // replaces cpInfo.
        YYHSDKAPI.cpInfo.orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        check.accept(Robolectric.setupActivity(Activity.class));
    }

    /** Fails when a shown view, down from this one, is not wholly inside its window (a list's rows aside). */
    public static void assertShownInside(View view) {
        // Idling first runs pending layout and posted work, so sizes and positions are final.
        shadowOf(Looper.getMainLooper()).idle();
        assertTreeInside(view);
    }

    private static void assertTreeInside(View view) {
        if (!view.isShown()) {
            return;
        }
        Rect rect = new Rect();
        // Views without an id are named by toString in the failure message.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        // Only height is compared. A view 100 px tall with 30 px below the window edge has a 70 px
        // visible rect and fails, while a horizontal cut passes. getGlobalVisibleRect returns
        // false when nothing of the view shows.
        assertTrue(name + " is cut", view.getGlobalVisibleRect(rect) && rect.height() == view.getHeight());
        // The children of an AdapterView are rows that may scroll off, so their subtrees are not
        // checked.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertTreeInside(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
