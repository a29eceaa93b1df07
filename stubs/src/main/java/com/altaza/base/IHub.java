// Stands in for the platform's library: the entity store.
package com.altaza.base;

import com.altaza.base.persist.CoreVisitor;

public interface IHub {
    IEntity read(byte[] sid, boolean full);

    IEntity read(long sid, boolean full);

    void discard(IEntity entity);

    void discard(long sid);

    /**
     * Applies the visitor to the entity's core and stores the entity.
     */
    void save(IEntity entity, CoreVisitor visitor, int level, boolean persist);

    void enter(IEntity entity, boolean persist);

    /**
     * Applies the visitor to the core of the entity held under sid.
     */
    void accept(long sid, CoreVisitor visitor, int level, boolean persist);
}
