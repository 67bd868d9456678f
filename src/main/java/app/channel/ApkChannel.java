/*
 * Keeps one shared ApkChannel per process. On first use it finds the installed package's own APK
 * file and asks ChannelFileReader for the channel text stored at the end of that file. It then
 * parses that text into a ChannelConfig, and getChannel looks up one fixed attribute key in it. If
 * the package lookup, the read or the parse fails, config stays null and getChannel returns null.
 */
package app.channel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;

public class ApkChannel {
    private static volatile ApkChannel instance;
    private static final String secretKey = "CHANNEL_SECRET_KEY_PLACEHOLDER";
    private static final String channelKey = "SelroVanChannel";
    private ChannelConfig config;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists. The context passed on later calls is not used.
     */
    public static ApkChannel getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkChannel.class) {
                if (instance == null) {
                    instance = new ApkChannel(context);
                }
            }
        }
        return instance;
    }


    private ApkChannel(Context context) {
        String channelCfg;
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        File apk = new File(info.applicationInfo.sourceDir);
        channelCfg = ChannelFileReader.readChannel(apk, secretKey);
        if (!TextUtils.isEmpty(channelCfg)) {
            try {
                config = ChannelConfig.parse(channelCfg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null config, whether from a failed read or from a parse that returned null for an empty
     * object, makes every lookup return null.
     */
    private String readValue(String key) {
        return config != null ? config.getAttribute(key) : null;
    }

    public String getChannel() {
        return readValue(channelKey);
    }

}
