// Stands in for the platform's library: the base of entities, a sid and a core.
package com.altaza.base.persist;

import com.altaza.base.IEntity;
import com.altaza.base.entity.EntityType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class AbstractEntity implements IEntity, Cloneable {
    private long sid;
    private byte[] core = new byte[CoreImpl.LEN];

    public long sid() {
        return sid;
    }

    public void sid(long sid) {
        this.sid = sid;
    }

    public byte[] sidArray() {
        return ByteBuffer.allocate(SID.LEN).putLong(sid).array();
    }

    public void sidArray(byte[] sid) {
        this.sid = ByteBuffer.wrap(sid).getLong();
    }

    public byte[] coreArray() {
        return core;
    }

    public void coreArray(byte[] core) {
        this.core = core;
    }

    public byte getPrior() {
        return CoreImpl.wrap(core).prior();
    }

    /**
     * Sets or clears bits of the core's flag.
     */
    public void updateFlag(int code, boolean on) {
        CoreImpl c = CoreImpl.wrap(core);
        c.flag(on ? c.flag() | code : c.flag() & ~code);
    }

    @Override
    public AbstractEntity clone() {
        try {
            AbstractEntity copy = (AbstractEntity) super.clone();
            copy.core = core.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The sid, the core and the fields of the entity's class.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("[sid=").append(sid).append(", ").append(CoreImpl.wrap(core));
        for (Field field : getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                try {
                    Object value = field.get(this);
                    sb.append(", ").append(field.getName()).append('=')
                            .append(value instanceof byte[] ? Arrays.toString((byte[]) value) : value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return sb.append(']').toString();
    }

    /**
     * Makes a Submit, Resp or Report by the type in the flag, null for another.
     */
    public static class DefaultFactory implements IEntity.IEntityFactory {
        @Override
        public IEntity create(int flag) {
            EntityType type = EntityType.of(flag);
            if (type == EntityType.MT) {
                return new Submit();
            } else if (type == EntityType.RESP) {
                return new Resp();
            } else if (type == EntityType.RPT) {
                return new Report();
            }
            return null;
        }
    }
}
