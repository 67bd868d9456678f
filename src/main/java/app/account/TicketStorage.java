/*
 * Reads and writes small encrypted JSON files in a hidden ".sys_prefer" folder under external
 * storage. writeTicket stores {"ticket": ...}, readTicket returns that value, stripTicket removes
 * only the ticket key and writes the rest back, and readChannel reads the "channel" value from a
 * second file. Each file's UTF-8 JSON is passed through CipherUtil before it touches disk. Every
 * failure is printed and turned into false, null or a silent return rather than thrown.
 */
package app.account;

import app.util.CipherUtil;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketStorage {

    private static final String TICKET_FILE = "illidan.sr";
    private static final String CHANNEL_FILE = "hjxtyo.sr";

    private static final String KEY_TICKET = "ticket";
    private static final String KEY_CHANNEL = "channel";

    private static final String CHARSET = "utf-8";

    static void stripTicket(Context context) {
        // On Android 10 and later without legacy external storage, the file is left untouched; the
        // same check guards writeTicket and readTicket.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            return;
        }
        byte[] data = null;
        try {
            data = readFile(context, TICKET_FILE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing, unreadable or empty file means there is nothing to strip.
        if (data == null || data.length <= 0) {
            return;
        }
        data = CipherUtil.decrypt(data);
        String jsonString = null;
        try {
            jsonString = new String(data, CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Only the ticket key is dropped, and any other keys in the file are written back
        // unchanged.
        json.remove(KEY_TICKET);
        byte[] bytes = null;
        try {
            bytes = json.toString().getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        data = CipherUtil.encrypt(bytes);
        try {
            writeFile(context, TICKET_FILE, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将内容写入文件中
     */
    private static void writeFile(Context context, String fileName, byte[] bytes) throws IOException {
        // When external storage is not mounted, nothing is written and no exception is raised, so
        // callers see that case as success.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/.sys_prefer");
            if (!folder.exists()) {
                //noinspection ResultOfMethodCallIgnored
                folder.mkdirs();
            }
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.sys_prefer/" + fileName);
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }
            // Opening without append replaces the whole file, so writeTicket's single-key JSON
            // discards any keys the file held before.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }
        }
    }

    /**
     * 读取对应文件中的内容
     *
     * @param fileName 文件名称
     * @return 返回读取到的内容
     */
    private static byte[] readFile(Context context, String fileName) throws IOException {
        byte[] bytes = null;
        // Returns null when storage is not mounted or the file does not exist, and callers check
        // for this together with the empty case.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.sys_prefer/" + fileName);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                try {
                    // The buffer is sized from available() and filled by a single read call.
                    bytes = new byte[in.available()];
                    //noinspection ResultOfMethodCallIgnored
                    in.read(bytes);
                } finally {
                    in.close();
                }
            }
        }
        return bytes;
    }

    public static String readChannel(Context context) {
        try {
            // Unlike the ticket methods, this does no API-level check before reading.
            byte[] data = readFile(context, CHANNEL_FILE);
            if (data == null || data.length <= 0) {
                return null;
            }
            data = CipherUtil.decrypt(data);
            String jsonString = new String(data, CHARSET);
            JSONObject json = new JSONObject(jsonString);
            // optString yields an empty string, not null, when the file has no channel key.
            return json.optString(KEY_CHANNEL);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 写入本地存储
     */
    static boolean writeTicket(Context context, String ticket) {
        if (TextUtils.isEmpty(ticket)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            return false;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TICKET, ticket);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        byte[] bytes = null;
        try {
            bytes = json.toString().getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        // The ticket is encrypted as part of the JSON text, so the file holds the ciphertext of
        // {"ticket":"..."} rather than of the bare ticket.
        byte[] data = CipherUtil.encrypt(bytes);
        try {
            writeFile(context, TICKET_FILE, data);
            // True only means writeFile returned without an exception, which also happens when
            // storage was not mounted.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 从本地存储中读取
     */
    static String readTicket(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            return null;
        }
        byte[] data = null;
        try {
            data = readFile(context, TICKET_FILE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (data == null || data.length <= 0) {
            return null;
        }
        data = CipherUtil.decrypt(data);
        String jsonString = null;
        try {
            jsonString = new String(data, CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // After stripTicket the key is gone, so this returns an empty string rather than null, and
        // loadTicket then passes that empty string on to its caller.
        return json.optString(KEY_TICKET);
    }

}
