// Stands in for the platform's library: the queue of resps waiting for their reports.
package com.altaza.queuekc;

import com.altaza.base.IEntity;
import com.altaza.base.persist.Resp;

import ihandy.lxt20.persist.cache.SubmitForRptMap;

public class SubmitForRptMapQueue extends CacheQueueBase {
    @Override
    public void init() {
        cache = new SubmitForRptMap();
    }

    /**
     * Holds the resp's readRptMatch() under mobileAll+msgID. A second resp for a key already held is
     * a part of a long message: the parts stand under key+"1", key+"2", ..., and the bare key holds
     * the newest part, its respCount the number of parts.
     */
    @Override
    public void add(IEntity entity) {
        Resp resp = (Resp) entity;
        String key = resp.getMobileAll() + resp.getMsgID();
        SubmitForRptMap map = cache;
        synchronized (map) {
            byte[] held = map.get(key.getBytes());
            if (held != null) {
                Resp last = new Resp();
                last.writeRptMatch(held);
                int parts = last.respCount() + 1;
                if (parts == 2) {
                    map.add((key + 1).getBytes(), held);
                }
                resp.respCount(parts);
                map.add((key + parts).getBytes(), resp.readRptMatch());
            }
            map.add(key.getBytes(), resp.readRptMatch());
        }
    }

    public byte[] get(byte[] key, boolean remove) {
        return remove ? cache.remove(key) : cache.get(key);
    }
}
