/*
 * Holds the measurements of one connection test as JavaFX properties that callers update through
 * setters. Unless the instance is built in background mode, the constructor attaches listeners to
 * the result, progress and latency and web-access in-progress properties. Each listener forwards
 * changes to the ConnectionTestController screen on the JavaFX application thread. Progress and
 * in-progress flags are transient and so excluded from serialization, while results and the two
 * timestamps are kept. Scheduler reads lastTestTimestamp through the Settings singleton to decide
 * whether to run again.
 */
package com.jalretro.umeter.model;

import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.navigation.NavigationController;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;

public class TestResults {

    /**
     * Getters box these values, so they never return null. A listener below fires only when a new
     * value differs from the current one, so repeating a value sends no screen update.
     */
    private final LongProperty latencyResult = new SimpleLongProperty();
    private final LongProperty jitterResult = new SimpleLongProperty();
    private final DoubleProperty packetLossResult = new SimpleDoubleProperty();
    private final LongProperty downloadSpeedResult = new SimpleLongProperty();
    private final LongProperty uploadSpeedResult = new SimpleLongProperty();
    private final LongProperty webAccessResult = new SimpleLongProperty();

    //all these are transient so they are not serialized
    private final transient IntegerProperty latencyProgress = new SimpleIntegerProperty();
    private final transient IntegerProperty downloadProgress = new SimpleIntegerProperty();
    private final transient IntegerProperty uploadProgress = new SimpleIntegerProperty();
    private final transient IntegerProperty webAccessProgress = new SimpleIntegerProperty();

    //properties to decide what type of units to display
    private final transient BooleanProperty latencyInProgress = new SimpleBooleanProperty(false);
    private final transient BooleanProperty webAccessInProgress = new SimpleBooleanProperty(false);

    /**
     * downloadInProgress and uploadInProgress have no listener of their own; their value reaches
     * the controller only as the second argument of the matching result update.
     */
    private final transient BooleanProperty downloadInProgress = new SimpleBooleanProperty(false);
    private final transient BooleanProperty uploadInProgress = new SimpleBooleanProperty(false);
    private final transient BooleanProperty webPageAccessInProgress = new SimpleBooleanProperty(false);

    /**
     * Plain fields, not properties, so setting them never notifies the screen. A zero
     * lastTestTimestamp is the epoch, which lies before any window Scheduler.needToRun checks, so
     * it never blocks a run.
     */
    private long lastTestStartTimestamp = 0;
    private long lastTestTimestamp = 0;

    private String remoteIP;

    public Long getLatencyResult() {
        return latencyResult.getValue();
    }

    public void setLatencyResult(Long latencyResult) {
        this.latencyResult.setValue(latencyResult);
    }

    public Long getJitterResult() {
        return jitterResult.getValue();
    }

    public void setJitterResult(Long jitterResult) {
        this.jitterResult.setValue(jitterResult);
    }

    public Double getPacketLossResult() {
        return packetLossResult.getValue();
    }

    /**
     * While the latency test runs, the loss is cut to its integer part, so 2.7 is stored as 2.0;
     * otherwise it is kept as given. A null argument throws NullPointerException in the latency
     * branch.
     */
    public void setPacketLossResult(Double packetLossResult) {

        //check if it's the latency test
        if (latencyInProgress.getValue()) {
            this.packetLossResult.setValue(packetLossResult.intValue());
        } else {
            this.packetLossResult.setValue(packetLossResult);
        }
    }

    public void setLatencyProgress(Integer latencyProgress) {
        this.latencyProgress.setValue(latencyProgress);
    }

    public void setLatencyInProgress(Boolean inProgress) {
        this.latencyInProgress.setValue(inProgress);
    }

    public void setDownloadProgress(Integer downloadProgress) {
        this.downloadProgress.setValue(downloadProgress);
    }

    public void setDownloadInProgress(Boolean inProgress) {
        this.downloadInProgress.setValue(inProgress);
    }

    public void setUploadInProgress(Boolean inProgress) {
        this.uploadInProgress.setValue(inProgress);
    }

    public void setUploadProgress(Integer uploadProgress) {
        this.uploadProgress.setValue(uploadProgress);
    }

    public Long getDownloadSpeedResult() {
        return downloadSpeedResult.getValue();
    }

    public void setDownloadSpeedResult(Long downloadSpeedResult) {
        this.downloadSpeedResult.setValue(downloadSpeedResult);
    }

    public Long getUploadSpeedResult() {
        return uploadSpeedResult.getValue();
    }

    public void setUploadSpeedResult(Long uploadSpeedResult) {
        this.uploadSpeedResult.setValue(uploadSpeedResult);
    }

    public Long getWebAccessResult() {
        return webAccessResult.getValue();
    }

    public void setWebAccessResult(Long webAccessResult) {
        this.webAccessResult.setValue(webAccessResult);
    }

    public void setWebAccessProgress(Integer webAccessProgress) {
        this.webAccessProgress.setValue(webAccessProgress);
    }

    public void setWebAccessInProgress(Boolean inProgress) {
        this.webAccessInProgress.setValue(inProgress);
    }

    public Long getLastTestTimestamp() {
        return lastTestTimestamp;
    }

    /**
     * The Long argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setLastTestTimestamp(Long lastTestTimestamp) {
        this.lastTestTimestamp = lastTestTimestamp;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }

    public long getLastTestStartTimestamp() {
        return lastTestStartTimestamp;
    }

    public void setLastTestStartTimestamp(long lastTestStartTimestamp) {
        this.lastTestStartTimestamp = lastTestStartTimestamp;
    }

    /**
     * The controller is looked up and cast before the background check, so even background
     * instances need getController to return null or a ConnectionTestController, or the cast
     * throws ClassCastException. A background instance then returns without listeners, and its
     * changes are only stored.
     */
    public TestResults(Boolean background) {

        ConnectionTestController controller = (ConnectionTestController) NavigationController.getSingleton().getController("connectionTest");

        if (background) {
            return;
        }

        // Each listener captures newValue and posts the controller call with Platform.runLater, so
        // setters may run on any thread while the screen is only touched on the JavaFX application
        // thread.
        latencyResult.addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.updateLatencyResult(newValue)));

        jitterResult.addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.updateJitterResult(newValue)));

        packetLossResult.addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.updatePacketLossResult(newValue)));

        latencyProgress.addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.updateLatencyProgress(newValue)));

        latencyInProgress.addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.updateLatencyUnits(newValue)));

        //--------------------------------------
        // Web Access
        //--------------------------------------

        webAccessResult.addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.updateWebPageAccessResult(newValue, webAccessInProgress.getValue())));

        webAccessProgress.addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.updateWebPageAccessProgress(newValue)));

        webAccessInProgress.addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.updateWebAccessUnits(newValue)));

        //--------------------------------------
        // Upload
        //--------------------------------------

        uploadSpeedResult.addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.updateUploadResult(newValue, uploadInProgress.getValue())));

        uploadProgress.addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.updateUploadProgress(newValue)));

        //--------------------------------------
        // Download
        //--------------------------------------

        downloadSpeedResult.addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.updateDownloadResult(newValue, downloadInProgress.getValue())));

        downloadProgress.addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.updateDownloadProgress(newValue)));
    }
}
