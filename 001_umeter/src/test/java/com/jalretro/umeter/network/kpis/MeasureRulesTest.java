/*
 * Exercises the measuring code directly, without the screens. It covers the window and stream
 * counts chosen by DownloadUploadTestRunnable, the speed formatting of ConnectionTestController,
 * the statistics of LatencyTestRunnable run against a local UDP echo, and TestsJob's private
 * validResult check reached by reflection. The runnables read and write the static
 * TestsJob.results, so each test starts from a fresh TestResults and reads its outcomes back from
 * there.
 */
package com.jalretro.umeter.network.kpis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalretro.umeter.FxTest;
import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.model.TestResults;
import com.jalretro.umeter.scheduler.TestsJob;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Locale;

import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.kpi.DownloadUploadResult;
import pt.vellavia.model.kpi.WebPageAccessResult;

/**
 * The rules the measuring rests on: stream counts and TCP window, speed formatting both ways, the
 * latency statistics and the results TestsJob refuses to upload.
 */
class MeasureRulesTest {

    /**
     * Fresh results before every test, because the latency runnable writes into them and tcpWindow
     * sets the latency there.
     */
    @BeforeEach
    void backgroundResults() {
        TestsJob.results = new TestResults(true);
    }

    /**
     * Sets the latency the window choice depends on, then joins the window and the down/up stream
     * counts into one string such as "512000 1/1", so each case needs only one comparison.
     */
    private static String tcpWindow(float contracted, ConnectionType type, long latency) {
        TestsJob.results.setLatencyResult(latency);
        DownloadUploadTestRunnable r = new DownloadUploadTestRunnable("127.0.0.1", contracted, type);
        int window = r.verifyRangeOfTcpWindow();
        return window + " " + r.getDownThreadCount() + "/" + r.getUpThreadCount();
    }

    @Test
    void slowFixedLinesUseOneStreamOthersFollowTheLatency() {
        // Fixed lines up to 30000 contracted get one stream each way. Just above that, 20 ms
        // latency gives 512000 with 8/5 streams and 21 ms gives 1048576 with 12/5, so 20 is the
        // top of the lower band. A speed of 0 is treated like an unknown speed above the limit.
        assertEquals("512000 1/1", tcpWindow(30000F, ConnectionType.FIXO_ROUTER, 50));
        assertEquals("512000 1/1", tcpWindow(1000F, ConnectionType.FIXO_WIFI, 50));
        assertEquals("512000 8/5", tcpWindow(30001F, ConnectionType.FIXO_WIFI, 20));
        assertEquals("1048576 12/5", tcpWindow(30001F, ConnectionType.FIXO_ROUTER, 21));
        assertEquals("1048576 12/5", tcpWindow(1000F, ConnectionType.DADOS_MOVEIS, 21), "mobile is never a slow fixed line");
        assertEquals("512000 8/5", tcpWindow(0F, ConnectionType.FIXO_ROUTER, 5), "\"Não sei\" counts as unknown speed");
    }

    /**
     * formatSpeed writes the unit into the label and returns the number; commas become dots so the
     * comparison holds under any default locale.
     */
    private static String shown(long kbps) {
        Label unit = new Label();
        return ConnectionTestController.formatSpeed(kbps, unit).replace(',', '.') + " " + unit.getText();
    }

    @Test
    void speedsAreShownInTheLargestUnitAboveOneAndReadBackInKbps() {
        // The toolkit is started before any Label is created.
        FxTest.startFx();
        assertEquals("25.0 Mbps", shown(25000));
        // A larger unit is used only when the value is above one of it, so 1000 stays in Kbps
        // while 1001 becomes 1.001 Mbps, shown as 1.0.
        assertEquals("1000.0 Kbps", shown(1000), "exactly 1 Mbps stays in Kbps");
        assertEquals("1.0 Mbps", shown(1001));
        assertEquals("2.5 Gbps", shown(2500000));
        assertEquals("1.2 Tbps", shown(1200000000L));
        assertEquals("0.0 Kbps", shown(0));

        // The reverse multiplies the number by the unit's size in Kbps: 75 Mbps gives 75000 and 1
        // Gbps gives 1000000, and the "Não sei" pair gives 0.
        assertEquals(75000F, ConnectionTestController.formatSpeed("75", "Mbps"));
        assertEquals(1000000F, ConnectionTestController.formatSpeed("1", "Gbps"));
        assertEquals(2E9F, ConnectionTestController.formatSpeed("2", "Tbps"));
        assertEquals(512F, ConnectionTestController.formatSpeed("512", "Kbps"));
        assertEquals(0F, ConnectionTestController.formatSpeed("Não", "sei"));
        Locale locale = Locale.getDefault();
        // The default locale is process-wide, so it is restored in finally to keep other tests'
        // number formats unchanged.
        try {
            Locale.setDefault(new Locale("pt", "PT"));
            assertEquals(7500F, ConnectionTestController.formatSpeed("7,5", "Mbps"), "read back under a comma locale");
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** How the echo answers probe i (its bytes as sent), given the previous probe's bytes; it may wait first. */
    private interface Echo {
        byte[] answer(int i, byte[] probe, byte[] previous) throws Exception;
    }

    /** Runs a latency test against an echo on 127.0.0.2:7657 (the stand-in holds 127.0.0.1) that answers by the rule. */
    private static LatencyTestRunnable latencyAgainst(Echo rule) throws Exception {
        try (DatagramSocket echo = new DatagramSocket(7657, InetAddress.getByName("127.0.0.2"))) {
            Thread server = new Thread(() -> {
                byte[] previous = new byte[8];
                // Answers at most 300 probes of 8 bytes each; previous keeps the last probe so
                // that a rule can answer with stale bytes.
                for (int i = 0; i < 300; i++) {
                    try {
                        DatagramPacket p = new DatagramPacket(new byte[8], 8);
                        echo.receive(p);
                        byte[] probe = p.getData().clone();
                        byte[] answer = rule.answer(i, probe, previous);
                        previous = probe;
                        echo.send(new DatagramPacket(answer, 8, p.getSocketAddress()));
                    } catch (Exception e) {
                        // Any failure, including the socket being closed, ends the thread.
                        return;
                    }
                }
            });
            server.start();
            LatencyTestRunnable latency = new LatencyTestRunnable("127.0.0.2");
            latency.run();
            // run is synchronous; the join gives the server up to 5 s to finish its loop before
            // the socket closes.
            server.join(5000);
            return latency;
        }
    }

    /**
     * The echo answers probes alternately after 1 and 11 ms, and answers every 30th probe with the
     * previous probe's time, so that probe counts as lost: 10 of 300.
     */
    @Test
    void jitterIsTheMeanChangeBetweenConsecutiveRoundTripsAndLossCountsUnansweredProbes() throws Exception {
        // Even probes wait 1 ms and odd ones 11 ms, so consecutive round trips differ by about 10
        // ms and average about 6 ms, which the bounds 7 to 14 and 4 to 12 allow for.
        LatencyTestRunnable latency = latencyAgainst((i, probe, previous) -> {
            Thread.sleep(i % 2 == 0 ? 1 : 11);
            // Probes 29, 59 and so on up to 299 get the previous probe back: 10 of the 300.
            return i % 30 == 29 ? previous : probe;
        });

        assertTrue(latency.isStopped());
        // 10 lost out of 300 is 3.333 percent, written as 1000.0 / 300.0; the stored result keeps
        // two decimals, 3.33.
        assertEquals(1000.0 / 300.0, latency.getPacketLoss(), 1e-9);
        assertEquals(3.33, TestsJob.results.getPacketLossResult(), 1e-9, "rounded to two decimals");
        assertTrue(latency.getJitter() > 7 && latency.getJitter() < 14, "jitter " + latency.getJitter());
        assertTrue(latency.getAverageLatency() > 4 && latency.getAverageLatency() < 12, "latency " + latency.getAverageLatency());
        assertEquals(Math.round(latency.getJitter()), (long) TestsJob.results.getJitterResult());
    }

    /** The echo answers only the first 10 probes; the others get the 10th probe's time again, so count as lost. */
    @Test
    void tooFewRepliesStillEndTheLatencyTestWithoutShowingTheProgressAsLatency() throws Exception {
        byte[][] tenth = new byte[1][];
        // The one-slot array lets the lambda keep the 10th probe's bytes, and probes 10 to 299 all
        // get those bytes back.
        LatencyTestRunnable latency = latencyAgainst((i, probe, previous) -> i < 10 ? (tenth[0] = probe) : tenth[0]);

        assertTrue(latency.isStopped());
        assertEquals(0L, (long) TestsJob.results.getLatencyResult(), "no latency measured, not the progress 100");
        // Setting packet loss and reading it back must work, which the message ties to the latency
        // test no longer being in progress.
        TestsJob.results.setPacketLossResult(2.5);
        assertEquals(2.5, TestsJob.results.getPacketLossResult(), 1e-9, "the latency test is no longer in progress");
    }

    @Test
    void testsJobRefusesResultsWithoutDownloadUploadOrPageTime() throws Exception {
        // validResult is private, so it is looked up by its exact parameter types and opened with
        // setAccessible.
        Method valid = TestsJob.class.getDeclaredMethod("validResult", DownloadUploadResult.class, WebPageAccessResult.class);
        valid.setAccessible(true);
        TestsJob job = new TestsJob();
        // The first set passes; each later case zeroes one value, either the second or third of
        // the download/upload result or the page time, and must be refused.
        assertTrue((Boolean) valid.invoke(job, new DownloadUploadResult(1L, 1000L, 500L), new WebPageAccessResult(1L, 300L)));
        assertFalse((Boolean) valid.invoke(job, new DownloadUploadResult(1L, 0L, 500L), new WebPageAccessResult(1L, 300L)));
        assertFalse((Boolean) valid.invoke(job, new DownloadUploadResult(1L, 1000L, 0L), new WebPageAccessResult(1L, 300L)));
        assertFalse((Boolean) valid.invoke(job, new DownloadUploadResult(1L, 1000L, 500L), new WebPageAccessResult(1L, 0L)));
    }
}
