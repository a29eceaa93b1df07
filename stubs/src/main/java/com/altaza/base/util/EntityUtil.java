// Stands in for the platform's library: fills the cores of new entities.
package com.altaza.base.util;

import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;
import com.altaza.base.persist.AbstractEntity;
import com.altaza.base.persist.CoreImpl;

public final class EntityUtil {
    private EntityUtil() {
    }

    /**
     * Puts the type, message type and phase into the flag, keeping its low 16 bits when keepFlag
     * is set; proc is the module (0 for null) and times is now.
     */
    public static void newEntityFillCore(AbstractEntity entity, EntityType type, MsgType msgType, int phaseCode,
                                         boolean keepFlag, byte prior, Short moduleId) {
        CoreImpl core = CoreImpl.wrap(entity.coreArray());
        int flag = keepFlag ? core.flag() & 0xFFFF : 0;
        core.flag(flag | type.flag() | msgType.flag() | phaseCode);
        core.prior(prior);
        core.proc(moduleId == null ? 0 : moduleId);
        core.times(Timestamp.nowLxt());
    }
}
