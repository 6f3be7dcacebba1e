/*
 * Measures round-trip latency, jitter and packet loss over UDP. It sends timestamped probes to the
 * resolved server one at a time and reads back each echoed reply. The constructor opens and
 * configures the socket up front, and run starts a worker thread and then blocks in join until
 * that thread ends. The worker sends probes until the configured count is reached or stop is set,
 * records each round trip keyed by its send time, derives the statistics in endTest and publishes
 * progress and results to the shared TestsJob.results. stopTest sets the volatile stop flag and
 * wakes any thread waiting on this instance's monitor.
 */
package com.jalretro.umeter.network.kpis;

import com.jalretro.umeter.scheduler.TestsJob;
import com.jalretro.umeter.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends 300 UDP probes to port 7657 of the server, each holding its send time in nanoseconds. The
 * 8-byte reply is read back as that time, so the round trip is now minus the echoed value, stored in
 * milliseconds. Results go to TestsJob.results.
 */
public class LatencyTestRunnable implements TestRunnable {

    private static final Logger logger = LoggerFactory.getLogger(LatencyTestRunnable.class);

    private DatagramSocket socket;

    private InetAddress ip;

    private String description;

    private String serverURL;

    /**
     * Mean round trip in milliseconds; it stays 0.0 unless endTest gets at least 20 replies.
     */
    private Double avgLatency = 0.0;

    /**
     * Mean absolute change in round trip between consecutive probes, in milliseconds.
     */
    private Double jitter = 0.0;

    /**
     * Percentage of sent probes that got no recorded reply.
     */
    private Double packetLoss = 0.0;

    private boolean readyToRun = false;

    /**
     * Volatile because the worker thread reads it in its send loop while stopTest may set it from
     * another thread.
     */
    private volatile boolean stop = false;
    
    public LatencyTestRunnable(String description, String testServerUrl) {
        this.description = description;
        this.serverURL = testServerUrl;
        
        // The host is resolved and the socket opened here, so run proceeds only when both
        // succeeded; otherwise run just marks the test stopped.
        readyToRun = initializeSocket();
    }
    
    public LatencyTestRunnable(String testServerUrl) {
        this("Latência", testServerUrl);
    }

    @Override
    public void stopTest(boolean abort) {
        // A second call does nothing, so the worker's own call after publishing and an external
        // stop do not notify twice.
        if (!isStopped()) {
            stop = true;
            synchronized (this) {
                notifyAll();
            }            
            logger.debug("Notify finished!");
        } 
    }
    
    @Override
    public boolean isStopped() {
        return stop;
    }

    @Override
    public void run() {        
        if(readyToRun) {
            final Runnable reporter = new Runnable() {

                // Counts every attempt, answered or not, so it drives both the progress value and
                // the loss count.
                private int sentTestMessagesCounter = 0;                
                // Keyed by echoed send time in nanoseconds, so each probe has a key of its own.
                private Map<Long,Long> resultsMap = new ConcurrentHashMap<>(Constants.NUMBER_OF_TEST_MESSAGES_TO_SEND);

                @Override
                public void run() {
                    // A stop set before the worker starts closes the socket and publishes nothing.
                    if (isStopped()) {
                        socket.close();
                        return;
                    }
                    
                    TestsJob.results.setLatencyInProgress(true);
                    
                    // Only one probe is in flight at a time, because each iteration blocks in
                    // receive until a reply arrives or the socket times out.
                    while(sentTestMessagesCounter < Constants.NUMBER_OF_TEST_MESSAGES_TO_SEND && !stop) {
                        sendNewTestMessage();
                    }
                    
                    socket.close();
                    endTest(resultsMap);

                    // Marks the runnable stopped once results are published, so isStopped turns
                    // true after a normal finish as well.
                    LatencyTestRunnable.this.stopTest(false);
                }

                private void sendNewTestMessage() {
                    ByteBuffer sendBuffer = ByteBuffer.allocate(8);

                    Long timestamp = System.nanoTime();

                    sendBuffer.putLong(timestamp);

                    try {
                        socket.send(new DatagramPacket(sendBuffer.array(), sendBuffer.array().length,ip,7657));

                        byte[] receiveData = new byte[8];

                        // Blocks for at most the 4000 ms set in initializeSocket; a timeout lands
                        // in the catch below and the probe counts as lost.
                        socket.receive(new DatagramPacket(receiveData, receiveData.length));

                        long nowTimestamp = System.nanoTime();

                        // the server echoes the sent timestamp back, so the difference is the round trip time
                        ByteArrayInputStream bais = new ByteArrayInputStream(receiveData);
                        DataInputStream dis = new DataInputStream(bais);                    
                        long readTimestamp = dis.readLong();

                        dis.close();
                        bais.close();

                        // Integer division truncates to whole milliseconds, e.g. a 2,700,000 ns
                        // round trip is stored as 2.
                        resultsMap.put(readTimestamp, (nowTimestamp - readTimestamp) / 1000000);
                    } catch (SocketTimeoutException e) {
                        logger.warn("Lost a test packet");
                    } catch (IOException e) {
                        logger.error(e.getMessage(), e);
                    } finally {
                        // Runs on success, timeout and I/O error alike, so each attempt moves the
                        // loop toward its limit.
                        sentTestMessagesCounter++;
                        
                        // Integer percentage, e.g. with 300 probes the 150th attempt gives
                        // 150*100/300 = 50.
                        Integer progress = (sentTestMessagesCounter*100/Constants.NUMBER_OF_TEST_MESSAGES_TO_SEND);
                        
                        TestsJob.results.setLatencyProgress(progress);
                        // The latency result holds progress until endTest writes the mean or 0.
                        TestsJob.results.setLatencyResult(progress.longValue());
                        
                    }
                }

                private void endTest(Map<Long, Long> resultsMap){

                    if(resultsMap != null) {
                        // Sorting the send times puts the round trips back in send order, which
                        // the jitter loop relies on.
                        List<Long> orderTSs = getOrderedTSList(resultsMap);

                        // With fewer than 20 replies no statistics are published: the test still
                        // ends, and the latency result shows 0 instead of the progress.
                        if(orderTSs.size() >= 20) {                        
                            SummaryStatistics stats = new SummaryStatistics();

                            for(int i=0; i<orderTSs.size(); i++) {
                                stats.addValue(resultsMap.get(orderTSs.get(i)));
                            }

                            SummaryStatistics jitterStats = new SummaryStatistics();

                            // Jitter is the mean absolute difference between neighbouring round
                            // trips, e.g. 10, 14 and 11 ms give differences of 4 and 3 and a
                            // jitter of 3.5.
                            for(int i=0; i<orderTSs.size()-1; i++) {
                                jitterStats.addValue(Math.abs(resultsMap.get(orderTSs.get(i+1)) - resultsMap.get(orderTSs.get(i))));
                            }

                            avgLatency = stats.getMean();
                            jitter = jitterStats.getMean();

                            logger.debug("raw latency: {} raw jitter: {} over {} samples",stats.getMean(),stats.getStandardDeviation(),stats.getN());

                            // Sent probes with no reply count as lost, e.g. 285 replies to 300 gives
                            // 15 lost and 5.0%.
                            int lostPacketsCount = sentTestMessagesCounter - resultsMap.size();
                            packetLoss = (lostPacketsCount*100.0/sentTestMessagesCounter);

                            logger.info("Lost {} out of {} ({}%) with a jitter of {}", lostPacketsCount, sentTestMessagesCounter, packetLoss, jitter);
                            
                            TestsJob.results.setLatencyInProgress(false);
                            TestsJob.results.setLatencyResult(Math.round(avgLatency));
                            TestsJob.results.setJitterResult(Math.round(jitter));
                            // Rounds the loss to two decimals, e.g. 1 lost of 300 gives 0.3333,
                            // then 33.33, rounded to 33, then 0.33.
                            TestsJob.results.setPacketLossResult((Math.round(packetLoss*100.0)/100.0));
                            
                        } else {
                            logger.warn("Invalid latency results, sample is not significant");
                            TestsJob.results.setLatencyInProgress(false);
                            TestsJob.results.setLatencyResult(Math.round(avgLatency));
                        }
                    }

                }
            };

            // The probes run on their own thread, but join keeps run from returning until that
            // thread ends, so callers see run block for the whole test.
            Thread t = new Thread(reporter);
            t.start();
            
            try {
                t.join();
            } catch (InterruptedException ex) {
                logger.error(null, ex);
            }
        } else {
            stopTest(false);
        }
        
    }
    
    @Override
    public String getDescription() {
        return description;
    }
    
    /**
     * The getters only carry results after run returns; before that, or when fewer than 20 replies
     * arrived, they return 0.0.
     */
    public Double getAverageLatency() {
        return avgLatency;
    }
    
    public Double getJitter() {
        return jitter;
    }
    
    public Double getPacketLoss() {
        return packetLoss;
    }
    
    /**
     * Returns false if the socket cannot be created or the host cannot be resolved, and closes any
     * socket already opened.
     */
    private boolean initializeSocket() {
        try {
            socket = new DatagramSocket();
            ip = InetAddress.getByName(serverURL);

            socket.setBroadcast(false); 
            socket.setReceiveBufferSize(65536);
            socket.setSendBufferSize(65536);
            // Bounds each receive to 4000 ms, so a lost reply costs at most that wait.
            socket.setSoTimeout(4000);
            
            return true;
        } catch (SocketException | UnknownHostException e) {
            logger.error(e.getMessage(), e);
            if (socket != null) {
                socket.close();
            }
        }
        
        return false;
    }
 
    /**
     * Returns the send timestamps in ascending order; they all come from System.nanoTime on one
     * thread, so ascending order is send order.
     */
    private List<Long> getOrderedTSList(Map<Long,Long> results) {
        List<Long> sendTimestamps = new ArrayList<>(results.keySet());

        Collections.sort(sendTimestamps, new Comparator<Long>() {
            @Override
            public int compare(Long aLong, Long other) {
                return aLong.compareTo(other);
            }
        });

        return sendTimestamps;
    }
}
