/*
 * Exposes the module's metrics as an insertion-ordered map and as JSON. refresh stores the module
 * id, module status, the queue count of rspReceiveQueue and a report rate. The rate is the
 * rptCount gain since the previous refresh divided by seconds. module and rspReceiveQueue must be
 * set before refresh.
 */
package com.altaza.rptprocess.module;

import com.altaza.base.IKPI;
import com.altaza.base.command.CommandView;
import com.altaza.queuekc.CacheQueueBase;
import com.techcenter.util.JsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 状态模块KPI
 */
public class RptProcessModuleKPI implements IKPI {
    private RptProcessModule module;
    private Map<String, Object> kpiMap = new LinkedHashMap<String, Object>();
    private CacheQueueBase rspReceiveQueue;
    /**
     * Starts at 0, so the first rate also includes counts loaded from the property file at init.
     */
    private long lastRptCount = 0;

    @Override
    public int getId() {
        return 6;
    }

    @Override
    public void refresh(int seconds) {
        long rptCount = module.getRptCount();
        // Integer division: going from 1500 to 1800 over 60 seconds gives 5, and seconds 0 throws
        // ArithmeticException.
        long rptSpeed = (rptCount - lastRptCount) / seconds;
        lastRptCount = rptCount;
        kpiMap.put(CommandView.MODULE_ID.getKey(), module.getId());
        kpiMap.put(CommandView.MODULE_STATUS.getKey(), module.getStatus());
        kpiMap.put(CommandView.QUEUE_COUNT.getKey(), rspReceiveQueue.getQueueCount());
        kpiMap.put(CommandView.RPT_SPEED.getKey(), rptSpeed);
    }

    @Override
    public Map<String, Object> getKpiMap() {
        return kpiMap;
    }

    @Override
    public String getJsonResult() {
        return JsonUtil.convert2Json(getKpiMap());
    }

    public void setModule(RptProcessModule module) {
        this.module = module;
    }

    public void setRspReceiveQueue(CacheQueueBase rspReceiveQueue) {
        this.rspReceiveQueue = rspReceiveQueue;
    }
}
