// Stands in for the platform's library: the base of modules.
package com.altaza.base.module;

import com.altaza.base.IEntity;
import com.altaza.base.IHub;
import com.altaza.framework.base.FunctionStatus;

public abstract class ModuleBase {
    protected short id;
    private IHub hub;
    private volatile FunctionStatus status = FunctionStatus.STOP;

    /**
     * Whether the module takes entities from the cache.
     */
    public abstract boolean cacheNeedData();

    public abstract void pushEntity(IEntity entity);

    public abstract void init() throws Exception;

    public abstract void start() throws Exception;

    public abstract void save();

    public abstract void clear();

    public void stop() throws Exception {
        status = FunctionStatus.STOP;
    }

    public short getId() {
        return id;
    }

    public void setId(short id) {
        this.id = id;
    }

    public IHub getHub() {
        return hub;
    }

    public void setHub(IHub hub) {
        this.hub = hub;
    }

    public FunctionStatus getStatus() {
        return status;
    }

    public void setStatus(FunctionStatus status) {
        this.status = status;
    }
}
