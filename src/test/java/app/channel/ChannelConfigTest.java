/*
 * Tests how ChannelConfig parses and writes its attributes, and the file helpers of
 * ChannelFileReader, using a JUnit temporary folder for real files.
 */
package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parseWritesBackAsJsonAndText() throws Exception {
        // Keys keep their case, so "channel" and "Channel" are both kept, while getAttribute
        // matches without case and returns the first; version leaves the attribute list and
        // becomes an int, which is why toJson writes 3 unquoted.
        ChannelConfig config = ChannelConfig.parse("{\"version\":\"3\",\"channel\":\"abc\",\"Channel\":\"second\"}");
        assertEquals(3, config.version);
        assertEquals(2, config.attributes.size());
        assertEquals("abc", config.getAttribute("CHANNEL"));
        assertNull(config.getAttribute("missing"));
        assertNull(config.getAttribute(null));
        assertEquals("{\"version\":3,\"channel\":\"abc\",\"Channel\":\"second\"}", config.toJson());
        assertEquals("version=3\nchannel=abc\nChannel=second", config.toText());

        // A config without attributes parses to null and gives null JSON, yet toText still writes
        // its version line.
        assertNull(ChannelConfig.parse("{}"));
        ChannelConfig empty = new ChannelConfig();
        empty.version = 2;
        assertNull(empty.toJson());
        assertEquals("version=2", empty.toText());
        assertNull(empty.getAttribute("channel"));
    }

    @Test
    public void addAttributeRefusesEmptyKeysAndValues() {
        ChannelConfig config = new ChannelConfig();
        // Each pair has a null or empty key or value, and addAttribute must throw
        // IllegalArgumentException for all four.
        String[][] refused = {{null, "v"}, {"", "v"}, {"k", null}, {"k", ""}};
        for (String[] pair : refused) {
            try {
                config.addAttribute(new ChannelConfig.Attribute(pair[0], pair[1]));
                fail("accepted " + pair[0] + "=" + pair[1]);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
        config.addAttribute(new ChannelConfig.Attribute("k", "first"));
        // A key that differs only in case is added, but lookup still returns the value added
        // first.
        config.addAttribute(new ChannelConfig.Attribute("K", "second"));
        assertEquals("first", config.getAttribute("k"));
    }

    @Test
    public void copyFileCopiesIntoANewFolder() throws Exception {
        File source = folder.newFile("source.apk");
        // Casting i to byte makes the pattern repeat every 256 bytes over 70000 bytes, so a
        // dropped, doubled or reordered chunk shows up in the array comparison.
        byte[] data = new byte[70000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Files.write(source.toPath(), data);
        // The copies folder does not exist yet, so copyFile has to create the parent folder before
        // writing.
        File target = new File(folder.getRoot(), "copies/target.apk");
        assertTrue(ChannelFileReader.copyFile(source, target));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void anApkWithoutFooterHasNoChannel() throws Exception {
        File apk = folder.newFile("plain.apk");
        // A file with no channel footer must give null rather than throw.
        Files.write(apk.toPath(), "PK plain apk".getBytes("UTF-8"));
        assertNull(ChannelFileReader.readChannel(apk, "CHANNEL_SECRET_KEY_PLACEHOLDER"));
    }
}
