/*
 * Drives the main test screen. The new-test button checks terms acceptance and runs a quick
 * connection probe before asking TestsSchedulerManager to start tests. The update methods can be
 * called from any thread and push latency, speed and running-state values onto the JavaFX thread.
 * While tests run, updateTestsRunning turns the same button into a cancel button and disables
 * settings; when they stop, it restores the button and reloads the last stored results from
 * Settings. navigationController must be set through setScreenParent before the settings button is
 * used.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.CallbackActions;
import com.jalretro.umeter.interfaces.ControlledScreen;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.model.TestResults;
import com.jalretro.umeter.scheduler.TestsSchedulerManager;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.OSUtils;
import com.jalretro.umeter.utils.SettingsManager;
import com.jalretro.umeter.utils.TermsConditiionsManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the main "New connection test" page
 *
 */
public class NewConnectionTestController implements ControlledScreen, Initializable {

    private static final Logger LOG = LoggerFactory.getLogger(NewConnectionTestController.class);

    /**
     * The FXML-injected button whose label, action handler and colour style class are swapped by
     * updateTestsRunning, so what it does depends on whether tests are running.
     */
    public Button buttonNewConnectionTest;

    public Label title;

    public Label labelLatency;

    public Label labelDownloadSpeed;

    public Label labelUploadSpeed;

    public ProgressBar progressBar;

    public Button buttonSettings;
    public Label lblTestVersion;

    /**
     * Assigned in setScreenParent and used to switch to the settings screen.
     */
    NavigationController navigationController;

    public void initialize(URL location, ResourceBundle resources) {
        // Runs after FXML injection, so the version label is already available here.
        lblTestVersion.setText(SettingsManager.getAppVersion());
    }

    @Override
    public void setScreenParent(NavigationController navigationController) {
        this.navigationController = navigationController;

    }

    public void handleSettingsButtonAction(ActionEvent actionEvent) {
        navigationController.setScreen("settings");
    }

    /**
     * Asks for confirmation first; only the positive answer opens the portal URL in the default
     * browser, posted to the FX thread, and the negative answer does nothing.
     */
    public void handlePortalButtonAction(ActionEvent actionEvent) {

        DialogUtils.displayDialog("Deseja aceder ao My NET.mede e visualizar o seu histórico",
                "Sim", "Não", true, new CallbackActions() {
                    @Override
                    public void positiveAction() {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                OSUtils.openUrlOnDefaultBrowser(Constants.PORTAL_URL);
                            }
                        });

                    }

                    @Override
                    public void negativeAction() {

                    }
                });
    }


    public void handleNewTestButtonAction(ActionEvent actionEvent) {

        // If terms have NOT been accepted, we should not push manual tests
        if (TermsConditiionsManager.areTermsAccepted(true)) {

            // clearResults only queues the label reset, so the labels show "---" even when the
            // probe below fails and the no-connection dialog is shown instead of starting tests.
            clearResults();

            // netIsAvailable blocks the calling thread for up to its 2-second connect timeout
            // before tests are triggered.
            if(netIsAvailable()){
                TestsSchedulerManager.triggerTests();
            }else {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.displayDialog("Não está ligado à Internet, por favor verifique as ligações","Ok", null, false, null);
                    }
                });
            }
        } else {
            LOG.info("Manual test was cancelled becasuse the latest version of terms and conditions was not accepted");
        }
    }

    /**
     * Attached to the button only by updateTestsRunning while tests run. Stored results are
     * reloaded before stopTests, so the labels return to the last saved values.
     */
    private void handleCancelTestsButtonAction(ActionEvent event) {

        DialogUtils.displayDialog("Tem a certeza que deseja cancelar o teste?",
                "Sim", "Não", true, new CallbackActions() {
                    @Override
                    public void positiveAction() {
                        loadResultsFromSettings();
                        TestsSchedulerManager.stopTests();
                    }

                    @Override
                    public void negativeAction() {
                    }
                });
    }

    /**
     * Each update method posts its label change to the FX thread, so worker threads can call it
     * directly; latency is shown as the raw number followed by " ms".
     */
    public void updateLatencyResult(final Number newValue) {

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                labelLatency.setText(String.valueOf(newValue) + " ms");
            }
        });

    }

    public void updateDownloadResult(final Number newValue) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // longValue drops any fractional part before the value is formatted.
                labelDownloadSpeed.setText(formatSpeed(newValue.longValue()));
            }
        });

    }

    public void updateUploadResult(final Number newValue) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                labelUploadSpeed.setText(formatSpeed(newValue.longValue()));
            }
        });

    }

    /**
     * When true: the bar becomes indeterminate (-1) except on Linux, the button reads "Cancelar
     * teste" with the cancel handler and red style, and settings is disabled. When false: the bar
     * is full, the "Novo teste" handler and green style return, settings is enabled and stored
     * results are reloaded. A null value fails on unboxing.
     */
    public void updateTestsRunning(final Boolean newValue) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (newValue) {
                    // indeterminate progress is not used on Linux
                    if (OSUtils.currentOs != OSUtils.OSType.LINUX) {
                        progressBar.setProgress(-1f);
                    }
                    buttonNewConnectionTest.setText("Cancelar teste");
                    buttonNewConnectionTest.setOnAction(new EventHandler<ActionEvent>() {

                        @Override
                        public void handle(ActionEvent event) {
                            handleCancelTestsButtonAction(event);

                        }
                    });

                    // The opposite colour class is removed before the new one is added, so the
                    // button does not carry both styles.
                    buttonNewConnectionTest.getStyleClass().remove("green-button");
                    buttonNewConnectionTest.getStyleClass().add("red-button");
                    buttonSettings.setDisable(true); // prevent schedule configuration while test is running
                } else {
                    progressBar.setProgress(1f);
                    buttonNewConnectionTest.setText("Novo teste");
                    buttonNewConnectionTest.setOnAction(new EventHandler<ActionEvent>() {

                        @Override
                        public void handle(ActionEvent event) {
                            handleNewTestButtonAction(event);

                        }
                    });
                    buttonNewConnectionTest.getStyleClass().remove("red-button");
                    buttonNewConnectionTest.getStyleClass().add("green-button");
                    buttonSettings.setDisable(false); // allow schedule configuration again

                    // reload results
                    loadResultsFromSettings();

                }
            }
        });

    }

    private void clearResults() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                labelLatency.setText("---");
                labelDownloadSpeed.setText("---");
                labelUploadSpeed.setText("---");
            }
        });
    }

    /**
     * Null results clear all three labels. Otherwise each non-null value goes through its update
     * method, and a null value leaves that label's current text as it was.
     */
    private void loadResultsFromSettings() {
        TestResults results = Settings.getSingleton().getLastTestResults();

        if (results == null) {
            clearResults();
            return;
        }

        if (results.getLatencyResult() != null) {
            updateLatencyResult(results.getLatencyResult());
        }

        if (results.getDownloadSpeedResult() != null) {
            updateDownloadResult(results.getDownloadSpeedResult());
        }

        if (results.getUploadSpeedResult() != null) {
            updateUploadResult(results.getUploadSpeedResult());
        }

    }

    /**
     * The raw value is treated as the Kbps tier and divided by 1000 for each tier up, shown with
     * two decimals in the default locale. The comparisons are strict, so 1000 gives m=1, which is
     * not above 1, and falls through to "1000.00 Kbps"; 2500 gives m=2.5 and "2.50 Mbps". A value
     * of 1 or less matches no tier and returns null.
     */
    private static String formatSpeed(long speed) {
        String hrSize = null;

        double k = speed;
        double m = speed / 1000.0f;
        double g = speed / 1000.0f / 1000.0f;
        double t = speed / 1000.0f / 1000.0f / 1000.0f;

        DecimalFormat dec = new DecimalFormat("0.00");

        if (t > 1) {
            hrSize = dec.format(t).concat(" Tbps");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" Gbps");
        } else if (m > 1) {
            hrSize = dec.format(m).concat(" Mbps");
        } else if (k > 1) {
            hrSize = dec.format(k).concat(" Kbps");
        }
        return hrSize;
    }

    /**
     * Shows the stored login in the title label, posted to the FX thread.
     */
    public void updateUsername() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                title.setText(Settings.getSingleton().getLogin());
            }
        });

    }

    /**
     * Opens and then closes an HTTP connection to SERVER_ADDR with a 2-second connect timeout. Any
     * IOException is logged at debug level and reported as false, while a malformed address is
     * rethrown unchecked rather than treated as offline.
     */
    public static boolean netIsAvailable() {
        try {
            final URL url = new URL(Constants.SERVER_ADDR);
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(2000);
            conn.connect();
            conn.disconnect();
            return true;
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            LOG.debug("No Internet connection found", e);
            return false;
        }
    }

}
