// Stands in for the platform's library: scratch buffers.
package com.altaza.base.util;

public final class BufferUtil {
    private static final ThreadLocal<byte[]> BUFFERS = ThreadLocal.withInitial(() -> new byte[4096]);

    private BufferUtil() {
    }

    /**
     * A scratch byte array of the calling thread.
     */
    public static byte[] tmpBuffer() {
        return BUFFERS.get();
    }
}
