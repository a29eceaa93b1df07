// Stands in for the platform's library: the queue of reports waiting for a match.
package com.altaza.queuekc;

import com.altaza.base.IEntity;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.SID;

import ihandy.lxt20.persist.cache.RptWaitMap;

import java.nio.ByteBuffer;

public class RptWaitMapQueue extends CacheQueueBase {
    @Override
    public void init() {
        cache = new RptWaitMap();
    }

    /**
     * Queues the report under its sid; the value is the sid, the mobile's length, then mobile+msgID.
     */
    @Override
    public void add(IEntity entity) {
        Report report = (Report) entity;
        byte[] sid = report.sidArray();
        byte[] key = (report.getMobile() + report.getMsgID()).getBytes();
        cache.add(sid, ByteBuffer.allocate(SID.LEN + 1 + key.length)
                .put(sid).put((byte) report.getMobile().length()).put(key).array());
    }

    public byte[][] get(int index, boolean remove) {
        return cache.get(index, remove);
    }
}
