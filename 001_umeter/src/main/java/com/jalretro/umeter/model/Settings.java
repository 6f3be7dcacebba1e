/*
 * Holds process-wide session and preference state in one instance, created lazily on the first
 * getSingleton call. Many values are JavaFX properties, and the constructor attaches listeners to
 * two of them: toggling startupEnabled calls BootLoader.handle, and toggling schedulerEnabled
 * stops TestsSchedulerManager and restarts it when enabled. Scheduler.needToRun reads the last
 * TestResults from here. The connection type is stored as a string, with conversions to and from
 * ConnectionType.
 */
package com.jalretro.umeter.model;

import com.jalretro.umeter.scheduler.TestsSchedulerManager;
import com.jalretro.umeter.utils.BootLoader;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.utils.linkConsultingRequest.LinkIspResponseDTO;

/**
 * Settings working as a singleton. Keeps user info and settings done in the settings page.
 */

public class Settings {
    /**
     * Reset to an empty string, not null, by clearSettings, as are login, name and remoteIP.
     */
    private String cookie;
    private StringProperty login = new SimpleStringProperty();
    private StringProperty name = new SimpleStringProperty();
    /**
     * Set to null by clearSettings; the getter hands out this same array.
     */
    private char[] password;

    private BooleanProperty tourDisplayed = new SimpleBooleanProperty();

    private String remoteIP;

    /**
     * Created on demand by getScheduler, so callers of that getter never see null.
     */
    private Scheduler scheduler;
    /**
     * Null until results are stored; Scheduler.needToRun treats null as no previous run.
     */
    private TestResults lastTestResults;

    /**
     * Auto-start at startup
     */
    private BooleanProperty startupEnabled = new SimpleBooleanProperty();

    /**
     * Enabling scheduler
     */
    private BooleanProperty schedulerEnabled = new SimpleBooleanProperty();

    private LongProperty periodicity = new SimpleLongProperty();

    /**
     * ID of the terminal.
     */
    private StringProperty terminalID = new SimpleStringProperty();

    /**
     * Type of connection. Possible values: FIXO_WIFI, FIXO_ROUTER, DADOS_MOVEIS
     */
    private StringProperty conType = new SimpleStringProperty();

    private StringProperty localTermsAndConditions = new SimpleStringProperty();

    private LinkIspResponseDTO autoDetectIspResponse;

    /**
     * Setting that holds the autoDetect response. null if was not populated
     */
    public LinkIspResponseDTO getAutoDetectIspResponse() {
        return autoDetectIspResponse;
    }
    /**
     * Setting that holds the autoDetect response. null if was not populated
     */
    public void setAutoDetectIspResponse(LinkIspResponseDTO autoDetectIspResponse) {
        this.autoDetectIspResponse = autoDetectIspResponse;
    }

    /**
     * startupEnabled is seeded from BootLoader before its listener is attached, so loading the
     * current state does not call BootLoader.handle. Attaching the listener first would call
     * BootLoader.handle(true) whenever startup is already active.
     */
    private Settings() {

        startupEnabled.setValue(BootLoader.isStartupActivated());
        startupEnabled.addListener((observable, oldValue, newValue) -> BootLoader.handle(newValue));

        // Fires only when the value actually changes: false to true stops and then starts the
        // manager, while true to false only stops it. schedulerEnabled starts false and is not
        // loaded here, so nothing starts until a setter turns it on.
        schedulerEnabled.addListener((observable, oldValue, newValue) -> {
            TestsSchedulerManager.stop();
            if(newValue){
                TestsSchedulerManager.start();
            }
        });
    }

    /**
     * The instance is built when SettingsHolder is first initialised, which happens on the first
     * getSingleton call, and JVM class initialisation runs that once even with concurrent callers.
     */
    private static class SettingsHolder {
        public static Settings instance = new Settings();
    }

    public static Settings getSingleton() {
        return SettingsHolder.instance;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getLogin() {
        return login.get();
    }

    public void setLogin(String login) {
        this.login.set(login);
    }

    public String getName() {
        return name.get();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public String getLocalTermsAndConditions() {
        return localTermsAndConditions.get();
    }

    public void setLocalTermsAndConditions(String localTermsAndConditions) {
        this.localTermsAndConditions.set(localTermsAndConditions);
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public boolean isStartupEnabled() {
        return startupEnabled.get();
    }

    public void setStartupEnabled(boolean startupEnabled) {
        this.startupEnabled.set(startupEnabled);
    }

    public boolean isSchedulerEnabled() {
        return schedulerEnabled.get();
    }

    public void setSchedulerEnabled(boolean schedulerEnabled) {
        this.schedulerEnabled.set(schedulerEnabled);
    }

    public long getPeriodicity() {
        return periodicity.get();
    }

    public void setPeriodicity(long periodicity) {
        this.periodicity.set(periodicity);
    }

    public String getTerminalID() {
        return terminalID.get();
    }

    public void setTerminalID(String terminalID) {
        this.terminalID.set(terminalID);
    }

    public String getConnectionType() {
        return conType.get();
    }

    /**
     * Maps the enum onto the stored string; a null argument throws NullPointerException from the
     * switch, and any other constant stores null.
     */
    public void setConnectionTypeObj(ConnectionType rcvConType) {
        switch(rcvConType) {
            case FIXO_WIFI:
                setConnectionType("FIXO_WIFI");
                break;
            case FIXO_ROUTER:
                setConnectionType("FIXO_ROUTER");
                break;
            case DADOS_MOVEIS:
                setConnectionType("DADOS_MOVEIS");
                break;
            default:
                setConnectionType(null);
                break;
        }
    }

    /**
     * Inverse of setConnectionTypeObj: null or any unrecognised string, including one set through
     * setConnectionType, yields null. For example "FIXO_WIFI" gives FIXO_WIFI, but "fixo_wifi"
     * gives null.
     */
    public ConnectionType getConnectionTypeObj() {
        String temp = getConnectionType();
        if(temp == null)
            return null;

        switch(temp) {

            case "FIXO_WIFI":
                return ConnectionType.FIXO_WIFI;
            case "FIXO_ROUTER":
                return ConnectionType.FIXO_ROUTER;
            case "DADOS_MOVEIS":
                return ConnectionType.DADOS_MOVEIS;
            default:
                return null;
        }
    }

    public void setConnectionType(String rcvdConType) {
        conType.set(rcvdConType);
    }

    public TestResults getLastTestResults() {
        return lastTestResults;
    }

    public void setLastTestResults(TestResults lastTestResults) {
        this.lastTestResults = lastTestResults;
    }

    /**
     * After setScheduler(null), the next call returns a new Scheduler with every window disabled.
     */
    public Scheduler getScheduler() {
        if (scheduler == null) {
            scheduler = new Scheduler();
        }
        return scheduler;
    }

    public void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }

    /**
     * Whether the tour has already been displayed to the user.
     *
     * @return true if the tour was displayed
     */
    public boolean isTourDisplayed() {
        return tourDisplayed.getValue();
    }

    public void setTourDisplayed(boolean tourDisplayed) {
        this.tourDisplayed.setValue(tourDisplayed);
    }

    /**
     * Clears only the session fields. The scheduler, last results, terminal ID, connection type
     * and the startup, scheduler and tour flags keep their values, so the constructor's listeners
     * are not triggered.
     */
    public void clearSettings() {
        cookie = "";
        login.set("");
        name.set("");
        password = null;
        remoteIP = "";
    }
}
