// Stands in for the platform's library: the changes that the hub applies to an entity's core.
package com.altaza.base.persist;

public class CoreVisitor {
    private Integer rptCount;
    private Long times;
    private int[] setFlag = new int[0];
    private Short proc;

    public void rptCount(int rptCount) {
        this.rptCount = rptCount;
    }

    public void times(long times) {
        this.times = times;
    }

    public void setSetFlag(int[] setFlag) {
        this.setFlag = setFlag;
    }

    public void proc(short proc) {
        this.proc = proc;
    }

    /**
     * Applies the changes that were set to the entity's core.
     */
    public void visit(AbstractEntity entity) {
        CoreImpl core = CoreImpl.wrap(entity.coreArray());
        if (rptCount != null) {
            core.rptCount(rptCount);
        }
        if (times != null) {
            core.times(times);
        }
        for (int flag : setFlag) {
            entity.updateFlag(flag, true);
        }
        if (proc != null) {
            core.proc(proc);
        }
    }
}
