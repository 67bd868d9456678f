/*
 * Holds a main host, an integer host type and an ordered list of alternate addresses. The list can
 * be written to and rebuilt from a comma-separated cache string. An entry can also be copied into
 * an independent one, or have its list emptied by reset.
 */
package com.lanvelor.common.bgp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一个主域名和它的备用地址
 */
public class HostEntry {

    private final String mainHost;
    private final int hostType;
    /**
     * Mutable and returned directly by getHosts, so callers can change this entry's list.
     */
    private final List<String> hosts = new ArrayList<String>();

    public HostEntry(String mainHost, int hostType, String... hosts) {
        this.mainHost = mainHost;
        this.hostType = hostType;
        this.hosts.addAll(Arrays.asList(hosts));
    }

    public String getMainHost() {
        return mainHost;
    }

    public int getHostType() {
        return hostType;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public static HostEntry copy(HostEntry entry) {
        // The hosts go into a new list, so changing the copy's list leaves the original untouched;
        // the strings themselves are shared.
        return new HostEntry(entry.mainHost, entry.hostType, entry.hosts.toArray(new String[0]));
    }

    /** 逗号分隔的地址 */
    public String toCache() {
        // An address that contains a comma would split into two on the next build.
        StringBuilder sb = new StringBuilder();
        for (String host : hosts) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(host);
        }
        return sb.toString();
    }

    /** 用缓存的文本替换地址 */
    public void build(String cache) {
        hosts.clear();
        // Each part is trimmed and blank parts are dropped, so " a, ,b " becomes [a, b]. An empty
        // cache leaves the list empty, and a null cache throws.
        for (String host : cache.split(",")) {
            if (host.trim().length() > 0) {
                hosts.add(host.trim());
            }
        }
    }

    /** keepHosts 为 false 时清空地址 */
    public void reset(boolean keepHosts) {
        // With keepHosts true this does nothing; mainHost and hostType stay the same either way.
        if (!keepHosts) {
            hosts.clear();
        }
    }
}
