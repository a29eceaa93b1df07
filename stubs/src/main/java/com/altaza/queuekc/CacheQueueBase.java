// Stands in for the platform's library: a queue over a cache.
package com.altaza.queuekc;

import com.altaza.base.IEntity;

import ihandy.lxt20.persist.cache.SubmitForRptMap;

public abstract class CacheQueueBase {
    protected volatile SubmitForRptMap cache;

    /**
     * Makes the cache.
     */
    public abstract void init();

    public abstract void add(IEntity entity);

    public void destroy() {
        cache = null;
    }

    public Object getCache() {
        return cache;
    }

    public long getQueueCount() {
        return cache.count();
    }
}
