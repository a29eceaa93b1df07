/*
 * Re-submits a submit whose report came back with one of two error codes. remeltSubmit compares
 * the trimmed error code with both values. On a match it clones the submit, raises the remelt
 * count and sets remelt type and flags on the copy. It then refills the copy's core as a received
 * MT SMS with module id 0, clears the PROCED phase flag, sets gateway id 0 and enters the copy
 * into the hub. Null arguments and exceptions are only logged, so callers never see a failure, and
 * hub must be set before use.
 */
package com.altaza.rptprocess.module;

import com.altaza.base.IHub;
import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;
import com.altaza.base.entity.SubmitPhase;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.EntityUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 回流重新处理数据
 */
public class RemeltHandle {

    private static final Logger logger = LoggerFactory.getLogger(RemeltHandle.class);

    private IHub hub;

    public IHub getHub() {
        return hub;
    }

    public void setHub(IHub hub) {
        this.hub = hub;
    }

    public void remeltSubmit(Report report, Submit sub) {
        try {
            if (report != null && sub != null) {
                String error = report.getErrorCode();
                // The count is a byte, so incrementing it past 127 wraps to -128.
                byte count = sub.getRemeltCount();
                if (error != null && ("DB:0115".equals(error.trim()) || "DB:0140".equals(error.trim()))) {
                    byte remelttype = 0;
                    if (error.trim().equals("DB:0115")) {
                        remelttype = 2;
                    } else if (error.trim().equals("DB:0140")) {
                        remelttype = 2;
                    }
                    // Changes go only to the clone, so the submit passed in keeps its original
                    // count, flags and gateway.
                    Submit newSubmit = (Submit) sub.clone();
                    count++;
                    newSubmit.setRemeltCount(count);
                    newSubmit.setRemeltType(remelttype);
                    //设置过滤规则标志及回炉标志
                    newSubmit.updateFlag(1, true);
                    newSubmit.updateFlag(256, true);
                    EntityUtil.newEntityFillCore(newSubmit, EntityType.MT
                            , MsgType.SMS, SubmitPhase.RECVED.getPhaseCode()
                            , true, newSubmit.getPrior(), (short) 0);
                    // Clears the PROCED phase flag on the copy after its core has been filled.
                    newSubmit.updateFlag(SubmitPhase.PROCED.getPhaseCode(), false);
                    newSubmit.setGatewayID((byte) 0);
                    hub.enter(newSubmit, true);
                    if (logger.isInfoEnabled()) {
                        logger.info("回炉处理数据：[Report:" + report + ";Submit:+" + newSubmit + "]");
                    }
                }
            } else {
                if (logger.isErrorEnabled()) {
                    logger.error("回炉处理数据为空：[Report:" + report + ";Submit:+" + sub + "]");
                }
            }
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("回炉处理失败", e);
            }
        }
    }

}
