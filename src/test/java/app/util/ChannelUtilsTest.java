/*
 * Checks how ChannelUtils.getChannel picks a channel name: a value cached for the process comes
 * first, then the saved preference, then the channel in the installed APK's footer, then a content
 * provider, then a channel file in legacy storage, and finally the string default. Each test
 * builds a fake APK and points the package's sourceDir at it, registers the provider where needed,
 * and clears the static cache through freshChannel so that each lookup starts over. A channel
 * found in the APK is saved to the preference; the default is not.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.TestSupport;
import app.account.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

    /**
     * Preference key where a found channel is saved and which a later fresh lookup reads before
     * any other source.
     */
    private static final String SAVED_KEY = "yyh_saved_channel_no";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    /** The market's provider, answering one cell. */
    public static class MarketProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns one row with a single channel column, whatever the uri or
            // selection.
            MatrixCursor cursor = new MatrixCursor(new String[] {"channel"});
            cursor.addRow(new Object[] {"provider-ch"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.mountLegacyStorage();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Two bytes, low byte first, for the footer's length fields; for example 300 gives 0x2C then
     * 0x01, and values above 65535 lose their high bits.
     */
    private static byte[] littleEndian(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8)};
    }

    /** An APK whose footer holds a channel config, as ChannelFileReader reads it. */
    private File channelApk(String config) throws Exception {
        // Encrypts the JSON config with DES in CBC mode and PKCS5 padding; the channel inside is
        // only recovered if this key and IV match what the reader uses.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(
                        new DESKeySpec("CHANNEL_SECRET_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(new byte[] {1, 3, 1, 4, 5, 2, 0, 1}));
        byte[] field = cipher.doFinal(config.getBytes(StandardCharsets.UTF_8));
        // Byte layout from the start: arbitrary content, the encrypted field, its two-byte length,
        // a single byte 1, the three-byte version text, its two-byte length, then the four-byte
        // MCPT marker at the very end, so a reader can work backwards from the file's tail.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("PK apk content".getBytes(StandardCharsets.UTF_8));
        out.write(field);
        out.write(littleEndian(field.length));
        out.write(1);
        out.write("1.1".getBytes(StandardCharsets.UTF_8));
        out.write(littleEndian(3));
        out.write("MCPT".getBytes(StandardCharsets.UTF_8));
        File apk = folder.newFile("base.apk");
        Files.write(apk.toPath(), out.toByteArray());
        return apk;
    }

    /**
     * Sets the package's applicationInfo.sourceDir through the shadow package manager, so code
     * that reads its own APK path opens the test file.
     */
    private void useApk(File apk) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
    }

    private String freshChannel() {
        // Clears the static cache by reflection, because otherwise getChannel returns the earlier
        // value unchanged.
        TestSupport.setStatic(ChannelUtils.class, "sChannel", null);
        return ChannelUtils.getChannel(context);
    }

    @Test
    public void sourcesAreTriedInOrderAndTheFirstFoundIsSaved() throws Exception {
        Robolectric.setupContentProvider(MarketProvider.class, "com.yingyonghui.provider.PAY");
        TestSupport.writeStorage("hjxtyo.sr", "{\"channel\":\"file-ch\"}");
        useApk(channelApk("{\"version\":\"2\",\"selrovanchannel\":\"apk-ch\"}"));

        assertEquals("apk-ch", freshChannel());
        assertEquals("apk-ch", PreferenceUtils.getString(context, SAVED_KEY, ""));

        PreferenceUtils.putString(context, SAVED_KEY, "saved-ch");
        // Without clearing the cache the newly saved value is ignored, and a fresh lookup then
        // prefers the saved value over the APK's.
        assertEquals("apk-ch", ChannelUtils.getChannel(context));
        assertEquals("saved-ch", freshChannel());

        PreferenceUtils.putString(context, SAVED_KEY, "");
        // ApkChannel keeps a static instance as well, so it is cleared before switching to a plain
        // APK that has no footer.
        TestSupport.setStatic(app.channel.ApkChannel.class, "instance", null);
        useApk(folder.newFile("plain.apk"));
        // With no saved value and no APK channel, the provider answers ahead of the channel file
        // written above.
        assertEquals("provider-ch", freshChannel());
    }

    @Test
    public void theChannelFileServesWhenNoApkOrProviderHasOne() throws Exception {
        useApk(folder.newFile("plain.apk"));
        TestSupport.writeStorage("hjxtyo.sr", "{\"channel\":\"file-ch\"}");
        assertEquals("file-ch", freshChannel());
    }

    @Test
    public void defaultIsKeptForTheProcessButNotSaved() throws Exception {
        useApk(folder.newFile("plain.apk"));
        // With no source at all the result is default. It is not written to the preference, yet it
        // stays cached, so a value saved later is not seen until the cache is cleared.
        assertEquals("default", freshChannel());
        assertEquals("", PreferenceUtils.getString(context, SAVED_KEY, ""));
        PreferenceUtils.putString(context, SAVED_KEY, "later");
        assertEquals("default", ChannelUtils.getChannel(context));
    }
}
