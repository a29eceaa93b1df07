// Stands in for the platform's library: entity ids.
package com.altaza.base.persist;

import java.util.concurrent.atomic.AtomicLong;

public class SID {
    /**
     * Bytes of a sid in a byte array.
     */
    public static final int LEN = 8;

    private final AtomicLong last = new AtomicLong(System.currentTimeMillis() * 1000);

    /**
     * A new unique sid at each call.
     */
    public long current() {
        return last.incrementAndGet();
    }
}
