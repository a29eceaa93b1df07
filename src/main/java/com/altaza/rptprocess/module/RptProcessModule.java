/*
 * pushEntity routes each Resp into respQueue and each Report into reportQueue, then wakes the
 * workers. start launches threadCount RptProcess threads. Each thread drains a snapshot of
 * reportQueue, finds the resp by the mobile and msgID bytes and, on a match, discards the submit
 * and resp. It then fills the report from the resp and saves or discards it based on the client's
 * verify record. rptCount and rptTimeOutCount are loaded from a property file in init, written
 * back by save and zeroed by clear. save throws unless init opened the file, and the setters must
 * run before start.
 */
package com.altaza.rptprocess.module;

import com.altaza.base.IEntity;
import com.altaza.base.ISaveLogger;
import com.altaza.base.module.ModuleBase;
import com.altaza.base.persist.CoreVisitor;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.BufferUtil;
import com.altaza.base.util.Timestamp;
import com.altaza.clientinfo.ClientVerifyBase;
import com.altaza.clientinfo.ClientVerifyServiceUtil;
import com.altaza.clientinfo.IClientVerifyService;
import com.altaza.framework.base.FunctionStatus;
import com.altaza.queuekc.RptWaitMapQueue;
import com.altaza.queuekc.SubmitForRptMapQueue;
import com.techcenter.util.PropertyFileReader;

import ihandy.lxt20.persist.cache.RptWaitMap;
import ihandy.lxt20.persist.cache.SubmitForRptMap;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 状态匹配模块:<p>
 * 1.配置的线程讲RespQueue和ReportQueue中的数据一对一匹配
 * 2.匹配流程是这样:从ReportQueue中取数据,用其mobile和msgID匹配RespQueue中的数据
 * 3.未匹配到则把数据重新放入<code>ReportQueue</code>
 * 4.匹配的数据如果是长短信,且短信未完全匹配完成,则更新rptCount后重新放入RespQueue中
 */
public class RptProcessModule extends ModuleBase {
    private static final Logger logger = LoggerFactory.getLogger(RptProcessModule.class);

    private SubmitForRptMapQueue respQueue = null;
    private RptWaitMapQueue reportQueue = null;

    private int threadCount = 1;
    /**
     * Shared monitor: pushEntity calls notifyAll on it, and idle workers wait on it for up to one
     * second, so new data is taken up early while idle threads still poll every second.
     */
    private final Object lock = new Object();
    private IClientVerifyService verifyService;
    /**
     * Reports matched to a resp, counted in updateEntity; the KPI reads this value.
     */
    private final AtomicLong rptCount = new AtomicLong();
    /**
     * Reports dropped for being older than beforeHour hours.
     */
    private final AtomicLong rptTimeOutCount = new AtomicLong();
    private PropertyFileReader pfr;
    private String path = "";
    /**
     * Age limit in hours for queued reports; older ones are logged and discarded instead of being
     * matched.
     */
    private int beforeHour = 1;

    private static final String RPT_COUNT = "rptCount";
    private static final String RPT_TIMEOUT_COUNT = "rptTimeOutCount";
    private RemeltHandle remeltHandle;
    private ISaveLogger saveLogger;

    @Override
    public boolean cacheNeedData() {
        return true;
    }


    @Override
    public void pushEntity(IEntity entity) {
        if (entity instanceof Resp) {
            // Entities of any other type are not queued, but the waiting workers are still woken.
            respQueue.add(entity);
        } else if (entity instanceof Report) {
            reportQueue.add(entity);
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }


    /**
     * Each worker loops while the status is START or PAUSE. PAUSE only adds a one-second sleep per
     * pass, and processing continues afterwards unless the status has become STOP meanwhile.
     */
    private class RptProcess implements Runnable {
        @Override
        public void run() {
            while (getStatus() == FunctionStatus.START || getStatus() == FunctionStatus.PAUSE) {
                try {
                    if (getStatus() == FunctionStatus.PAUSE) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                    if (getStatus() == FunctionStatus.STOP) {
                        break;
                    } else {
                        // deposit is read once for the check and again for the loop bound; with
                        // several threads each takes its own snapshot, and a null record from get
                        // ends the pass early.
                        if (((RptWaitMap) reportQueue.getCache()).deposit() > 0) {
                            long count = ((RptWaitMap) reportQueue.getCache()).deposit();
                            for (int i = 0; i < count; i++) {
                                if (getStatus() == FunctionStatus.START || getStatus() == FunctionStatus.PAUSE) {
                                    // rec[1] starts with the report SID (SID.LEN bytes), then one
                                    // more byte, then the mobile and msgID bytes that form the
                                    // resp key.
                                    byte[][] rec = reportQueue.get(0, true);
                                    if (rec != null) {
                                        Report rpt = (Report) getHub().read(getSid(rec), true);
                                        if (logger.isDebugEnabled()) {
                                            logger.debug("匹配report开始:" + rpt.toString());
                                        }

                                        // With beforeHour 1 and a current time of 10:30, reports
                                        // received before 09:30 count as timed out.
                                        long beforeTime = getBeforeHours(new Date(), beforeHour);
                                        //队列的Report如果早于beforeHour小时前接收,直接discard掉
                                        if (rpt != null && rpt.getReportRecvTime() < Timestamp.toLxtTime(beforeTime)) {
                                            saveLogger.save(rpt);
                                            getHub().discard(rpt);
                                            rptTimeOutCount.incrementAndGet();
                                        } else {
                                            // The key is whatever follows the SID and the extra
                                            // byte: a record of SID.LEN + 1 + 20 bytes gives a
                                            // 20-byte key.
                                            int mobileAndMsgIDLength = rec[1].length - SID.LEN - 1;
                                            byte[] mobileAndMsgID = new byte[mobileAndMsgIDLength];
                                            System.arraycopy(rec[1], SID.LEN + 1, mobileAndMsgID, 0, mobileAndMsgIDLength);
                                            // A null value means no resp has arrived for this key
                                            // yet.
                                            byte[] value = respQueue.get(mobileAndMsgID, true);
                                            if (value != null) {
                                                Resp tempResp = new Resp();
                                                tempResp.writeRptMatch(value);
                                                if (logger.isDebugEnabled()) {
                                                    logger.debug("匹配Resp:" + tempResp.toString());
                                                }
                                                //更新长短信
                                                if (tempResp.respCount() > 1 && tempResp.respCount() > tempResp.rptCount()) {
                                                    // The scratch buffer is flipped after writing, and
                                                    // exactly limit bytes are copied, so tempKey holds
                                                    // only the key and the index digits.
                                                    ByteBuffer b = ByteBuffer.wrap(BufferUtil.tmpBuffer());
                                                    b.put(mobileAndMsgID);
                                                    b.put(String.valueOf(tempResp.rptCount() + 1).getBytes());//以上次匹配次数+1作为key
                                                    b.flip();
                                                    byte[] tempKey = new byte[b.limit()];
                                                    b.get(tempKey);
                                                    byte[] tempValue = respQueue.get(tempKey, true);
                                                    if (tempValue != null) {
                                                        Resp resp = new Resp();
                                                        resp.writeRptMatch(tempValue);
                                                        rpt.setMsgID(rpt.getMsgID() + (tempResp.rptCount() + 1));
                                                        updateEntity(rpt, resp);
                                                        // On the last part (respCount 3, rptCount 2) the
                                                        // base resp is discarded. Otherwise rptCount
                                                        // advances, is stored in the hub and the base resp
                                                        // goes back into the cache under the base key, ready
                                                        // for the next report.
                                                        if (tempResp.respCount() == tempResp.rptCount() + 1) {
                                                            updateResp(tempResp.sid());
                                                        } else {
                                                            tempResp.rptCount(tempResp.rptCount() + 1);
                                                            updateRespRptCount(tempResp.sid(), tempResp.rptCount());
                                                            ((SubmitForRptMap) respQueue.getCache()).add(mobileAndMsgID, tempResp.readRptMatch());
                                                        }
                                                    } else {
                                                        if (logger.isWarnEnabled()) {
                                                            logger.warn("匹配状态报告失败:" + rpt.toString());
                                                        }
                                                        // Unmatched reports are re-queued behind the
                                                        // snapshot count, so they are not retried in this
                                                        // pass. The resp goes back under the base key.
                                                        ((SubmitForRptMap) respQueue.getCache()).add(mobileAndMsgID, value);
                                                        reportQueue.add(rpt);
                                                    }
                                                } else {
                                                    // Single-part resp, or one whose parts are all
                                                    // matched: it pairs directly with this report.
                                                    updateEntity(rpt, tempResp);
                                                }
                                            } else {
                                                if (logger.isWarnEnabled()) {
                                                    logger.warn("匹配状态报告失败:" + rpt.toString());
                                                }
                                                // No resp yet: the report goes to the tail of the
                                                // queue for a later pass.
                                                reportQueue.add(rpt);
                                            }
                                        }
                                        // 只匹配reportQueue的队列长度，如果循环中有新入的消息，不处理
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            // After a pass the worker waits up to one second, or less if
                            // pushEntity notifies.
                            try {
                                synchronized (lock) {
                                    lock.wait(1000);
                                }
                            } catch (InterruptedException e) {
                                if (logger.isErrorEnabled()) {
                                    logger.error(e.getMessage(), e);
                                }
                            }
                        } else {
                            try {
                                synchronized (lock) {
                                    lock.wait(1000);
                                }
                            } catch (InterruptedException e) {
                                if (logger.isErrorEnabled()) {
                                    logger.error(e.getMessage(), e);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception ends only the current pass; the outer while loop keeps
                    // running.
                    if (logger.isErrorEnabled()) {
                        logger.error(ex.getMessage(), ex);
                    }
                }
            }
        }
    }

    /**
     * The submit is read before it is discarded so that remelt works on the stored submit. If the
     * hub has none, it is null, and RemeltHandle only logs it. The order is: discard submit,
     * discard resp, fill and save report, remelt, count.
     */
    private void updateEntity(Report rpt, Resp tempResp) {
        long submitSid = tempResp.getSubmitSid();
        Submit submit = (Submit) getHub().read(submitSid, true);
        updateSubmit(submitSid);
        updateResp(tempResp.sid());
        updateReport(tempResp, rpt);
        //回炉处理
        if (remeltHandle != null) {
            remeltHandle.remeltSubmit(rpt, submit);
        }
        rptCount.incrementAndGet();
    }

    /**
     * Writes the new rptCount and the current time into the hub's stored resp through a
     * CoreVisitor.
     */
    private void updateRespRptCount(long respSid, int rptCount) {
        CoreVisitor respCv = new CoreVisitor();
        respCv.rptCount(rptCount);
        respCv.times(Timestamp.nowLxt());
        getHub().accept(respSid, respCv, 1, false);
    }


    /**
     * Returns the report SID from the first SID.LEN bytes of rec[1].
     */
    private byte[] getSid(byte[][] rec) {
        byte[] sid = new byte[SID.LEN];
        System.arraycopy(rec[1], 0, sid, 0, SID.LEN);
        return sid;
    }

    /**
     * Content is kept only when pkTotal is above 1 and is blanked otherwise. A positive module id
     * from the client's verify record sets respStatus 0 and routes the report to that module
     * through proc. Otherwise respStatus is 2 and a warning is logged. The report is always
     * written to saveLogger before the hub decision.
     */
    private void updateReport(Resp tempResp, Report rpt) {
        rpt.setClientID(tempResp.getClientID());
        rpt.setClientSeq(tempResp.getClientSeq());
        rpt.setSysSeq(tempResp.getSysSeq());
        rpt.setPkNumber(tempResp.getPkNumber());
        rpt.setPkTotal(tempResp.getPkTotal());
        rpt.setOperatorID(tempResp.getOperatorID());
        rpt.setGatewayID(tempResp.getGatewayID());
        rpt.setCustomArray(tempResp.getCustomArray());
        rpt.setMsgfmt(tempResp.getMsgFmt());
        if (tempResp.getPkTotal() > 1) {
            //如果长短信
            rpt.setCont(tempResp.getCont());
        } else {
            rpt.setCont("");
        }
        CoreVisitor reportCv = new CoreVisitor();
        ClientVerifyBase verify = verifyService.getVerify(tempResp.getClientID());
        // Stays 0 for an unknown client, which sends it into the failed branch.
        short moduleId = 0;
        if (verify != null) {
            moduleId = verify.getModuleId();
        }
        if (moduleId > 0) {
            rpt.setRespStatus((byte) 0);
            reportCv.setSetFlag(new int[]{512});
            reportCv.proc(moduleId);
        } else {
            rpt.setRespStatus((byte) 2);
            reportCv.setSetFlag(new int[]{512});
            if (logger.isWarnEnabled()) {
                logger.warn("客户端鉴权失败：[ClientID:" + tempResp.getClientID() + ";psModuleId:" + moduleId + "]");
            }
        }
        reportCv.times(Timestamp.nowLxt());
        saveLogger.save(rpt);
        boolean toClient = ClientVerifyServiceUtil.getInstance().isMoToClient(verify, rpt);
        // With a null verify the report is always saved to the hub, whatever isMoToClient returns;
        // it is discarded only for a known client that isMoToClient rejects.
        if (verify != null && !toClient) {
            if (logger.isInfoEnabled()) {
                logger.info("客户端:{}, ReturnLevel:{}, 状态报告禁止返回：{}", rpt.getClientID(), verify.getReturnLevel(), rpt.toString());
            }
            getHub().discard(rpt);
        } else {
            getHub().save(rpt, reportCv, 3, true);
        }
    }

    private void updateResp(long respSid) {
        getHub().discard(respSid);
    }

    /**
     * Failures are logged and swallowed, so matching carries on for the resp and report.
     */
    private void updateSubmit(long submitSid) {
        try {
            getHub().discard(submitSid);
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("Discard " + submitSid + " submit 失败 !" + e.getMessage());
            }
        }
    }

    /**
     * An IOException is only logged; the counters then start from 0 and pfr may stay null, which
     * makes save throw.
     */
    @Override
    public void init() throws Exception {
        try {
            pfr = PropertyFileReader.getInstance(path);
            rptCount.set(pfr.getPropertyLongValues(RPT_COUNT));
            rptTimeOutCount.set(pfr.getPropertyLongValues(RPT_TIMEOUT_COUNT));
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
        }

    }

    /**
     * The queues are initialised before the status becomes START, because the workers loop only
     * while it is START or PAUSE. Threads are named with the module id.
     */
    @Override
    public void start() throws Exception {
        respQueue.init();
        reportQueue.init();
        setStatus(FunctionStatus.START);
        Thread[] threads = new Thread[threadCount];
        for (int i = 0; i < threadCount; i++) {
            threads[i] = new Thread(new RptProcess());
            threads[i].setName("ModuleID" + this.id + " " + this.getClass().getSimpleName());
            threads[i].start();
        }
    }

    /**
     * Writes both counters to the property file opened in init and saves it.
     */
    @Override
    public void save() {
        if (pfr != null) {
            pfr.setPropertyValues(RPT_COUNT, String.valueOf(rptCount.longValue()));
            pfr.setPropertyValues(RPT_TIMEOUT_COUNT, String.valueOf(rptTimeOutCount.longValue()));
            pfr.saveProperty();
        } else {
            throw new RuntimeException("属性文件：" + path + "没打开");
        }

    }

    /**
     * 根据 当前时间 计算前 n小时的时间
     *
     * @param date       当前时间
     * @param beforeHour 前n小时
     * @return 毫秒时间戳
     */
    public static long getBeforeHours(Date date, int beforeHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, -beforeHour);
        return calendar.getTime().getTime();
    }

    /**
     * 根据 当前时间 计算前 n天的时间
     *
     * @param date      当前时间
     * @param beforeDay 前n天
     * @return 毫秒时间戳
     */
    public static long getBeforeDay(Date date, int beforeDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, -beforeDay * 24);
        return calendar.getTime().getTime();
    }

    @Override
    public void clear() {
        rptCount.set(0);
        rptTimeOutCount.set(0);
    }

    public long getRptCount() {
        return rptCount.longValue();
    }

    @Override
    public void stop() throws Exception {
        super.stop();
        respQueue.destroy();
        reportQueue.destroy();
        setStatus(FunctionStatus.STOP);
    }

    /**
     * Read only by start, so a change after start has no effect on running threads.
     */
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setRespQueue(SubmitForRptMapQueue respQueue) {
        this.respQueue = respQueue;
    }

    public void setReportQueue(RptWaitMapQueue reportQueue) {
        this.reportQueue = reportQueue;
    }

    public void setVerifyService(IClientVerifyService verifyService) {
        this.verifyService = verifyService;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public void setRemeltHandle(RemeltHandle remeltHandle) {
        this.remeltHandle = remeltHandle;
    }

    public void setBeforeHour(int beforeHour) {
        this.beforeHour = beforeHour;
    }

    public void setSaveLogger(ISaveLogger saveLogger) {
        this.saveLogger = saveLogger;
    }
}
