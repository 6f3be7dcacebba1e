/*
 * Quartz job that runs one battery of network KPI tests in order (latency, download/upload, then
 * web page access time) and uploads the combined results. After a successful upload it saves the
 * results in Settings. Run state lives in static fields shared with the UI: the running property,
 * whose listener loads or clears the connection test screen, and the ERROR, USER_CANCEL and
 * background flags that the listener reads. interrupt() clears running and stops the current
 * runnable, and the job thread checks this flag before and during each test. A token built before
 * the tests is compared with one rebuilt after each test, and any difference aborts the run
 * without uploading.
 */
package com.jalretro.umeter.scheduler;

import com.google.gson.Gson;
import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.CallbackActions;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.model.TestResults;
import com.jalretro.umeter.network.auth.AuthenticationCallbacks;
import com.jalretro.umeter.network.auth.AuthenticationUtils;
import com.jalretro.umeter.network.kpis.DownloadUploadTestRunnable;
import com.jalretro.umeter.network.kpis.LatencyTestRunnable;
import com.jalretro.umeter.network.kpis.TestRunnable;
import com.jalretro.umeter.network.kpis.WebpageAccessTimeTestRunnable;
import com.jalretro.umeter.token.TokenHelper;
import com.jalretro.umeter.utils.ConfigUtils;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.GoogleAnalyticsIntegration;
import com.jalretro.umeter.utils.OSUtils;
import com.jalretro.umeter.utils.SettingsManager;
import com.jalretro.umeter.utils.TermsConditiionsManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.quartz.InterruptableJob;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.kpi.KPIManager;
import pt.vellavia.api.kpi.KPIResultsUploadRequest;
import pt.vellavia.api.kpi.KPIResultsUploadResponse;
import pt.vellavia.api.kpi.PreconditionFailedException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.api.network.NetworkDTO;
import pt.vellavia.model.config.AgentType;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.Token;
import pt.vellavia.model.kpi.DownloadUploadResult;
import pt.vellavia.model.kpi.LatencyResult;
import pt.vellavia.model.kpi.WebPageAccessResult;

@SuppressWarnings("WeakerAccess")
public final class TestsJob implements InterruptableJob, AuthenticationCallbacks {

    /** Key on the {@link JobDataMap} that signals if the test job was fired on the background. */
    public static final String BACKGROUND_KEY = "background-key";
    private static final Logger logger = LoggerFactory.getLogger(TestsJob.class);

    /**
     * The test in progress; interrupt() and the token failure path read it under the running lock
     * so they can stop it.
     */
    private static TestRunnable currentKPIRunnable;
    /**
     * Replaced at the start of each executed run and saved into Settings only after a successful
     * upload.
     */
    public static TestResults results;

    /**
     * Serves both as the observable run flag and as the lock that guards currentKPIRunnable.
     */
    public final static BooleanProperty running = new SimpleBooleanProperty(false);
    /**
     * Set on each failure path so that the listener clears the results screen instead of loading
     * it.
     */
    private static boolean ERROR = false;
    public static boolean background = false;
    /**
     * Reset to false at the start of each run; while true, the listener neither loads nor clears
     * results.
     */
    public static boolean USER_CANCEL = false;

    static {
        // Fires on every change to running. When a run ends in the foreground with no cancel or
        // error, loadResults is called directly on the changing thread. Whenever ERROR is set,
        // including at the moment running turns true before the reset below, clearResults is
        // queued on the FX thread.
        running.addListener((observable, oldValue, newValue) -> {
            ConnectionTestController controller = (ConnectionTestController)
                    NavigationController.getSingleton().getController("connectionTest");

            if(!newValue && !background && !USER_CANCEL && !ERROR){
                controller.loadResults();
            }else if(ERROR){
                Platform.runLater(() -> controller.clearResults());
            }
        });

    }

    @Override
    public void execute(final JobExecutionContext context) {
        JobDataMap data = context.getJobDetail().getJobDataMap();
        background = data.getBoolean(BACKGROUND_KEY);

        // A background run does nothing when the scheduler says no run is due; a foreground run
        // always goes ahead.
        if (background) {
            if (!Settings.getSingleton().getScheduler().needToRun()) {
                return;
            }
        }

        // Clearing the previous runnable under the lock stops interrupt() from stopping a test
        // left over from an earlier run.
        synchronized (running) {
            currentKPIRunnable = null;
            running.set(true);
        }

        results = new TestResults(background);
        logger.debug("A preparar para iniciar testes");
        USER_CANCEL = false;
        ERROR = false;

        try {
            if (TermsConditiionsManager.areTermsAccepted(false)) {
                executeTests();
            } else {
                logger.info("Tests were cancelled because latest version of terms and conditions is not accepted");
                ERROR = true;
            }
        } finally {
            logger.debug("Pronto a iniciar testes.");
            // Running goes back to false on every exit, and that change is what triggers the
            // listener.
            running.set(false);
        }
    }

    private boolean validResult(DownloadUploadResult result, WebPageAccessResult webResult) {

        logger.info("Mains KPIs of the test: " + result.getAvgDownloadSpeed() + " "
                + result.getAvgUploadSpeed() + " " + webResult.getAvgAccessTime());

        // All three values must be strictly positive, and latency is not checked. For example,
        // download 12.5, upload 0 and access time 300 fail because upload is 0.
        return result.getAvgDownloadSpeed() > 0 && result.getAvgUploadSpeed() > 0 && webResult.getAvgAccessTime() > 0;
    }

    private Boolean isTestServerAvailable(){
		boolean isAvailabe;
		try {
			// Any exception counts as unavailable, so a failed check aborts the run just as a
			// negative answer does.
			isAvailabe = KPIManager.isServiceAvailable(Constants.SERVER_ADDR, null);
		}catch (Exception ex) {
			logger.error("Marking server as unavailable - could not check icinga status", ex);
			isAvailabe = false;
		}
		return isAvailabe;
	}

    private void executeTests() {
        if (Settings.getSingleton().getConnectionTypeObj() == null) {
            logger.error("Network or connection not configured. Test will not run");
            ERROR = true;
            return;
        }

        results.setLastTestStartTimestamp(System.currentTimeMillis());
        Token token;
        try {
            // This token is the reference for detecting connection changes after each test, and it
            // is the one the upload request carries.
            token = TokenHelper.generateToken(logger, true, true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Reported only while the run is still active; after interrupt() the method just
            // returns.
            if (running.get()) {
                ERROR = true;
                synchronized (running) {
                    if (currentKPIRunnable != null) {
                        currentKPIRunnable.stopTest(true);
                    }
                }
                displayDialog("Erro na comunicação com o servidor.", "Ok", null, null);
            }

            return;
        }

        boolean pushToServer = true;
        List<TestRunnable> runnableList = new ArrayList<>(3);

        NetworkDTO network = ConnectionTestController.getNetwork();

        if (network == null || network.getConnections().size() == 0) {
            logger.error("Network or connection not configured. Test will not run");
            ERROR = true;
            return;
        }

        // The download speed text is split on a space into value and unit. For example, "100 Mbps"
        // gives "100" and "Mbps", which formatSpeed turns into the float passed to the
        // download/upload test.
        String[] speed = network.getDownloadSpeed().split(" ");

        float downloadSpeed = ConnectionTestController.formatSpeed(speed[0], speed[1]);
        // Only the first connection's type is used.
        ConnectionType connectionType = network.getConnections().get(0).getConnectionType();

        // Indexes 0 to 2 fix the run order, and the casts after the loop depend on them.
        runnableList.add(0, new LatencyTestRunnable(TestServerChooser.assignedTestServer));
        runnableList.add(1, new DownloadUploadTestRunnable(
                TestServerChooser.assignedTestServer, downloadSpeed,	connectionType));

        runnableList.add(2, new WebpageAccessTimeTestRunnable());

        for(TestRunnable testRunnable: runnableList) {
            logger.debug("Starting tests");

            // Before each test the run aborts if interrupt() cleared running, or if the server
            // availability check fails, with a dialog shown in the foreground. The check runs
            // while holding the lock, so interrupt() waits for it.
            synchronized (running) {
                if(!running.get()) {
                    testRunnable.stopTest(true);
                    ERROR = true;
                    return;
                }

                if(!isTestServerAvailable()) {
                    GoogleAnalyticsIntegration.sendEvent("Test_Server", "Teste_Server_Nao_Disponivel", "Teste_Server_Nao_Disponivel");
                    displayDialog("Servidor de testes sobrecarregado.", "OK", null, null);
                    ERROR = true;
                    return;
                }



                synchronized (running) {
                    currentKPIRunnable = testRunnable;
                }

                // Each test runs on its own thread while this thread waits on the runnable's
                // monitor.
                new Thread(testRunnable).start();
            }

            try {
                synchronized(testRunnable) {
                    int count = 0;
                    // Waits for at most four 30-second periods, about two minutes, and wakes early
                    // when the runnable is notified. After each wake, a cleared running flag stops
                    // the test. A test still unfinished after the fourth wait is not stopped here,
                    // and the loop moves on.
                    while(!testRunnable.isStopped() && count < 4) {
                        count++;
                        testRunnable.wait(30000);
                        if(!running.get()){
                            testRunnable.stopTest(true);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // If this thread is interrupted, the current test is stopped and the remaining
                // tests and the upload are skipped.
                logger.error(null, e);
                pushToServer = false;
                if(!testRunnable.isStopped()){
                        testRunnable.stopTest(true);
                }

                break;
            }

            Token tmpToken;
            try {
                // Rebuilt after every test with a different first argument; if it differs from the
                // original token, the connection changed during the run.
                tmpToken = TokenHelper.generateToken(logger, false, true);
            } catch (Exception e) {
                logger.error("Exception while trying to build the token after test {}, error: {}",
                        currentKPIRunnable.getClass(), e.getMessage(), e);
                pushToServer = false;
                break;
            }

            logger.debug("Newly Built Token: {}, old Token: {}", tmpToken, token);
            if(token != null && !token.equals(tmpToken)) {
                logger.debug("Connection changed, stopping current batch of tests...");
                pushToServer = false;
                displayDialog("Detectadas alterações na ligação à internet. " +
                        "Por favor inicie um novo teste", "OK", null, null);
                break;
            }
        }

        // Catches an interrupt during the last test, which the loop does not check for once its
        // wait ends.
        if (!running.get()) {
            ERROR = true;
            return;
        }

        if(!pushToServer) {
            displayDialog("Connexão perdida. Tente mais tarde.", "Ok", null, null);
            ERROR = true;
            return;
        }

        logger.debug("Currently finishing publishing the progress");

        DownloadUploadTestRunnable downloadUploadTest = (DownloadUploadTestRunnable) runnableList.get(1);
        WebpageAccessTimeTestRunnable webpageAccessTimeTest = (WebpageAccessTimeTestRunnable) runnableList.get(2);
        LatencyTestRunnable latencyTest = (LatencyTestRunnable) runnableList.get(0);

        // All three results share one timestamp so they form a single batch.
        long timestamp = System.currentTimeMillis();

        LatencyResult latencyResult = new LatencyResult(timestamp, latencyTest.getAverageLatency().floatValue(),
                latencyTest.getJitter().floatValue(), latencyTest.getPacketLoss().floatValue());
        WebPageAccessResult webpageAccessResult = new WebPageAccessResult(timestamp, webpageAccessTimeTest.getAccessTime());
        DownloadUploadResult downloadUploadResult = new DownloadUploadResult(timestamp,
                downloadUploadTest.getDownloadSpeed(), downloadUploadTest.getUploadSpeed());
        if (!validResult(downloadUploadResult, webpageAccessResult)) {
            logger.error("Error on stream results: DownloadSpeed: " + downloadUploadResult.getAvgDownloadSpeed()
                    + " | UploadSpeed: " + downloadUploadResult.getAvgUploadSpeed());

            displayDialog("Erro ao efetuar bateria de testes - Um dos testes não foi terminado com sucesso.", "Ok", null,null);

            ERROR = true;
            return;
        }

        // Carries the token built before the tests, not the ones rebuilt after each test.
        KPIResultsUploadRequest kpiURequest = new KPIResultsUploadRequest(token);

        kpiURequest.setAgentVersion(SettingsManager.getAppVersion());
        kpiURequest.addResult(latencyResult);
        kpiURequest.addResult(webpageAccessResult);
        kpiURequest.addResult(downloadUploadResult);
        kpiURequest.setAgentType(AgentType.DESKTOP);

        kpiURequest.setOperatingSystem(OSUtils.currentOs.name());
        kpiURequest.setOsVersion(OSUtils.osVersion);
        kpiURequest.setOsArchitecture(OSUtils.osArchitecture);
        kpiURequest.setIpAddress(Settings.getSingleton().getRemoteIP());

        KPIResultsUploadResponse kpiUResponse = null;

        results.setRemoteIP(Settings.getSingleton().getRemoteIP());

        try {
            // On UnauthorizedException, this re-authenticates and retries once. If the retry
            // fails, a foreground run goes to the authentication screen. A precondition failure
            // opens the privacy policy screen even for background runs. An OperationException
            // leaves the response null and marks the run failed, with a dialog in the foreground.
            kpiUResponse = KPIManager.uploadTestResults(Constants.SERVER_ADDR, Settings.getSingleton().getCookie(), kpiURequest);
        } catch (UnauthorizedException e) {
            kpiUResponse = null;
            String username = Settings.getSingleton().getLogin();
            char[] password = Settings.getSingleton().getPassword();
        	AuthenticationUtils.authenticateSync(username, password);
        		try {
        			kpiUResponse = KPIManager.uploadTestResults(Constants.SERVER_ADDR, Settings.getSingleton().getCookie(), kpiURequest);
        		}catch(UnauthorizedException | OperationException | RuntimeException ex2) {
        			logger.error("Upload failed after re-authentication", ex2);
        			if (background) {
                        return;
                    }
                    NavigationController.getSingleton().setScreen("authentication");
                    return;
        		} catch (PreconditionFailedException e1) {
        			logger.error("User must accept the privacy policy");
        			NavigationController.getSingleton().setScreen("privacyPolicy");
        			return;
				}
        } catch (OperationException e) {
            logger.error(e.getMessage(), e);
            kpiUResponse = null;
            ERROR = true;
            displayDialog("Erro a enviar resultados para o servidor", "OK", null, null);
        }catch (PreconditionFailedException e) {
        	logger.error("User must accept the privacy policy");
        	NavigationController.getSingleton().setScreen("privacyPolicy");
        	return;
		}

        // A null response skips saving, so results and settings stay as they were.
        if(kpiUResponse != null) {
            if(kpiUResponse.isSuccess()) {

                Gson gson = new Gson();
                logger.info("Test results were uploaded successfully: '{}'", gson.toJson(kpiURequest));
                logger.debug("Resultados enviados com sucesso.");
                // The stored last-test time is the server's result timestamp plus 1000 ms, so a
                // server time T becomes T + 1000.
                results.setLastTestTimestamp(kpiUResponse.getResultTimestmap() + 1000);
                Settings.getSingleton().setLastTestResults(results);
                // The settings file is written on the FX thread after the results are stored in
                // Settings.
                Platform.runLater(() -> {
                    Path p = ConfigUtils.getConfigurationPath();
                    SettingsManager.writeSettings(Settings.getSingleton(), p);
                });
            } else {
                logger.error("Error while uploading test results!");
                // Calls DialogUtils directly rather than displayDialog, so this dialog also
                // appears for background runs, and ERROR is not set on this path.
                Platform.runLater(() -> DialogUtils.displayDialog("Erro a enviar resultados para o servidor",
                        "OK", null, true, null));
            }
        }
    }

	@Override
    public void interrupt() {
        // Cleared before taking the lock, so the job thread sees it at its next check even while
        // this call waits for the lock.
        running.set(false);
        synchronized (running) {
            if(currentKPIRunnable != null){
                currentKPIRunnable.stopTest(true);
            }
        }
    }

    @Override
    public void authenticationSuccess() {
    }

    @Override
    public void authenticationFailure() {
        NavigationController.getSingleton().setScreen("authentication");
    }

    @Override
    public void reload() {
        // Clears the connection test results on the FX thread.
        ConnectionTestController controller = (ConnectionTestController)
                NavigationController.getSingleton().getController("connectionTest");
        Platform.runLater(() -> controller.clearResults());
    }

    @Override
    public void authenticationPrivacyFailed() {
    	NavigationController.getSingleton().setScreen("privacyPolicy");
    }

    private void displayDialog(String dialogMessage, String positiveButtonTitle, String negativeButtonTittle, CallbackActions callbacks) {
        // Background runs never show these dialogs; for other runs the dialog is queued on the FX
        // thread.
        if(background) {
            return;
        }

        Platform.runLater(() -> DialogUtils.displayDialog(dialogMessage, positiveButtonTitle,
                negativeButtonTittle, false, callbacks));
    }

}
