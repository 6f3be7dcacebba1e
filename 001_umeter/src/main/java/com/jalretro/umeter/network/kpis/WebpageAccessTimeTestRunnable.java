/*
 * Times HTTP GET connections to a configured list of resource paths on the assigned test server
 * and sums them into accessTime in milliseconds. run schedules the whole test as one task on a new
 * Timer with no delay, so it returns at once while the work runs on the timer thread. Progress and
 * the final total go to TestsJob.results, and a failed request ends the test through
 * stopTest(true) with accessTime set to 0. stopTest cancels the timer, sets the volatile stop flag
 * and wakes threads waiting on this instance.
 */
package com.jalretro.umeter.network.kpis;

import com.jalretro.umeter.scheduler.TestServerChooser;
import com.jalretro.umeter.scheduler.TestsJob;
import com.jalretro.umeter.utils.Constants;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebpageAccessTimeTestRunnable implements TestRunnable {

    private static final Logger logger = LoggerFactory.getLogger(WebpageAccessTimeTestRunnable.class);
    
    private String description;
    
    /**
     * Running total in milliseconds across all sites; set to 0 when a request fails.
     */
    private long accessTime = 0;
    
    private volatile boolean stop = false;
    
    private List<String> sitesList;
    
    /**
     * Created in run, so a stopTest call before run finds it null and only logs an error.
     */
    private Timer timer;


    public WebpageAccessTimeTestRunnable(String description) {
        this.description = description;
    }
    
    public WebpageAccessTimeTestRunnable() {
        this("Acesso a páginas web");
    }
    
    @Override
    public void stopTest(boolean abort) {
        if (!isStopped()) {
            logger.debug("Stopping test {}, notifying all threads waiting for the test to finish", getDescription());
        // When called from inside the timer's own task, cancel lets that task finish and prevents
        // any later ones.
        if(timer != null){
                timer.cancel();
                logger.debug("Canceling current webpage timer.");
            } else {
                logger.error("Webpage timer is null!.");
            }
            stop = true;
            synchronized (this) {
                notifyAll();
            }
            logger.debug("Notify finished!");
        } else {
            logger.debug("Already stopped..");
        }
    }
    
    @Override
    public boolean isStopped() {
        return stop;
    }
    
    @Override
    public void run() {
        if(initializeWebpageAccessTimeTest()) {
            timer = new Timer();
            // A delay of 0 starts the task right away on the timer thread, and run returns without
            // waiting for it.
            timer.schedule(new TimerTask(){

                @Override
                public void run() {
                    boolean failedRetrieveResource = false;
                    
                    TestsJob.results.setWebAccessInProgress(true);
                    
                    long time = System.currentTimeMillis();
                    for (int i = 0; i < sitesList.size(); i++) {

                        // Checked before each site, so a stop takes effect between requests, not
                        // during one.
                        if (stop) {
                            return;
                        }
                        
                        // Each URL is plain HTTP to the server held in
                        // TestServerChooser.assignedTestServer plus one path from the list.
                        String webpage = "http://" + TestServerChooser.assignedTestServer +"/" + sitesList.get(i);
                        
                        try {
                            logger.debug("Executing the download of resource " + webpage);
                            
                            URL url = new URL(webpage);

                            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                            urlConnection.setInstanceFollowRedirects(true);
                            urlConnection.setRequestMethod("GET");

                            urlConnection.setRequestProperty("User-agent","desktop (macOS)");
                            // Only the connect call falls between the two clock reads; the
                            // response is never read here.
                            time = System.currentTimeMillis();
                            
                            urlConnection.connect();
                            
                            time = System.currentTimeMillis() - time;
                            // Times add up across sites, e.g. 120, 80 and 200 ms give 400.
                            accessTime = accessTime + time;
                            urlConnection.disconnect();
                            
                            logger.debug("Finished executing the download of the webpage '" + webpage + "' in " + time + " millisseconds!");
                        } catch(SocketTimeoutException ex) {
                            logger.info("Exception while trying to retrieve the webpage '" + webpage + "'", ex);
                            
                            failedRetrieveResource = true;
                            // Any failure ends the loop at that site, so later sites are not
                            // tried.
                            break;
                        } catch (Exception ex) {
                            logger.error("Exception while trying to retrieve the webpage '" + webpage + "'", ex);
                            
                            failedRetrieveResource = true;
                            break;
                        }
                        
                        // Progress counts finished sites, e.g. the 2nd of 4 gives 50; the web
                        // access result holds this value until the total replaces it.
                        Integer progress = ((i+1)*100/sitesList.size());
                        
                        TestsJob.results.setWebAccessProgress(progress);
                        TestsJob.results.setWebAccessResult(progress.longValue());
                    }
                    
                    TestsJob.results.setWebAccessInProgress(false);
                    
                    if(failedRetrieveResource) {
                        logger.error("Failed to download one of Keppler's resources");
                        // Zeroing here only affects getAccessTime; no total is written to
                        // TestsJob.results on this path, so it keeps the last progress value.
                        accessTime = 0;
                        stopTest(true);
                        return;
                    }
                    
                    logger.debug("Finished the webpage access time test with a total time to download all resources of " + accessTime + " millisseconds!");

                    TestsJob.results.setWebAccessResult(accessTime);
                    
                    stopTest(false);
                }
                
            },0);
        }
    }
    
    @Override
    public String getDescription() {
        return description;
    }
    
    public long getAccessTime() {
        return accessTime;
    }
    
    private boolean initializeWebpageAccessTimeTest() {
        // Builds a fresh copy of the configured list on each call, and always reports success.
        sitesList = new ArrayList<>(Arrays.asList(Constants.LIST_OF_WEBSITES));
        
        return true;
    }
}
