/*
 * Checks HostCache, an in-memory map of HostEntry records keyed by host name that CacheStore
 * persists once it is flushed. The tests cover reloading saved hosts into a fresh cache after
 * initialize, how an entry's type changes what is restored, copies handed out by getEntry,
 * replaceEntry's rules, and entries added from another thread while saveAll runs.
 */
package com.lanvelor.common.bgp.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanvelor.common.bgp.HostEntry;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostCacheTest {

    private Context context;
    private HostCache cache;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cache = new HostCache();
        cache.initialize(context);
    }

    @Test
    public void entriesSurviveAFlushAndANewCacheButTypeOneIsReset() {
        cache.addEntry(new HostEntry("api.example", 0, "10.0.0.1", "10.0.0.2"));
        cache.addEntry(new HostEntry("cdn.example", 1, "10.0.0.3"));
        cache.flush();

        HostCache next = new HostCache();
        next.initialize(context);
        // An entry added with no hosts takes the hosts saved for its name, while a type-1 entry
        // comes back with an empty list, dropping both the saved host and the given one.
        next.addEntry(new HostEntry("api.example", 0));
        next.addEntry(new HostEntry("cdn.example", 1, "10.0.0.9"));
        assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2"), next.getEntry("api.example").getHosts());
        assertEquals(Collections.emptyList(), next.getEntry("cdn.example").getHosts());
        assertNull(next.getEntry("other.example"));
        // Unknown names and null both give null.
        assertNull(next.getEntry(null));
    }

    @Test
    public void writesWaitForTheFlush() {
        cache.addEntry(new HostEntry("api.example", 0, "10.0.0.1"));
        // Hosts passed to saveAll without a flush are not seen by a new cache after
        // CacheStore.init, which keeps the host it was given instead.
        cache.saveAll();
        HostCache next = new HostCache();
        CacheStore.init(context);
        next.addEntry(new HostEntry("api.example", 0, "10.0.0.7"));
        assertEquals(Collections.singletonList("10.0.0.7"), next.getEntry("api.example").getHosts());
    }

    @Test
    public void getEntryHandsOutACopyAndReplaceEntryOnlyReplacesKnownHosts() {
        HostEntry entry = new HostEntry("api.example", 0, "10.0.0.1");
        cache.addEntry(entry);
        // getEntry returns a copy, so changing its host list leaves the stored entry untouched.
        cache.getEntry("api.example").getHosts().add("10.0.0.66");
        assertEquals(Collections.singletonList("10.0.0.1"), cache.getEntry("api.example").getHosts());

        // replaceEntry leaves unknown names alone and returns null; for a known name it stores the
        // replacement and returns the previous entry object.
        assertNull(cache.replaceEntry("new.example", new HostEntry("new.example", 0, "10.0.0.5")));
        assertNull(cache.getEntry("new.example"));
        HostEntry replacement = new HostEntry("api.example", 0, "10.0.0.8");
        assertSame(entry, cache.replaceEntry("api.example", replacement));
        assertEquals(Collections.singletonList("10.0.0.8"), cache.getEntry("api.example").getHosts());
        // A null name returns null.
        assertTrue(cache.replaceEntry(null, replacement) == null);
    }

    @Test
    public void entriesAddedFromAnotherThreadWhileSavingAreAllKept() {
        // One thread adds 2000 entries while this thread calls saveAll in a loop; the check
        // afterwards shows that no add made during a save was lost.
        Thread adder = new Thread(() -> {
            for (int i = 0; i < 2000; i++) {
                cache.addEntry(new HostEntry("host" + i + ".example", 0, "10.0.0.1"));
            }
        });
        adder.start();
        while (adder.isAlive()) {
            cache.saveAll();
        }
        for (int i = 0; i < 2000; i++) {
            assertEquals(Collections.singletonList("10.0.0.1"), cache.getEntry("host" + i + ".example").getHosts());
        }
    }
}
