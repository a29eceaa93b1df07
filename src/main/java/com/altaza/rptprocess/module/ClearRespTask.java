/*
 * Sweeps the resp cache for entries older than clearDays and turns each one into a generated
 * report. start walks the cache once and decodes each stored value into a Resp. For each resp
 * received before the cutoff, it discards the linked submit and the resp from the hub, builds and
 * fills a Report from the resp, writes it to saveLogger, enters it into the hub and removes the
 * cache entry by its key. The setters must supply respQueue, hub, sid, verifyService and
 * saveLogger before start runs.
 */
package com.altaza.rptprocess.module;

import com.altaza.base.IEntity;
import com.altaza.base.IHub;
import com.altaza.base.ISaveLogger;
import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;
import com.altaza.base.entity.ReportPhase;
import com.altaza.base.persist.AbstractEntity;
import com.altaza.base.persist.CoreImpl;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.util.EntityUtil;
import com.altaza.base.util.Timestamp;
import com.altaza.clientinfo.ClientVerifyBase;
import com.altaza.clientinfo.IClientVerifyService;
import com.altaza.framework.base.BaseTask;
import com.altaza.queuekc.SubmitForRptMapQueue;

import ihandy.lxt20.persist.cache.SubmitForRptMap;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 清除Response队列记录
 */
public class ClearRespTask extends BaseTask {
    private Logger logger = LoggerFactory.getLogger(ClearRespTask.class);

    private SID sid;
    private SubmitForRptMapQueue respQueue = null;
    private IHub hub;
    private IClientVerifyService verifyService;
    private int clearDays = 1;//Response清除时间(相对于当前时间),默认1天
    /**
     * Used only by getEntity, which lets the factory pick the entity type from the flag in the
     * core bytes.
     */
    private IEntity.IEntityFactory entityFactory = new AbstractEntity.DefaultFactory();
    /**
     * Counts expired resps handled by this task instance; it only serves as the prefix of the
     * warning log line.
     */
    private AtomicLong rspCount = new AtomicLong();
    private ISaveLogger saveLogger;


    @Override
    public void init() throws Exception {

    }

    @Override
    public void start() throws Exception {
        try {
            // A cache of another type throws ClassCastException here, which the outer catch only
            // logs.
            SubmitForRptMap cache = (SubmitForRptMap) respQueue.getCache();
            long count = cache.count();
            // count is read once before the loop, so entries added during the sweep are not
            // visited in this pass; indices run from count-1 down to 0.
            for (long i = count - 1; i >= 0; i--) {
                // Each record is a pair: value[0] is the cache key later passed to remove,
                // value[1] holds the encoded resp.
                byte[][] value = cache.get((int) i, false);
                if (value != null) {
                    Resp tempResp = new Resp();
                    tempResp.writeRptMatch(value[1]);
                    // The cutoff is recomputed from the current time for every entry; with
                    // clearDays 1 it is 24 hours before now, then converted with
                    // Timestamp.toLxtTime to match the resp receive time.
                    long beforeDay = RptProcessModule.getBeforeDay(new Date(), clearDays);
                    //早于清除时间则丢弃
                    if (tempResp.getRespRecvTime() < Timestamp.toLxtTime(beforeDay)) {
                        // The Report below copies its fields from the locally decoded tempResp, so
                        // it does not need the hub records discarded here.
                        updateSubmit(tempResp.getSubmitSid());
                        updateResp(tempResp.sid());
                        //新建report:时间-超时，状态失败
                        Report rpt = getReport(tempResp);
                        // The module id comes from the client's verify record and is null when
                        // verifyService has no record for the client.
                        EntityUtil.newEntityFillCore(rpt, EntityType.RPT, MsgType.SMS, ReportPhase.PROCED.getPhaseCode(), false, tempResp.getPrior(), getModuleId(tempResp.getClientID()));
                        saveLogger.save(rpt);
                        hub.enter(rpt, true);
                        // Removal comes last, so an exception in any earlier step leaves the entry
                        // in the cache for a later sweep.
                        cache.remove(value[0]);
                        if (logger.isWarnEnabled()) {
                            logger.warn(rspCount.incrementAndGet() + ";resp:" + tempResp);
                        }
                        if (logger.isWarnEnabled()) {
                            logger.warn("rpt:" + rpt);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // One try covers the whole loop, so a failure on one entry ends this pass and the
            // remaining entries wait for the next call to start.
            if (logger.isErrorEnabled()) {
                logger.error("Response处理线程失败：" + e.getMessage(), e);
            }
        }
    }

    /**
     * Builds the report with a fresh id from sid.current() and the current time as its receive
     * time, and copies sequence, client, mobile, part and content fields from the resp. Status and
     * error fields are set to the fixed values used for a timeout.
     */
    private Report getReport(Resp rsp) {
        Report report = new Report();
        report.sid(sid.current());
        report.setClientSeq(rsp.getClientSeq());
        report.setSysSeq(rsp.getSysSeq());
        report.setClientID(rsp.getClientID());
        report.setReportRecvTime(Timestamp.nowLxt());
        report.setReportStatus((byte) 2);
        report.setErrorCode(String.valueOf(-7));
        report.setRespErrorCode(String.valueOf(-7));
        report.setRespStatus((byte) 2);
        report.setMsgfmt(rsp.getMsgFmt());
        report.setMobile(rsp.getMobileAll());
        report.setPkNumber(rsp.getPkNumber());
        report.setPkTotal(rsp.getPkTotal());
        report.setCont(rsp.getCont());
        report.setMsgID(rsp.getMsgID());
        report.setCustomArray(rsp.getCustomArray());
        return report;
    }

    private void updateSubmit(long submitSid) {
        hub.discard(submitSid);
    }

    private void updateResp(long respSid) {
        hub.discard(respSid);
    }

    /**
     * 获取模块ID
     *
     * @param clientId 客户端ID
     * @return 模块ID, 客户端不存在时为null
     */
    private Short getModuleId(int clientId) {
        ClientVerifyBase verify = verifyService.getVerify(clientId);
        if (verify == null) {
            return null;
        }
        return verify.getModuleId();
    }

    /**
     * Returns null for a null record; otherwise a non-Resp type made by the factory from res[1]
     * throws ClassCastException. res[0] becomes the sid bytes and res[1] the core bytes.
     */
    public Resp getEntity(byte[][] res) {
        if (res == null) {
            return null;
        }
        Resp ae = (Resp) entityFactory.create(CoreImpl.wrap(res[1]).flag());
        if (ae != null) {
            ae.sidArray(res[0]);
            ae.coreArray(res[1]);
        }
        return ae;
    }

    private byte[] getSid(byte[][] rec) {
        byte[] sid = new byte[SID.LEN];
        System.arraycopy(rec[1], 0, sid, 0, SID.LEN);
        return sid;
    }


    public void setVerifyService(IClientVerifyService verifyService) {
        this.verifyService = verifyService;
    }


    public void setRespQueue(SubmitForRptMapQueue respQueue) {
        this.respQueue = respQueue;
    }

    public void setHub(IHub hub) {
        this.hub = hub;
    }


    public void setSid(SID sid) {
        this.sid = sid;
    }

    /**
     * With 0 the cutoff is the current time, so every entry received before the sweep expires.
     */
    public void setClearDays(int clearDays) {
        this.clearDays = clearDays;
    }

    public void setSaveLogger(ISaveLogger saveLogger) {
        this.saveLogger = saveLogger;
    }
}
