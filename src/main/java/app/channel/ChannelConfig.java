/*
 * Holds a channel configuration as a version number plus an ordered list of key/value attributes.
 * parse builds it from a flat JSON object, and it can be written back out as JSON, as key=value
 * lines or as a debug string. Attributes keep insertion order in a LinkedList. Lookups by key
 * ignore case and return the first match. parse never sets source or title; only toString reads
 * them.
 */
package app.channel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfig {

    public String source;
    public int version;// 配置版本号
    public String title;
    public List<Attribute> attributes;// 其他配置属性

    /**
     * Every value is read as a string. "version" must hold a decimal integer, or Integer.parseInt
     * throws NumberFormatException, which is not a JSONException. An empty object gives null
     * rather than an empty config.
     */
    public static ChannelConfig parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        if (obj.length() <= 0) {
            return null;
        }
        ChannelConfig cfg = new ChannelConfig();
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = obj.getString(key);
            if ("version".equals(key)) {
                cfg.version = Integer.parseInt(value);
            } else {
                // The list is created lazily, so a JSON object that holds only "version" leaves
                // attributes null.
                if (cfg.attributes == null) {
                    cfg.attributes = new LinkedList<>();
                }
                cfg.attributes.add(new Attribute(key, value));
            }
        }
        return cfg;
    }

    /**
     * Returns null when there are no attributes, even if version is set. Values are written
     * between quotes as they are. Example: version 2 with a=x gives {"version":2,"a":"x"}.
     */
    public String toJson() {
        String json = null;
        if (attributes != null && attributes.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            // 把配置版本号放到配置中
            sb.append("\"").append("version").append("\"").append(":").append(version);
            for (Attribute attr : attributes) {
                // sb already holds the opening brace and the version entry, so this test always
                // passes and every attribute gets a leading comma.
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append("\"").append(attr.key).append("\"").append(":")
                        .append("\"").append(attr.value).append("\"");
            }
            sb.append("}");
            json = sb.toString();
        }
        return json;
    }

    /**
     * Linear scan that ignores case; when addAttribute has added duplicate keys, the earliest one
     * wins.
     */
    public String getAttribute(String key) {
        if (key == null || attributes == null) {
            return null;
        }
        if (attributes.size() == 0) {
            return null;
        }
        for (Attribute attr : attributes) {
            if (key.equalsIgnoreCase(attr.key)) {
                return attr.value;
            }
        }
        return null;
    }

    /**
     * Rejects a null or empty key or value with IllegalArgumentException. Duplicate keys are not
     * checked and are appended. A null attr throws NullPointerException at the first field access.
     */
    public void addAttribute(Attribute attr) {
        if (attr.key == null || "".equals(attr.key)) {
            throw new IllegalArgumentException("attr key is null or empty");
        }
        if (attr.value == null || "".equals(attr.value)) {
            throw new IllegalArgumentException("attr value is null or empty");
        }
        if (attributes == null) {
            attributes = new LinkedList<>();
        }
        attributes.add(attr);
    }

    /**
     * Example: version 3 with a=x and b=y gives "version=3\na=x\nb=y". The version line is always
     * present, even with no attributes.
     */
    public String toText() {
        StringBuilder sb = new StringBuilder();
        // 把配置版本号放到配置中
        sb.append("version").append("=").append(version);
        if (attributes != null && attributes.size() > 0) {
            for (Attribute attr : attributes) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(attr.key).append("=").append(attr.value);
            }
        }
        return sb.toString();
    }

    /**
     * Debug form: source, version and title on the first line, with a null field printed as
     * "null", then one key=value line per attribute.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.source).append(" ").append(version).append(" ").append(title);
        if (attributes != null && attributes.size() > 0) {
            for (Attribute attr : attributes) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(attr.key).append("=").append(attr.value);
            }
        }
        return sb.toString();
    }

    /**
     * Plain mutable pair. Neither this constructor nor parse checks the fields; only addAttribute
     * does.
     */
    public static class Attribute {
        public String key;
        public String value;

        public Attribute(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
