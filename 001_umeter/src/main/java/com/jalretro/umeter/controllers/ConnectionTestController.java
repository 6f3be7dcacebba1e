/*
 * Drives the connection-test screen: it shows the selected network's details, starts or cancels a
 * test run, and draws the progress and results that the test code pushes in. The selected network
 * sits in a static field. setNetwork stores it, then posts either a full initialize or a
 * loadConnection to this screen and the results screen, and refreshes the edit screen. The start
 * button runs handleButtonTestAction, then setTestConditions, which opens a confirmation dialog or
 * calls startTest; startTest checks that the server is reachable and asks the scheduler to trigger
 * the tests. The update methods take progress or result numbers, drop them once
 * TestsJob.USER_CANCEL is set, and post label and ring changes through Platform.runLater.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.controllers.menu.NavigationDialog.RegisterConnection.RegistrationRequest;
import com.jalretro.umeter.controllers.menu.TestConfirmationController;
import com.jalretro.umeter.controllers.navigation.DialogController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.controllers.progress.DownloadProgress;
import com.jalretro.umeter.controllers.progress.JitterProgress;
import com.jalretro.umeter.controllers.progress.LatencyProgress;
import com.jalretro.umeter.controllers.progress.PacketLossProgress;
import com.jalretro.umeter.controllers.progress.UploadProgress;
import com.jalretro.umeter.controllers.progress.WebloadProgress;
import com.jalretro.umeter.controllers.progress.layout.RingProgressIndicator;
import com.jalretro.umeter.interfaces.CallbackActions;
import com.jalretro.umeter.interfaces.ControlledScreen;
import com.jalretro.umeter.interfaces.DialogControlled;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.scheduler.TestsJob;
import com.jalretro.umeter.scheduler.TestsSchedulerManager;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.GoogleAnalyticsIntegration;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.network.NetworkDTO;

public class ConnectionTestController implements ControlledScreen, DialogControlled, Initializable {

    private static final Logger LOG = LoggerFactory.getLogger(ConnectionTestController.class);
    /**
     * Static flag shared by every instance: startTest sets it to false and loadResults sets it to
     * true.
     */
    public static Boolean showResults = false;

    @FXML
    Button btnEdit;
    @FXML
    Label lblEdit;

    @FXML
    Label lblNetwork;
    @FXML
    Label lblAccess;
    @FXML
    Label lblDownload;
    @FXML
    Label lblIsp;
    @FXML
    Label lblDevice;
    @FXML
    Label lblMunicipality;
    /**
     * Declared as Buttons despite the lbl prefix; loadConnection gives each title a hand cursor,
     * and the handle*Click methods open a dialog by name.
     */
    @FXML
    Button lblDownloadTitle;
    @FXML
    Button lblUploadTitle;
    @FXML
    Button lblWebPageAccessTitle;
    @FXML
    Button lblLatencyTitle;
    @FXML
    Button lblJitterTitle;
    @FXML
    Label labelDownloadSpeed;
    @FXML
    Label labelDownloadSpeedUnits;
    @FXML
    Label labelUploadSpeed;
    @FXML
    Label labelUploadSpeedUnits;
    @FXML
    Label labelWebPageAccess;
    @FXML
    Label labelWebPageAccessUnits;
    @FXML
    Label labelLatency;
    @FXML
    Label labelLatencyUnits;
    @FXML
    Label labelJitter;
    @FXML
    Label labelJitterUnits;
    @FXML
    Label labelPacketLoss;
    @FXML
    Button lblPacketLossTitle;
    @FXML
    StackPane downloadPane;
    @FXML
    StackPane uploadPane;
    @FXML
    StackPane webloadPane;
    @FXML
    StackPane latencyPane;
    @FXML
    StackPane jitterPane;
    @FXML
    StackPane packetLossPane;
    @FXML
    Button buttonTestAction;
    @FXML
    ImageView imNetworkType;

    /**
     * Each initialize call creates these rings afresh, each bound to its progress singleton; only
     * loadConnection places the current ones into their panes.
     */
    RingProgressIndicator downloadIndicator;
    RingProgressIndicator uploadIndicator;
    RingProgressIndicator webloadIndicator;
    RingProgressIndicator latencyIndicator;
    RingProgressIndicator jitterIndicator;
    RingProgressIndicator packetLossIndicator;

    NavigationController navigationController;
    /**
     * Shared by the static helpers and every instance; only setNetwork assigns it.
     */
    private static NetworkDTO network;

    public static NetworkDTO getNetwork() {
        return network;
    }

    /**
     * The two test controllers are looked up by name and cast, so both screens must already be
     * registered with the navigation singleton. With initialize true, both screens are fully
     * reinitialized; with false, only their connection labels are reloaded, and only when the
     * network and its connection list are non-null.
     */
    public static void setNetwork(NetworkDTO p_network, Boolean initialize) {
        network = p_network;
        ConnectionTestController connectionTestController = (ConnectionTestController) NavigationController.getSingleton().getController("connectionTest");
        ConnectionTestResultsController connectionTestResultsController = (ConnectionTestResultsController) NavigationController.getSingleton().getController("connectionTestResults");

        // The edit-screen refresh and the registration request below run in every case, including
        // a null network with initialize false.
        if (initialize) {
            Platform.runLater(() -> {
                connectionTestController.initialize(null, null);
            });
            Platform.runLater(() -> {
                connectionTestResultsController.initialize(null, null);
            });
        } else if (network != null && network.getConnections() != null) {
            Platform.runLater(() -> {
                connectionTestController.loadConnection();
            });

            Platform.runLater(() -> {
                connectionTestResultsController.loadConnection();
            });
        }

        EditConnectionController editConnectionController = (EditConnectionController) NavigationController.getSingleton().getController("editConnection");
        Platform.runLater(() -> {
            editConnectionController.load();
        });

        // Runs at once on the calling thread, so it can run before the runnables posted above have
        // run.
        RegistrationRequest.getSingleton().getRequest(network);
    }

    /**
     * The one-argument form always asks for a full reinitialization.
     */
    public static void setNetwork(NetworkDTO p_network) {
        setNetwork(p_network, true);
    }

    /**
     * The FXML loader calls this, and setNetwork and clearResults call it again with nulls; both
     * arguments are ignored. The edit controls and the button text are reset only when no test is
     * running, so a running test keeps its cancel state.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        if(!TestsJob.running.getValue()) {
            btnEdit.setDisable(false);
            lblEdit.setDisable(false);
            buttonTestAction.setText("INICIAR TESTE");
        }

        downloadIndicator = new RingProgressIndicator(DownloadProgress.getSingleton());
        uploadIndicator = new RingProgressIndicator(UploadProgress.getSingleton());
        webloadIndicator = new RingProgressIndicator(WebloadProgress.getSingleton());
        latencyIndicator = new RingProgressIndicator(LatencyProgress.getSingleton());
        jitterIndicator = new RingProgressIndicator(JitterProgress.getSingleton());
        packetLossIndicator = new RingProgressIndicator(PacketLossProgress.getSingleton());

        if (network == null) {
            lblNetwork.setText("");
            lblAccess.setText("");
            lblIsp.setText("----");
            lblDevice.setText("");
            lblDownload.setText("");
            lblMunicipality.setText("----");
        } else {
            // Returns after the rings are created but before loadConnection places them, so labels
            // and panes keep whatever they showed before.
            if (getNetwork().getConnections() == null) {
                return;
            } else
                loadConnection();
        }
    }

    /**
     * Requires a non-null network with at least one connection: only the first entry is read, and
     * get(0) on an empty list throws IndexOutOfBoundsException.
     */
    public void loadConnection() {
        lblNetwork.setText(network.getName());
        String conn_type_name = connectionTypeName();
        // The suffix is added only for the two fixed types when ISP auto-detection reports
        // "non-residential", for example "Fixo (Router)" becomes "Fixo (Router)         Não
        // residencial". This matches the literal strings returned by connectionTypeName, so
        // renaming those labels silently disables it.
        if (Settings.getSingleton().getAutoDetectIspResponse().getConnectionType() != null)
            if (Settings.getSingleton().getAutoDetectIspResponse().getConnectionType().equals("non-residential") && (conn_type_name.equals("Fixo (Router)") || conn_type_name.equals("Fixo (Wi-Fi)")))
                conn_type_name = conn_type_name.concat("         Não residencial");
        lblAccess.setText(conn_type_name);
        lblAccess.setWrapText(true);
        if (network.getIsp() != null)
            lblIsp.setText(network.getIsp().getName());
        else
            lblIsp.setText("----");
        lblDevice.setText(network.getConnections().get(0).getName());
        lblDownload.setText(network.getDownloadSpeed());
        if (network.getMunicipality() != null)
            lblMunicipality.setText(network.getMunicipality().getName());
        else
            lblMunicipality.setText("----");
        // Each pane is cleared first so that repeated calls leave exactly one ring in it; JavaFX
        // rejects adding a node that is already in the same children list.
        downloadPane.getChildren().clear();
        downloadPane.getChildren().add(downloadIndicator);
        uploadPane.getChildren().clear();
        uploadPane.getChildren().add(uploadIndicator);
        webloadPane.getChildren().clear();
        webloadPane.getChildren().add(webloadIndicator);
        latencyPane.getChildren().clear();
        latencyPane.getChildren().add(latencyIndicator);
        jitterPane.getChildren().clear();
        jitterPane.getChildren().add(jitterIndicator);
        packetLossPane.getChildren().clear();
        packetLossPane.getChildren().add(packetLossIndicator);

        lblDownloadTitle.setCursor(Cursor.HAND);
        lblUploadTitle.setCursor(Cursor.HAND);
        lblLatencyTitle.setCursor(Cursor.HAND);
        lblJitterTitle.setCursor(Cursor.HAND);
        lblPacketLossTitle.setCursor(Cursor.HAND);
        lblWebPageAccessTitle.setCursor(Cursor.HAND);

        // A switch on a null enum throws NullPointerException; a type outside these four cases
        // leaves the previous image in place.
        switch (getNetwork().getNetType()) {
            case DEFAULT:
                imNetworkType.setImage(new Image("/images/refactor/service-default@1x.png"));
                break;
            case HOME:
                imNetworkType.setImage(new Image("/images/refactor/service-home.png"));
                break;
            case WORK:
                imNetworkType.setImage(new Image("/images/refactor/service-work.png"));
                break;
            case HOME2:
                imNetworkType.setImage(new Image("/images/refactor/service-home2.png"));
                break;
        }
    }

    /**
     * Static, and reads the static network, so it needs a network with at least one connection. A
     * null type gives "----", and any type not listed falls back to "Dados Móveis".
     */
    public static String connectionTypeName() {
        if (network.getConnections().get(0).getConnectionType() == null)
            return "----";
        switch (network.getConnections().get(0).getConnectionType()) {
            case DADOS_MOVEIS:
                return "Dados Móveis";
            case FIXO_ROUTER:
                return "Fixo (Router)";
            case FIXO_WIFI:
                return "Fixo (Wi-Fi)";
            case CABLE:
                return "Cabo";
            case OPTICAL_FIBER:
                return "Fibra Óptica";
            case DSL:
                return "DSL";
            case SATTELITE:
                return "Satélite";
            default:
                return "Dados Móveis";
        }
    }

    @Override
    public void setScreenParent(NavigationController screenParent) {
        navigationController = screenParent;
    }

    /**
     * Sends the analytics event before switching to the edit screen.
     */
    public void handleEditButtonAction(ActionEvent actionEvent) {
        GoogleAnalyticsIntegration.sendEvent("Pagina_de_Teste", "Editar_Ligacao", "Editar_Ligacao");
        navigationController.setScreen("editConnection");
    }

    /**
     * Only router and Wi-Fi have their own dialog; every other type, and a connection with no type,
     * uses the mobile one.
     */
    private void selectConfirmationDialog() {
        DialogController dialogController = DialogController.getSingleton();

        if (getNetwork().getConnections().get(0).getConnectionType() == null) {
            dialogController.setDialog("testConfirmationMobile");
            return;
        }
        switch (getNetwork().getConnections().get(0).getConnectionType()) {
            case FIXO_ROUTER:
                dialogController.setDialog("testConfirmationRouter");
                break;
            case FIXO_WIFI:
                dialogController.setDialog("testConfirmationWifi");
                break;
            default:
                dialogController.setDialog("testConfirmationMobile");
                break;
        }
    }

    /**
     * The cancel flag is set before the scheduler is stopped, so any update call that arrives
     * after this point returns without touching the screen. It sets button and label state
     * directly, so it must run on the JavaFX thread, as it does from the button handler and the
     * dialog callback.
     */
    private void cancelOnGoingTest() {
        TestsJob.USER_CANCEL = true;
        TestsSchedulerManager.stopTests();
        // Queued behind the label updates already posted before the flag was set.
        Platform.runLater(this::clearResults);
        buttonTestAction.setText("INICIAR TESTE");
        btnEdit.setDisable(false);
        lblEdit.setDisable(false);
    }

    private void setTestConditions() {

        // CONFIRMATION_DIALOG_TIME is one hour. If more than an hour has passed since the last
        // confirmation, the user is asked again first; otherwise the test starts at once.
        if (Calendar.getInstance().getTimeInMillis() - TestConfirmationController.getLastTimeChecked() > Constants.CONFIRMATION_DIALOG_TIME)
            selectConfirmationDialog();
        else
            startTest();
    }

    /**
     * Three cases. When idle, a test is started and analytics is sent only for a real click, not
     * when the method is called with null. When a test runs in the background, it is cancelled and
     * restarted without asking. When a test runs in the foreground, the user is asked first.
     */
    public void handleButtonTestAction(ActionEvent actionEvent) {

        if (!TestsJob.running.get()) {
            setTestConditions();
            if (actionEvent != null)
                GoogleAnalyticsIntegration.sendEvent("Teste_Internet", "Correr_Teste", "Correr_Teste");
        } else if (TestsJob.background) {
            cancelOnGoingTest();
            setTestConditions();
        } else {
            DialogUtils.displayDialog("Tem a certeza que deseja cancelar o teste?", "Sim", "Não", true, new CallbackActions() {
                @Override
                public void positiveAction() {
                    GoogleAnalyticsIntegration.sendEvent("Teste_Internet", "Cancelar_Teste", "Cancelar_Teste");
                    cancelOnGoingTest();
                }

                @Override
                public void negativeAction() {
                    //do nothing
                }
            });
        }


    }

    /**
     * Clears the screen first so the rings and labels start from zero. netIsAvailable blocks the
     * calling thread for up to its two-second connect timeout. triggerTests is posted, so the
     * button and edit-control changes are applied before the tests start. When the server can't be
     * reached, only the dialog is shown and the button keeps its start state.
     */
    public void startTest() {
        clearResults();

        if (netIsAvailable()) {
            buttonTestAction.setText("CANCELAR");
            btnEdit.setDisable(true);
            lblEdit.setDisable(true);
            showResults = false;

            Platform.runLater(() -> {
                TestsSchedulerManager.triggerTests();
            });
        } else {
            Platform.runLater(() -> DialogUtils.displayDialog("Não está ligado à Internet, por favor verifique as ligações", "Ok", null, false, null));
        }
    }

    /**
     * Calls initialize first, which recreates the rings and reloads the connection labels, and
     * then zeroes the new rings. The jitter and packet-loss unit labels are not reset here.
     */
    public void clearResults() {
        initialize(null, null);

        downloadIndicator.setProgress(0);
        uploadIndicator.setProgress(0);
        webloadIndicator.setProgress(0);
        latencyIndicator.setProgress(0);
        jitterIndicator.setProgress(0);
        packetLossIndicator.setProgress(0);

        // Zeros use a comma as decimal separator, matching the comma that the update methods put
        // in place of the dot.
        labelDownloadSpeed.setText("0,0");
        labelUploadSpeed.setText("0,0");
        labelWebPageAccess.setText("0,0");
        labelLatency.setText("0");
        labelJitter.setText("0");
        labelPacketLoss.setText("0,0");

        labelDownloadSpeedUnits.setText("Mbps");
        labelUploadSpeedUnits.setText("Mbps");
        labelWebPageAccessUnits.setText("seg.");
        labelLatencyUnits.setText("ms");
    }

    /**
     * The results screen is loaded from FXML and shown before this screen is cleared; the clear is
     * posted, so it runs after the screen switch.
     */
    public void loadResults() {
        showResults = true;
        navigationController.loadScreen("connectionTestResults", "/views/connectionTestResults.fxml");
        navigationController.setScreen("connectionTestResults");

        Platform.runLater(() -> {
            clearResults();
        });
    }

    /**
     * Delegates straight to the dialog singleton by name.
     */
    @Override
    public void loadDialog(String dialog) {
        DialogController dialogController = DialogController.getSingleton();
        dialogController.setDialog(dialog);
    }

    /**
     * A single latency progress value is applied to the latency, jitter and packet-loss rings
     * alike.
     */
    public void updateLatencyProgress(Number newValue) {
        if (TestsJob.USER_CANCEL)
            return;
        Platform.runLater(() -> {
            latencyIndicator.setProgress(newValue.intValue());
            jitterIndicator.setProgress(newValue.intValue());
            packetLossIndicator.setProgress(newValue.intValue());
        });
    }

    /**
     * The number is shown as is through String.valueOf, without rounding or a unit change.
     */
    public void updateLatencyResult(Number newValue) {
        if (TestsJob.USER_CANCEL)
            return;
        Platform.runLater(() -> {
            labelLatency.setText(String.valueOf(newValue));
        });
    }

    public void updateUploadProgress(Number newValue) {
        if (TestsJob.USER_CANCEL)
            return;
        Platform.runLater(() -> {
            uploadIndicator.setProgress(newValue.intValue());
        });
    }

    public void updateDownloadProgress(Number newValue) {
        if (TestsJob.USER_CANCEL)
            return;
        Platform.runLater(() -> {
            downloadIndicator.setProgress(newValue.intValue());
        });
    }

    /**
     * While in progress the raw number is shown with "%" as its unit. The final value goes through
     * formatSpeed, which also sets the unit label. For example, 45300 gives m = 45.3, so the label
     * shows "45,3" with "Mbps". formatSpeed runs inside runLater because it writes a label.
     */
    public void updateDownloadResult(Number newValue, boolean inProgress) {
        if (TestsJob.USER_CANCEL)
            return;
        if (inProgress) {
            Platform.runLater(() -> {
                labelDownloadSpeed.setText(newValue.toString());
                labelDownloadSpeedUnits.setText("%");
            });
        } else {
            Platform.runLater(() -> {
                labelDownloadSpeed.setText(formatSpeed(newValue.longValue(), labelDownloadSpeedUnits).replace(".", ","));
            });
        }
    }

    public void updateUploadResult(Number newValue, boolean inProgress) {
        if (TestsJob.USER_CANCEL)
            return;
        if (inProgress) {
            Platform.runLater(() -> {
                labelUploadSpeed.setText(newValue.toString());
                labelUploadSpeedUnits.setText("%");
            });
        } else {
            Platform.runLater(() -> {
                labelUploadSpeed.setText(formatSpeed(newValue.longValue(), labelUploadSpeedUnits).replace(".", ","));
            });
        }
    }

    /**
     * The final value is divided by 1000 and shown with one decimal to match the "seg." unit, for
     * example 1840 gives "1,8". Formatting happens on the calling thread; only the label write is
     * posted.
     */
    public void updateWebPageAccessResult(Number newValue, boolean inProgress) {
        if (TestsJob.USER_CANCEL)
            return;
        if (!inProgress) {

            final DecimalFormat format = new DecimalFormat("0.0");
            final String value = format.format(newValue.floatValue() / 1000F).replace(".", ",");

            Platform.runLater(() -> {
                labelWebPageAccess.setText(value);
            });

        } else {
            Platform.runLater(() -> {
                labelWebPageAccess.setText(String.valueOf(newValue));
            });
        }
    }

    public void updateWebPageAccessProgress(Number newValue) {
        if (TestsJob.USER_CANCEL)
            return;
        Platform.runLater(() -> {
            webloadIndicator.setProgress(newValue.intValue());
        });
    }

    public void updateJitterResult(Number newValue) {
        if (TestsJob.USER_CANCEL)
            return;
        Platform.runLater(() -> {
            labelJitter.setText(String.valueOf(newValue));
        });
    }

    /**
     * One decimal with a comma separator, for example 3 gives "3,0". DecimalFormat.format accepts
     * the Number directly.
     */
    public void updatePacketLossResult(Number newValue) {
        if (TestsJob.USER_CANCEL)
            return;

        final String value = new DecimalFormat("0.0").format(newValue).replace(".", ",");

        Platform.runLater(() -> {
            labelPacketLoss.setText(value);
        });
    }

    /**
     * Switches between "%" while the value is still progress and "seg." once the final time is
     * shown.
     */
    public void updateWebAccessUnits(boolean inProgress) {
        if (TestsJob.USER_CANCEL)
            return;
        if (inProgress)
            Platform.runLater(() -> labelWebPageAccessUnits.setText("%"));
        else
            Platform.runLater(() -> labelWebPageAccessUnits.setText("seg."));
    }

    /**
     * Unlike the other updaters, this one writes the label directly rather than through runLater,
     * so it must be called on the JavaFX thread.
     */
    public void updateLatencyUnits(boolean inProgress) {
        if (TestsJob.USER_CANCEL)
            return;
        if (inProgress)
            labelLatencyUnits.setText("%");
        else
            labelLatencyUnits.setText("ms");
    }

    /**
     * Reachability means only that connect() on Constants.SERVER_ADDR returns within the 2000 ms
     * connect timeout. A malformed address is rethrown unchecked, while any IOException is logged
     * at debug level and gives false.
     */
    private static boolean netIsAvailable() {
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
        }
        return false;
    }

    /**
     * The input is treated as Kbps and scaled by 1000 per step. The thresholds are strict, so
     * exactly 1000 gives m = 1.0 and shows "1000.0" Kbps, while 1500000 gives g = 1.5 and shows
     * "1.5" Gbps. Values of 1 or less also fall to Kbps. The unit label is written as a side
     * effect, so calls must come from the JavaFX thread.
     */
    public static String formatSpeed(long speed, Label unitLabel) {
        String hrSize = null;
        double k = speed;
        double m = speed / 1000F;
        double g = speed / 1000F / 1000F;
        double t = speed / 1000F / 1000F / 1000F;

        final DecimalFormat dec = new DecimalFormat("0.0");

        if (t > 1) {
            unitLabel.setText("Tbps");
            hrSize = dec.format(t);
        } else if (g > 1) {
            unitLabel.setText("Gbps");
            hrSize = dec.format(g);
        } else if (m > 1) {
            unitLabel.setText("Mbps");
            hrSize = dec.format(m);
        } else if (k > 1) {
            unitLabel.setText("Kbps");
            hrSize = dec.format(k);
        } else {
            unitLabel.setText("Kbps");
            hrSize = dec.format(k);
        }

        return hrSize;
    }

    /**
     * Turns a displayed speed and unit back into the Kbps base used by the other formatSpeed, for
     * example "45,3" with "Mbps" gives 45300. Text starting with "Não" gives 0, an unknown unit
     * returns the number unscaled, and text that Float.valueOf can't parse throws
     * NumberFormatException.
     */
    public static Float formatSpeed(String speed, String unit) {
        final DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        // Both the locale's decimal separator and a literal comma become a dot so that
        // Float.valueOf can parse the text.
        speed = speed.replace(String.format("%s", formatSymbols.getDecimalSeparator()), ".");
        speed = speed.replace(",", ".");

        if (speed.startsWith("Não"))
            return 0F;
        if (unit.equals("Tbps")) {
            return Float.valueOf(speed) * 1000F * 1000F * 1000F;
        } else if (unit.equals("Gbps")) {
            return Float.valueOf(speed) * 1000F * 1000F;
        } else if (unit.equals("Mbps")) {
            return Float.valueOf(speed) * 1000F;
        } else {
            return Float.valueOf(speed);
        }
    }

    /**
     * Each metric title opens the dialog registered under that metric's name.
     */
    public void handleDownloadClick(ActionEvent e) {
        DialogController.getSingleton().setDialog("download");
    }

    public void handleUploadClick(ActionEvent e) {
        DialogController.getSingleton().setDialog("upload");
    }

    public void handleWebPageAccessClick(ActionEvent e) {
        DialogController.getSingleton().setDialog("webLoading");
    }

    public void handleLatencyClick(ActionEvent e) {
        DialogController.getSingleton().setDialog("latency");
    }

    public void handleJitterClick(ActionEvent e) {
        DialogController.getSingleton().setDialog("jitter");
    }

    public void handlePacketLossClick(ActionEvent e) {
        DialogController.getSingleton().setDialog("packetLoss");
    }
}
