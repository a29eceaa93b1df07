/*
 * Drives the same wiring as RptProcessMain, rebuilt for each test with a temporary counters file
 * and a save logger that collects finished entities in a list. Tests feed input lines, or push a
 * hand-built resp for fields the line format lacks. They then poll with await until the module's
 * background workers have routed or dropped a report. Checks read the hub by sid, the resp queue,
 * the saved list, the counters file and the KPI JSON. Routing comes from the core, where flag bit
 * 512 marks a saved report and proc names its module.
 */
package com.altaza.rptprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altaza.base.IEntity;
import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.SubmitPhase;
import com.altaza.base.persist.AbstractEntity;
import com.altaza.base.persist.CoreImpl;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;

import ihandy.lxt20.persist.cache.RptWaitMap;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The module's jobs, joined as RptProcessMain joins them; client 100 goes to module 7, client 200
 * gets no reports, client 300 is unknown.
 */
class RptProcessMainTest {
    @TempDir
    Path dir;
    private Path props;
    /**
     * Entities are saved from the module's threads while the test thread reads the list.
     */
    private final List<IEntity> saved = new CopyOnWriteArrayList<>();
    private RptProcessMain main;

    @BeforeEach
    void start() throws Exception {
        props = dir.resolve("rptprocess.properties");
        // rptCount 5 is the restored count the counter and KPI tests start from; rptTimeOutCount 2
        // becomes 3 after one timeout.
        Files.writeString(props, "rptCount=5\nrptTimeOutCount=2\n");
        main = new RptProcessMain(props.toString(), saved::add);
        main.start();
        feed("client 100 7 0", "client 200 8 2");
    }

    @AfterEach
    void stop() throws Exception {
        main.module.stop();
    }

    @Test
    void onePartReportIsRoutedToTheClientsModule() throws Exception {
        feed("submit 1 100 3");
        // Built by hand to set clientSeq, sysSeq, gateway and format, which the resp line has no
        // fields for; the report must carry them over.
        Resp resp = new Resp();
        resp.setSubmitSid(1);
        resp.setClientID(100);
        resp.setClientSeq(41);
        resp.setSysSeq(42);
        resp.setPkNumber(1);
        resp.setPkTotal(1);
        resp.setGatewayID((byte) 5);
        resp.setMsgFmt((byte) 8);
        resp.setMobileAll("13800000001");
        resp.setMsgID("A1");
        resp.setCont("hello");
        resp.setRespRecvTime(Timestamp.nowLxt());
        main.push(resp, 11, EntityType.RESP);
        feed("rpt 21 13800000001 A1 0 DELIVRD 0");
        await(() -> routedTo(21) == 7);
        Report rpt = held(21);
        assertEquals(List.of(0, 100, 41L, 42L, 1, 1, 5, 8, ""), List.of((int) rpt.getRespStatus(), rpt.getClientID(),
                rpt.getClientSeq(), rpt.getSysSeq(), rpt.getPkNumber(), rpt.getPkTotal(), (int) rpt.getGatewayID(),
                (int) rpt.getMsgfmt(), rpt.getCont()));
        // Matching removes the submit and the resp from the hub, while the report itself stays,
        // marked as saved.
        assertNull(held(1));
        assertNull(held(11));
        assertTrue(wasSaved(21));
    }

    @Test
    void longMessageIsMatchedPartByPart() throws Exception {
        feed("submit 2 100 1", "submit 3 100 1", "resp 12 2 100 13800000002 A2 1 2 0 first",
                "resp 13 3 100 13800000002 A2 2 2 0 second", "rpt 22 13800000002 A2 0 DELIVRD 0");
        // After the first report, the remaining part-2 resp holds a matched count of 1, the sign
        // that part 1 has been taken.
        await(() -> routedTo(22) == 7 && ((Resp) held(13)).rptCount() == 1);
        feed("rpt 23 13800000002 A2 0 DELIVRD 0");
        await(() -> routedTo(23) == 7);
        Report first = held(22);
        Report second = held(23);
        // Each report's msgID gains its part number (A2 becomes A21 and A22) and takes that part's
        // content.
        assertEquals(List.of("A21", "first", "A22", "second"),
                List.of(first.getMsgID(), first.getCont(), second.getMsgID(), second.getCont()));
        assertEquals(0, main.respQueue.getQueueCount());
        // part 1's resp expires; its late report keeps the newest part's resp under the bare key
        feed("submit 4 100 1", "submit 5 100 1", "resp 14 4 100 13800000004 A4 1 2 1500",
                "resp 15 5 100 13800000004 A4 2 2 0");
        main.task.start();
        feed("rpt 24 13800000004 A4 0 DELIVRD 0");
        // Nothing here can be awaited, so a fixed wait gives the worker time to handle the report.
        Thread.sleep(300);
        assertNotNull(main.respQueue.get("13800000004A4".getBytes(), false));
    }

    @Test
    void reportBeforeItsRespIsMatchedOnALaterPass() throws Exception {
        feed("submit 4 100 1", "rpt 24 13800000004 A4 0 DELIVRD 0");
        // With no resp yet, the report is deposited in the wait map rather than dropped.
        Thread.sleep(300);
        assertEquals(1, ((RptWaitMap) main.reportQueue.getCache()).deposit());
        feed("resp 14 4 100 13800000004 A4 1 1 0");
        await(() -> routedTo(24) == 7);
    }

    @Test
    void reportOlderThanAnHourIsDiscardedAsATimeout() throws Exception {
        // The report is 90 minutes old, past the hour limit, while its resp is fresh.
        feed("submit 9 100 1", "resp 19 9 100 13800000009 A9 1 1 0", "rpt 28 13800000009 A9 0 DELIVRD 90");
        await(() -> held(28) == null);
        assertTrue(wasSaved(28));
        assertEquals(1, main.respQueue.getQueueCount());
        assertEquals("3", counters().getProperty("rptTimeOutCount"));
    }

    @Test
    void unknownClientGetsStatusTwoAndAForbiddenReportIsDiscarded() throws Exception {
        feed("submit 5 200 1", "resp 15 5 200 13800000005 A5 1 1 0", "rpt 25 13800000005 A5 0 DELIVRD 0",
                "submit 6 300 1", "resp 16 6 300 13800000006 A6 1 1 0", "rpt 26 13800000006 A6 0 DELIVRD 0");
        // Rpt 26, fed last, is routed to module 0 for the unregistered client 300; client 200's
        // report is removed from the hub but still saved.
        await(() -> routedTo(26) == 0);
        assertEquals(2, ((Report) held(26)).getRespStatus());
        assertNull(held(25));
        assertTrue(wasSaved(25));
    }

    @Test
    void errorCodeDb0115SubmitsAgain() throws Exception {
        feed("submit 7 100 1");
        ((Submit) held(7)).setGatewayID((byte) 5);
        feed("resp 17 7 100 13800000007 A7 1 1 0", "rpt 27 13800000007 A7 2 DB:0115 0",
                "submit 8 100 1", "resp 18 8 100 13800000008 A8 1 1 0", "rpt 28 13800000008 A8 2 UNDELIV 0");
        // Rpt 28 was fed after rpt 27, so its routing serves as the sign that rpt 27 was handled
        // too.
        await(() -> routedTo(28) == 7);
        Submit again = held(7);
        assertEquals(List.of(1, 0), List.of((int) again.getRemeltCount(), (int) again.getGatewayID()));
        assertEquals(EntityType.MT, EntityType.of(flag(again)));
        // The low 16 bits leave out the type and message-type bytes: 1 | 256 | 2 is 259.
        assertEquals(1 | 256 | SubmitPhase.RECVED.getPhaseCode(), flag(again) & 0xFFFF);
        assertNull(held(8));
    }

    @Test
    void clearRespTaskTurnsAnExpiredRespIntoATimeoutReport() throws Exception {
        // Resp 18 is 1500 minutes old, past the task's one day, while resp 19 is fresh.
        feed("submit 8 100 1", "resp 18 8 100 13800000008 A8 1 1 1500",
                "submit 9 100 1", "resp 19 9 100 13800000009 A9 1 1 0");
        // One pass runs inside start(), so the checks below need no waiting.
        main.task.start();
        assertNull(held(8));
        assertNull(held(18));
        assertNotNull(held(19));
        assertEquals(1, main.respQueue.getQueueCount());
        // The timeout report is the first entity saved and is left in the hub under its own sid,
        // routed to client 100's module 7.
        Report timeout = (Report) saved.get(0);
        assertSame(timeout, held(timeout.sid()));
        assertEquals(List.of(2, 2, "-7", "A8", 7), List.of((int) timeout.getReportStatus(),
                (int) timeout.getRespStatus(), timeout.getErrorCode(), timeout.getMsgID(), (int) proc(timeout)));
    }

    @Test
    void getEntityMakesARespFromSidAndCore() {
        feed("resp 11 1 100 13800000001 A1 1 1 0");
        Resp resp = held(11);
        assertNull(main.task.getEntity(null));
        // The arrays are the resp's sid and core, in that order; null bytes above give a null
        // entity rather than an exception.
        assertEquals(11, main.task.getEntity(new byte[][]{resp.sidArray(), resp.coreArray()}).sid());
    }

    @Test
    void kpiGivesMatchedReportsOverSeconds() throws Exception {
        main.kpi.refresh(1);
        feed("submit 1 100 1", "resp 11 1 100 13800000001 A1 1 1 0", "rpt 21 13800000001 A1 0 DELIVRD 0",
                "submit 2 100 1", "resp 12 2 100 13800000002 A2 1 1 0", "rpt 22 13800000002 A2 0 DELIVRD 0",
                "resp 13 3 100 13800000003 A3 1 1 0");
        // Two matched reports take the count from 5 to 7, while resp 13 never gets a report and
        // stays queued.
        await(() -> main.module.getRptCount() == 7);
        main.kpi.refresh(2);
        // rptSpeed is (7 - 5) / 2 = 1, and queueCount is the one waiting resp.
        assertEquals("{\"moduleId\":6,\"moduleStatus\":\"START\",\"queueCount\":1,\"rptSpeed\":1}",
                main.kpi.getJsonResult());
    }

    @Test
    void countersAreRestoredSavedAndCleared() throws Exception {
        assertEquals(5, main.module.getRptCount());
        // clear() zeroes both counters, and counters() saves them and reads them back.
        main.module.clear();
        Properties saved = counters();
        assertEquals(List.of("0", "0"), List.of(saved.getProperty("rptCount"), saved.getProperty("rptTimeOutCount")));
        // Its counters path does not exist, so init still succeeds but save fails; this.saved
        // names the field, which the local saved hides.
        RptProcessMain unopened = new RptProcessMain(dir.resolve("none").toString(), this.saved::add);
        unopened.module.init();
        assertThrows(RuntimeException.class, unopened.module::save);
    }

    private void feed(String... lines) {
        for (String line : lines) {
            main.accept(line);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T held(long sid) {
        // The cast is unchecked, so a wrong type fails at the caller's assignment; the result is
        // null when the hub holds nothing under sid.
        return (T) main.hub.read(sid, false);
    }

    private boolean wasSaved(long sid) {
        return saved.stream().anyMatch(entity -> ((AbstractEntity) entity).sid() == sid);
    }

    /**
     * The module the report is saved for, -1 while it is not saved.
     */
    private int routedTo(long sid) {
        AbstractEntity entity = held(sid);
        // An unregistered client's report reads 0 once saved, not -1.
        return entity != null && (flag(entity) & 512) != 0 ? proc(entity) : -1;
    }

    private static int flag(AbstractEntity entity) {
        return CoreImpl.wrap(entity.coreArray()).flag();
    }

    private static short proc(AbstractEntity entity) {
        return CoreImpl.wrap(entity.coreArray()).proc();
    }

    private Properties counters() throws IOException {
        // Saves first so the file holds the current counts, not the seeded ones.
        main.module.save();
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(props)) {
            properties.load(reader);
        }
        return properties;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms and fails after 5 seconds; a condition that is already true returns at
        // once.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }
}
