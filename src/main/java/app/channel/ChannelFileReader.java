/*
 * Reads a channel payload appended to the tail of an APK file and can DES-decrypt it. The tail is
 * parsed backwards from the end of the file. Last comes a four-byte magic marker, before it a
 * two-byte little-endian length, and before that a format-version string of that length.
 * readFooter parses these and returns the position where the version string starts. For format
 * "1.1" only, readExtraField then reads backwards from that point: a one-byte encryption flag, a
 * two-byte length and the payload itself. readChannel wraps this, decoding the bytes as UTF-8 and
 * turning any failure into null.
 */
package app.channel;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelFileReader {

    private static final String FORMAT_VERSION = "1.1";
    private static final String CHARSET_NAME = "UTF-8";
    private static final String MAGIC = "MCPT";
    /**
     * DES in CBC mode needs an eight-byte IV. This same array is used for every desCipher call, so
     * both encrypting and decrypting must use it.
     */
    private static final byte[] IV_BYTES = {0x01, 0x03, 0x01, 0x04, 0x05, 0x02, 0x00, 0x01};

    /**
     * Creates any missing parent directories, then copies with a single FileChannel.transferTo
     * call. The result is true only if that one call moved the whole source length; a shorter
     * transfer returns false and is not retried.
     */
    public static boolean copyFile(File sourceFile, File file) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(file);
            in = fis.getChannel(); // source
            out = fos.getChannel(); // destination
            long transferred = in.transferTo(0, in.size(), out);
            long fileLength = in.size();
            return (transferred == fileLength);
        } finally {
            closeQuietly(fis);
            closeQuietly(in);
            closeQuietly(fos);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable c) {
        try {
            if (null != c) {
                c.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Returns null when the footer's version is not "1.1", which includes the case where the magic
     * is absent. Example: with footerPos 1000 and a stored length of 12, the flag is at 999, the
     * length at 997..998 and the payload at 985..996.
     */
    private static byte[] readExtraField(File apk, String secretKey) throws Exception {
        RandomAccessFile apkAccessFile = new RandomAccessFile(apk, "r");
        try {
            long seek;
            Object[] footer = readFooter(apkAccessFile);
            long footerPos = ((Long)footer[0]).longValue();
            String formatVersion = (String) footer[1];
            boolean encrypt = false;
            byte[] value = null;
            if (FORMAT_VERSION.equals(formatVersion)) {
                //extra-field标志位  extra-field长度   extra-field内容
                //抽取标志位
                seek = footerPos - 1;
                byte[] flag = new byte[1];
                readAt(apkAccessFile, seek, flag);
                // Only a flag value of exactly 1 marks the payload as encrypted; any other value
                // returns the bytes as they are.
                if (flag[0] == 1) {
                    encrypt = true;
                }
                //抽取extra-field
                seek = seek - 2;
                byte[] fieldLengthBytes = new byte[2];
                readAt(apkAccessFile, seek, fieldLengthBytes);
                // The length is a signed short, so a stored value above 32767 comes out negative.
                // The array allocation then throws, and readChannel turns that into null.
                short fieldLength = readShortLE(fieldLengthBytes, 0);
                seek = seek - fieldLength;
                byte[] fieldBytes = new byte[fieldLength];
                readAt(apkAccessFile, seek, fieldBytes);
                value = fieldBytes;
                // An encrypted payload is returned undecrypted when the key is null or empty.
                if (encrypt && null != secretKey && secretKey.length() > 0) {
                    value = decrypt(secretKey, fieldBytes);
                }
            }
            return value;
        } finally {
            apkAccessFile.close();
        }
    }

    /**
     * Low byte first. Example: bytes {0x0C, 0x00} give 12.
     */
    private static short readShortLE(byte[] src, int pos) {
        ByteBuffer buf = ByteBuffer.allocate(2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(src[pos]);
        buf.put(src[pos + 1]);
        return buf.getShort(0);
    }

    //返回{读取位置, 格式版本}，不是渠道包时格式版本为null
    private static Object[] readFooter(RandomAccessFile apkAccessFile) throws IOException {
        // Example: in a 5000-byte file the magic is read at 4996..4999 and the length at
        // 4994..4995; a length of 3 puts the version at 4991..4993, so 4991 is returned. Without
        // the magic, the magic's start is returned and the version is null. A file shorter than
        // the magic gives a negative seek, which throws IOException.
        byte[] magic = MAGIC.getBytes(CHARSET_NAME);
        byte[] value = new byte[magic.length];
        //确认是渠道包
        long seek = apkAccessFile.length() - magic.length;
        readAt(apkAccessFile, seek, value);
        String formatVersion = null;
        if (Arrays.equals(value, magic)) {//渠道包
            byte[] fieldLengthBytes = new byte[2];
            seek = seek - 2;
            readAt(apkAccessFile, seek, fieldLengthBytes);
            short fieldLength = readShortLE(fieldLengthBytes, 0);

            seek = seek - fieldLength;
            byte[] formatVersionBytes = new byte[fieldLength];
            readAt(apkAccessFile, seek, formatVersionBytes);
            formatVersion = new String(formatVersionBytes, CHARSET_NAME);
        }
        return new Object[]{Long.valueOf(seek),formatVersion};
    }

    /**
     * readFully throws EOFException if the file ends before the buffer is full.
     */
    private static void readAt(RandomAccessFile apkAccessFile, long seek, byte[] value) throws IOException {
        apkAccessFile.seek(seek);
        apkAccessFile.readFully(value);
    }

    private static byte[] encrypt(String key, byte[] cleartext) throws Exception {
        return desCipher(Cipher.ENCRYPT_MODE, key, cleartext);
    }

    private static byte[] decrypt(String key, byte[] encrypted) throws Exception {
        return desCipher(Cipher.DECRYPT_MODE, key, encrypted);
    }

    /**
     * The key is the UTF-8 bytes of the string. DESKeySpec uses the first eight bytes and throws
     * InvalidKeyException if there are fewer. With PKCS5 padding, decrypting data whose length is
     * not a multiple of eight, or whose padding does not check out, throws.
     */
    private static byte[] desCipher(int opmode, String key, byte[] source) throws Exception {
        DESKeySpec dks = new DESKeySpec(key.getBytes(CHARSET_NAME));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey desKey = keyFactory.generateSecret(dks);
        IvParameterSpec iv = new IvParameterSpec(IV_BYTES);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(opmode, desKey, iv);
        return cipher.doFinal(source);
    }

    /**
     * Writes the opposite of readShortLE: 12 becomes {0x0C, 0x00}.
     */
    private static byte[] shortToBytes(short s) {
        ByteBuffer buf = ByteBuffer.allocate(2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort(s);
        ((Buffer) buf).flip();
        return buf.array();
    }

    /**
     * Any failure is swallowed and returns null. That includes a missing or other-version footer:
     * readExtraField then returns null, and new String throws NullPointerException on it.
     */
    public static String readChannel(File apk, String secretKey) {
        String channel = null;
        try {
            byte[] value = readExtraField(apk, secretKey);
            channel = new String(value, CHARSET_NAME);
        } catch (Exception e) {
        }
        return channel;
    }

}
