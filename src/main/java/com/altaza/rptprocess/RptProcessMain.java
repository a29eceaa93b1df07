/*
 * Runs the report-matching module outside its host: the constructor shares one in-memory hub, resp
 * queue and client table among the module, the resp-clearing task and the KPI. Each input line
 * registers a client or enters a submit, resp or report, and only resps and reports are also
 * pushed to the module. The order is fixed: construct, start(), feed the lines, then start the
 * task, refresh the KPI, save and stop.
 */
package com.altaza.rptprocess;

import com.altaza.base.ISaveLogger;
import com.altaza.base.LogSaveLogger;
import com.altaza.base.MemoryHub;
import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;
import com.altaza.base.entity.SubmitPhase;
import com.altaza.base.persist.AbstractEntity;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.EntityUtil;
import com.altaza.base.util.Timestamp;
import com.altaza.clientinfo.ClientVerifyBase;
import com.altaza.clientinfo.MapClientVerifyService;
import com.altaza.queuekc.RptWaitMapQueue;
import com.altaza.queuekc.SubmitForRptMapQueue;
import com.altaza.rptprocess.module.ClearRespTask;
import com.altaza.rptprocess.module.RemeltHandle;
import com.altaza.rptprocess.module.RptProcessModule;
import com.altaza.rptprocess.module.RptProcessModuleKPI;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Does the host's part: creates the module, its task, remelt handler and KPI, wires them to the
 * platform's stand-ins and feeds them entities, one input line each (format in the README).
 * Arguments: the input file, the counters' property file.
 */
public class RptProcessMain {
    static final short MODULE_ID = 6;

    final MemoryHub hub = new MemoryHub();
    final SubmitForRptMapQueue respQueue = new SubmitForRptMapQueue();
    final RptWaitMapQueue reportQueue = new RptWaitMapQueue();
    final MapClientVerifyService verifyService = new MapClientVerifyService();
    final RptProcessModule module = new RptProcessModule();
    final ClearRespTask task = new ClearRespTask();
    final RptProcessModuleKPI kpi = new RptProcessModuleKPI();

    /**
     * path names the counters' property file; the remelt handler reaches only the hub and is used
     * through the module.
     */
    RptProcessMain(String path, ISaveLogger saveLogger) {
        RemeltHandle remeltHandle = new RemeltHandle();
        remeltHandle.setHub(hub);
        module.setId(MODULE_ID);
        module.setHub(hub);
        module.setRespQueue(respQueue);
        module.setReportQueue(reportQueue);
        module.setVerifyService(verifyService);
        module.setSaveLogger(saveLogger);
        module.setRemeltHandle(remeltHandle);
        module.setPath(path);
        task.setSid(new SID());
        task.setHub(hub);
        task.setRespQueue(respQueue);
        task.setVerifyService(verifyService);
        task.setSaveLogger(saveLogger);
        // In the tests a resp entered 1500 minutes (25 hours) ago is cleared by one task pass,
        // while a fresh one stays.
        task.setClearDays(1);
        kpi.setModule(module);
        kpi.setRspReceiveQueue(respQueue);
    }

    void start() throws Exception {
        module.init();
        module.start();
        task.init();
    }

    void accept(String line) {
        // Everything from the first # on is dropped, so a blank or comment-only line splits to the
        // single field "" and is skipped below.
        String[] f = line.replaceFirst("#.*", "").trim().split("\\s+");
        switch (f[0]) {
            case "":
                break;
            case "client":
                verifyService.put(Integer.parseInt(f[1]),
                        new ClientVerifyBase(Short.parseShort(f[2]), Integer.parseInt(f[3])));
                break;
            case "submit":
                Submit submit = new Submit();
                submit.setClientID(Integer.parseInt(f[2]));
                // Fields: sid, client id, prior; the submit is entered as already processed and is
                // never pushed to the module.
                enter(submit, Long.parseLong(f[1]), EntityType.MT, SubmitPhase.PROCED.getPhaseCode(), Byte.parseByte(f[3]));
                break;
            case "resp":
                Resp resp = new Resp();
                resp.setSubmitSid(Long.parseLong(f[2]));
                resp.setClientID(Integer.parseInt(f[3]));
                resp.setMobileAll(f[4]);
                resp.setMsgID(f[5]);
                resp.setPkNumber(Integer.parseInt(f[6]));
                resp.setPkTotal(Integer.parseInt(f[7]));
                // An age in minutes, not a time: 0 is now, 1500 is 25 hours ago.
                resp.setRespRecvTime(lxtAgo(f[8]));
                // The rest of the line is the content, rejoined with single spaces; with no more
                // fields it is "".
                resp.setCont(String.join(" ", Arrays.copyOfRange(f, 9, f.length)));
                push(resp, Long.parseLong(f[1]), EntityType.RESP);
                break;
            case "rpt":
                Report rpt = new Report();
                rpt.setMobile(f[2]);
                rpt.setMsgID(f[3]);
                rpt.setReportStatus(Byte.parseByte(f[4]));
                rpt.setErrorCode(f[5]);
                rpt.setReportRecvTime(lxtAgo(f[6]));
                push(rpt, Long.parseLong(f[1]), EntityType.RPT);
                break;
            default:
                // A missing field or a bad number throws as well; nothing catches these, so one
                // bad line ends main before the counters are saved.
                throw new IllegalArgumentException("unknown input line: " + line);
        }
    }

    /**
     * Enters a resp or report in the hub and pushes it to the module, as the platform's gateway does.
     */
    void push(AbstractEntity entity, long sid, EntityType type) {
        // Entering first means the hub already holds the entity under its sid when pushEntity
        // runs.
        enter(entity, sid, type, 0, (byte) 0);
        module.pushEntity(entity);
    }

    private void enter(AbstractEntity entity, long sid, EntityType type, int phaseCode, byte prior) {
        entity.sid(sid);
        EntityUtil.newEntityFillCore(entity, type, MsgType.SMS, phaseCode, false, prior, null);
        hub.enter(entity, true);
    }

    private static long lxtAgo(String minutes) {
        // Example: "90" is 5,400,000 ms, an hour and a half before now.
        return Timestamp.toLxtTime(System.currentTimeMillis() - Long.parseLong(minutes) * 60000);
    }

    public static void main(String[] args) throws Exception {
        RptProcessMain main = new RptProcessMain(args[1], new LogSaveLogger());
        main.start();
        // The host refreshes the KPI periodically; this first refresh takes the restored count as its base.
        main.kpi.refresh(1);
        long started = System.currentTimeMillis();
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            main.accept(line);
        }
        // Workers pass at least once a second; an unmatched report is retried on the next pass.
        Thread.sleep(3000);
        // In the tests start() finishes one clearing pass before returning, so its results count
        // in the refresh below.
        main.task.start();
        // Whole seconds since reading began; a count restored as 5 that reaches 7, refreshed over
        // 2 seconds, gives rptSpeed 1.
        main.kpi.refresh((int) ((System.currentTimeMillis() - started) / 1000));
        System.out.println(main.kpi.getJsonResult());
        // Save writes the counters before stop; when the counters file does not exist it throws a
        // RuntimeException.
        main.module.save();
        main.module.stop();
    }
}
