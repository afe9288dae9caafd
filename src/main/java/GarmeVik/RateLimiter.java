/*
 * Counts calls per host in an approximate frequency sketch over a three-minute window. All work in
 * allow happens under one lock: it resets the window when it has expired, removes expired entries
 * when cleanup is due, and then counts the host. Once a host's count reaches five within the
 * window, allow records an entry that expires after ten minutes and returns true. Below that count
 * it returns false.
 */
package GarmeVik;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RateLimiter {

    private Hashtable<String, Entry> entries;
    private FrequencySketch store;
    private final Object lock;
    private long period;
    private long fireIn;

    public RateLimiter() {
        entries = new Hashtable<>();
        lock = new Object();
        resetWindow();
        fireIn = System.currentTimeMillis() + 60000L;
    }

    /**
     * For example, a host seen for the fifth time within one window returns true on that call and
     * on every later call in the same window. Because the sketch is approximate, a count can reach
     * five earlier than that.
     */
    public boolean allow(String host) {
        synchronized (lock) {
            if (isWindowExpired()) {
                resetWindow();
            }
            if (isCleanupDue()) {
                removeExpired();
            }
            store.add(host);
            if (store.count(host) >= 5) {
                // The entry is replaced on each call at or above the threshold, which restarts its
                // ten-minute expiry.
                entries.put(host, new Entry(host, 600000L));
                return true;
            }
            return false;
        }
    }

    private boolean isCleanupDue() {
        return fireIn < System.currentTimeMillis();
    }

    private boolean isWindowExpired() {
        // The window lasts 180000 ms, which is three minutes. A reset discards every count.
        return period + 180000L < System.currentTimeMillis();
    }

    private void removeExpired() {
        // Expired keys are gathered first and removed afterwards, so the table is not changed
        // while it is being enumerated.
        Vector<String> expired = new Vector<>();
        Enumeration<String> keys = entries.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            Entry entry = entries.get(key);
            if (entry.isExpired()) {
                expired.add(key);
            }
        }
        for (String key : expired) {
            entries.remove(key);
        }
    }

    private void resetWindow() {
        store = new FrequencySketch(Math.pow(10.0D, -7.0D), 0.0005D);
        period = System.currentTimeMillis();
    }

    static class Entry {
        public String key;

        public long expiresAt;

        public Entry(String key, long duration) {
            this.key = key;
            this.expiresAt = System.currentTimeMillis() + duration;
        }

        public boolean isExpired() {
            return expiresAt < System.currentTimeMillis();
        }
    }

}
