/*
 * Determines the distribution channel string and caches it for the rest of the process. getChannel
 * returns the cached value or calls loadChannel. loadChannel tries, in turn, a value saved in
 * preferences, ApkChannel, a content provider, TicketStorage and the manifest of the market app,
 * and saves the first non-empty result to preferences. For the manifest source, the other
 * package's binary AndroidManifest.xml is rendered to indented text by parseManifestXml,
 * buildAttributes and resolveStringRef, and the value after CHANNEL_META_KEY is cut out with
 * string searches. When every source fails, "default" is used.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.account.PreferenceUtils;
import app.account.TicketStorage;
import app.channel.ApkChannel;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class ChannelUtils {

    private static final String DEFAULT_CHANNEL = "default";
    private static final String PROVIDER_URI = "content://com.yingyonghui.provider.PAY";
    private static final String MARKET_PACKAGE = "com.yingyonghui.market";
    private static final String CHANNEL_META_KEY = "SELROVAN_CHANNEL";

    private static String sChannel = null;

    public static String getChannel(Context context) {
        String channel = sChannel;
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        // Only a non-empty result ends the cache check above. "default" is cached in memory but
        // never saved to preferences, so a new process retries every source.
        channel = loadChannel(context);
        if (TextUtils.isEmpty(channel)) {
            channel = DEFAULT_CHANNEL;
        }
        Logger.info(String.format("channel: %s", channel));
        return sChannel = channel;
    }

    // Renders the binary manifest as indented XML text so that values can be searched in it
    private static String parseManifestXml(XmlResourceParser xml, Resources resources) {
        StringBuffer buffer = new StringBuffer();
        try {
            int tokenType;
            int indent = 0;
            // Uses getEventType with nextToken rather than next, so comments, processing
            // instructions and CDATA sections are reported too. Any exception ends the loop, and
            // the text gathered so far is returned.
            while ((tokenType = xml.getEventType()) != XmlPullParser.END_DOCUMENT) {
                switch (tokenType) {
                    case XmlPullParser.START_TAG:
                        indent++;
                        buffer.append("\n");
                        appendIndent(buffer, indent);
                        buffer.append("<");
                        buffer.append(xml.getName());
                        buffer.append(buildAttributes(xml, resources));
                        buffer.append(">");
                        break;
                    case XmlPullParser.END_TAG:
                        indent--;
                        buffer.append("\n");
                        appendIndent(buffer, indent);
                        buffer.append("</");
                        buffer.append(xml.getName());
                        buffer.append(">");
                        break;
                    case XmlPullParser.TEXT:
                        buffer.append(xml.getText());
                        break;
                    case XmlPullParser.CDSECT:
                        buffer.append("<!CDATA[");
                        buffer.append(xml.getText());
                        buffer.append("]]>");
                        break;
                    case XmlPullParser.PROCESSING_INSTRUCTION:
                        buffer.append("<?");
                        buffer.append(xml.getText());
                        buffer.append("?>");
                        break;
                    case XmlPullParser.COMMENT:
                        buffer.append("<!--");
                        buffer.append(xml.getText());
                        buffer.append("-->");
                        break;
                    default:
                        break;
                }
                xml.nextToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    private static String resolveStringRef(String value, Resources resources) {
        if (value == null) return value;
        // The binary parser reports references as "@" followed by the decimal resource ID; for
        // example, "@123" is looked up as string resource 123 in the given Resources.
        if (value.startsWith("@")) {
            if (resources == null) return value;
            try {
                int resourceId = Integer.parseInt(value.substring(1));
                // A non-numeric suffix, or an ID that is not a string resource, throws a
                // RuntimeException that is swallowed, so the raw "@..." text is kept.
                value = resources.getString(resourceId);
            } catch (RuntimeException ignored) {
            }
        }
        return value;
    }

    private static void saveChannel(Context context, String channel) {
        PreferenceUtils.putString(context, "yyh_saved_channel_no", channel);
    }

    private static void appendIndent(StringBuffer buffer, int indent) {
        if (buffer == null) return;
        for (int i = 0; i < indent; ++i) {
            buffer.append(" ");
        }
    }

    private static CharSequence buildAttributes(XmlResourceParser xml, Resources resources) {
        StringBuffer buffer = new StringBuffer();
        // Each attribute goes on its own line as name="value", which is the form the key search in
        // readChannelFromManifest relies on.
        for (int i = 0; i < xml.getAttributeCount(); ++i) {
            buffer.append("\n");
            buffer.append(xml.getAttributeName(i));
            buffer.append("=\"");
            buffer.append(ChannelUtils.resolveStringRef(xml.getAttributeValue(i), resources));
            buffer.append("\"");
        }
        return buffer;
    }

    private synchronized static String loadChannel(Context context) {
        // Synchronized, so concurrent callers that miss the cache run one at a time; once the
        // first has saved a value, the next one reads it here instead of querying the sources
        // again.
        String channel = getSavedChannel(context);
        if (TextUtils.isEmpty(channel)) {
            channel = readChannelFromSdk(context);
            if(TextUtils.isEmpty(channel)){
                channel = readChannelFromProvider(context);
            }
            if(TextUtils.isEmpty(channel)) {
                channel = TicketStorage.readChannel(context);
            }
            if(TextUtils.isEmpty(channel)){
                channel = readChannelFromManifest(context);
            }
            // Saving makes getSavedChannel the first hit in later processes.
            if(!TextUtils.isEmpty(channel)){
                saveChannel(context,channel);
            }
        }
        return channel;
    }

    private static String getSavedChannel(Context context){
        return PreferenceUtils.getString(context,"yyh_saved_channel_no","");
    }

    private static String readChannelFromManifest(Context context){
        String channel = null;
        AssetManager assetManager;
        try {
            // Opens the market app's package so its assets, not this app's, are read; if that
            // package is not installed, this source yields null.
            Context c = context.createPackageContext(MARKET_PACKAGE, 0);
            assetManager = c.getAssets();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("ChannelUtils", "Application package " + MARKET_PACKAGE + " not found");
            return null;
        }
        // Built on the other package's assets so that attribute references resolve against that
        // package's strings.
        Resources resources = new Resources(assetManager, context.getResources().getDisplayMetrics(), null);
        XmlResourceParser xml;
        try {
            xml = assetManager.openXmlResourceParser("AndroidManifest.xml");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        String output = parseManifestXml(xml, resources);
        xml.close();
        int len = output.length();
        // If the key is absent, the result stays null.
        int keyPosition = output.indexOf(CHANNEL_META_KEY);
        // The value is taken as the next quoted string after the key, so it relies on the value
        // attribute following the name attribute. Example: for name="SELROVAN_CHANNEL" then
        // value="abc", skipping the key and its closing quote leaves the next pair of quotes
        // around abc.
        if (keyPosition != -1) {
            String newOutput = output.substring(keyPosition + CHANNEL_META_KEY.length() + 1, len);
            int index = newOutput.indexOf("\"");
            newOutput = newOutput.substring(index + 1);
            int index2 = newOutput.indexOf("\"");
            channel = newOutput.substring(0, index2);
        }
        return channel;
    }

    private static String readChannelFromProvider(Context context){
        String channel = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(PROVIDER_URI); // 开始查询
        // Reads only the first column of the first row; a null cursor or an empty result gives
        // null.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    channel = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return channel;
    }

    private static String readChannelFromSdk(Context context){
        return ApkChannel.getInstance(context).getChannel();
    }
}
