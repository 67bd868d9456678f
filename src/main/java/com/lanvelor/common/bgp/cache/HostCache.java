/*
 * Keeps HostEntry objects in memory by host name and persists them through CacheStore. initialize
 * opens the store once, addEntry seeds an entry from stored text, getEntry hands out copies, and
 * saveAll or flush write every entry back. All map access holds the instance lock.
 */
package com.lanvelor.common.bgp.cache;

import android.content.Context;

import com.lanvelor.common.bgp.HostEntry;
import com.lanvelor.common.bgp.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class HostCache {

    private volatile boolean initialized = false;
    private Map<String, HostEntry> hostEntries = new HashMap<String, HostEntry>(0);
    
    public HostCache() {
    }

    /**
     * Returns HostEntry.copy of the stored entry rather than the stored object; the result is null
     * for a null or unregistered host.
     */
    public HostEntry getEntry(String host) {
        HostEntry entry = null;
        if (host != null) {
            synchronized (this) {
                if (hostEntries.containsKey(host)) {
                    entry = HostEntry.copy(hostEntries.get(host));
                }
            }
        }
        return entry;
    }

    /**
     * Only hosts already registered through addEntry are replaced. For an unknown host nothing is
     * stored and null is returned.
     */
    public HostEntry replaceEntry(String host, HostEntry entry) {
        HostEntry previousEntry = null;
        if (host != null) {
            synchronized (this) {
                if (hostEntries.containsKey(host)) {
                    previousEntry = hostEntries.put(host, entry);
                }
            }
        }
        return previousEntry;
    }

    public synchronized void flush() {
        saveAll();
        CacheStore.flush();
    }
    
    /**
     * Only the first call reaches CacheStore.init; later calls do nothing, whatever context they
     * pass.
     */
    public void initialize(Context context) {
        if (!initialized) {
            initialized = true;
            CacheStore.init(context);
        }
    }

    /**
     * Keyed by getMainHost. Stored text, if any, is applied through build before the entry is
     * inserted, and the insert overwrites any earlier entry for that host.
     */
    public synchronized void addEntry(HostEntry entry) {
        String host = entry.getMainHost();
        String cache = CacheStore.read(host);
        Logger.log("build cache: \n" + cache);
        if (cache != null) {
            entry.build(cache);
        }
        hostEntries.put(host, entry);
    }

    /**
     * Entries with host type 1 are reset(false) before toCache serializes them.
     */
    public synchronized void saveAll() {
        for (String host : hostEntries.keySet()) {
            HostEntry hostEntry = hostEntries.get(host);
            if (hostEntry.getHostType() == 1) {
                hostEntry.reset(false);
            }
            CacheStore.write(host, hostEntry.toCache());
        }
    }
    
}
