// Stands in for the platform's library: a view of an entity's core byte array.
package com.altaza.base.persist;

import java.nio.ByteBuffer;

/**
 * Layout: flag (int), proc = the next module (short), prior (byte), times (long), rptCount (int).
 */
public class CoreImpl {
    public static final int LEN = 19;

    private final ByteBuffer buffer;

    private CoreImpl(byte[] core) {
        this.buffer = ByteBuffer.wrap(core);
    }

    public static CoreImpl wrap(byte[] core) {
        return new CoreImpl(core);
    }

    public int flag() {
        return buffer.getInt(0);
    }

    public void flag(int flag) {
        buffer.putInt(0, flag);
    }

    public short proc() {
        return buffer.getShort(4);
    }

    public void proc(short proc) {
        buffer.putShort(4, proc);
    }

    public byte prior() {
        return buffer.get(6);
    }

    public void prior(byte prior) {
        buffer.put(6, prior);
    }

    public long times() {
        return buffer.getLong(7);
    }

    public void times(long times) {
        buffer.putLong(7, times);
    }

    public int rptCount() {
        return buffer.getInt(15);
    }

    public void rptCount(int rptCount) {
        buffer.putInt(15, rptCount);
    }

    @Override
    public String toString() {
        return "flag=0x" + Integer.toHexString(flag()) + ", proc=" + proc() + ", prior=" + prior()
                + ", times=" + times() + ", rptCount=" + rptCount();
    }
}
