// Stands in for the platform's library: the entity store, held in memory by sid.
package com.altaza.base;

import com.altaza.base.persist.AbstractEntity;
import com.altaza.base.persist.CoreVisitor;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryHub implements IHub {
    private static final Logger logger = LoggerFactory.getLogger(MemoryHub.class);

    private final Map<Long, AbstractEntity> entities = new ConcurrentHashMap<>();

    @Override
    public IEntity read(byte[] sid, boolean full) {
        return read(ByteBuffer.wrap(sid).getLong(), full);
    }

    @Override
    public IEntity read(long sid, boolean full) {
        AbstractEntity entity = entities.get(sid);
        log("read " + sid, entity);
        return entity;
    }

    @Override
    public void discard(IEntity entity) {
        discard(((AbstractEntity) entity).sid());
    }

    @Override
    public void discard(long sid) {
        log("discard " + sid, entities.remove(sid));
    }

    @Override
    public void save(IEntity entity, CoreVisitor visitor, int level, boolean persist) {
        AbstractEntity e = (AbstractEntity) entity;
        visitor.visit(e);
        entities.put(e.sid(), e);
        log("save", e);
    }

    @Override
    public void enter(IEntity entity, boolean persist) {
        AbstractEntity e = (AbstractEntity) entity;
        entities.put(e.sid(), e);
        log("enter", e);
    }

    @Override
    public void accept(long sid, CoreVisitor visitor, int level, boolean persist) {
        AbstractEntity entity = entities.get(sid);
        if (entity != null) {
            visitor.visit(entity);
        }
        log("accept " + sid, entity);
    }

    private void log(String call, AbstractEntity entity) {
        if (logger.isInfoEnabled()) {
            logger.info("hub " + call + ": " + (entity == null ? "not held" : entity.toString()));
        }
    }
}
