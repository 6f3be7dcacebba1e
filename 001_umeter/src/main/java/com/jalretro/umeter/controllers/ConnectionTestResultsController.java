package com.jalretro.umeter.controllers;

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
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.model.TestResults;
import com.jalretro.umeter.network.auth.AuthenticationUtils;
import com.jalretro.umeter.scheduler.TestsJob;
import com.jalretro.umeter.token.TokenHelper;
import com.jalretro.umeter.utils.CharacterizationUtils;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.GoogleAnalyticsIntegration;
import com.jalretro.umeter.utils.OSUtils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.connection.CharacterizationManager;
import pt.vellavia.api.kpi.PreconditionFailedException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.api.user.OtTokenManager;
import pt.vellavia.api.user.OtTokenResponse;
import pt.vellavia.model.connection.CharacterizationEmun;

/**
 * 
 * FXML Controller class
 *
 */
public class ConnectionTestResultsController extends ConnectionTestController
{
    private static final Logger LOG = LoggerFactory.getLogger(ConnectionTestResultsController.class);
    
    @FXML
    VBox btnAdequate;
    @FXML
    VBox btnLessAdequate;

    // Label containing the test result for download speed.
    @FXML
    Label testResultLabel;

    // Element that shows the download speed result progress bar.
    @FXML
    Separator resultProgress;

    // Label containing the unit for the download speed result.
    @FXML
    Label testResultUnitLabel;

    // Label containing the contracted speed.
    @FXML
    Label contractedResultLabel;

    // Element that shows the contracted speed progress bar.
    @FXML
    Separator contractedProgress;

    // Label containing the unit for the contracted speed.
    @FXML
    Label contractedResultUnitLabel;
    
    @FXML
    Label lblISPResult;
    @FXML
    Label lblDatetimeResult;
    @FXML
    Label lblOS;
    @FXML
    Label lblIP;

    @FXML
    GridPane gpAdequate;
    @FXML
    GridPane gpNotAdequate;

    // The width of the progress bar. This is needed to set the progress bar value. 
    private static final int PROGRESS_MAX_WIDTH = 330;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle)
    { 
        // Each of the six ring indicators is built with 100 as its second argument and bound to
        // its progress singleton before any result is written into it.
        downloadIndicator = new RingProgressIndicator(DownloadProgress.getSingleton(), 100);
        uploadIndicator = new RingProgressIndicator(UploadProgress.getSingleton(), 100);
        webloadIndicator = new RingProgressIndicator(WebloadProgress.getSingleton(), 100);
        latencyIndicator = new RingProgressIndicator(LatencyProgress.getSingleton(), 100);
        jitterIndicator = new RingProgressIndicator(JitterProgress.getSingleton(), 100);
        packetLossIndicator = new RingProgressIndicator(PacketLossProgress.getSingleton(), 100);

        // Results from TestsJob take priority over the stored last results. If neither exists, or
        // there is no network, the screen keeps its FXML defaults.
        TestResults results = (TestsJob.results != null) ? TestsJob.results : Settings.getSingleton().getLastTestResults();

        if (results != null && getNetwork() != null)
        {
            // update result indicators
            updateDownloadResult(results.getDownloadSpeedResult(), false);
            updateUploadResult(results.getUploadSpeedResult(), false);
            updateWebPageAccessResult(results.getWebAccessResult(), false);
            updateLatencyResult(results.getLatencyResult());
            updateJitterResult(results.getJitterResult());
            updatePacketLossResult(results.getPacketLossResult());

            if (getNetwork() != null && getNetwork().getConnections() != null)
            {
                // loadConnection and loadCharacterization both need at least one connection, and
                // loadCharacterization always uses the first one.
                if (getNetwork().getConnections().size() > 0)
                {
                    loadConnection();
                
                    lblISPResult.setText(lblIsp.getText());
                    Date resultDate = new Date(results.getLastTestTimestamp());
                    // The month abbreviation comes from the default locale, so its text depends on
                    // the machine.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM. yyyy, HH:mm");
                    lblDatetimeResult.setText(sdf.format(resultDate));
                    lblOS.setText(OSUtils.currentOs.name());
                    lblIP.setText(results.getRemoteIP());
                    setResultBarWidth(results);
                    // The request runs on its own thread so the window does not wait for the
                    // server; what it changes on screen is queued to the FX thread.
                    new Thread(()->loadCharacterization(results,true)).start();
                }
            }
        }
    }

    /**
     * reloadAuth allows exactly one retry after re-authenticating. A second UnauthorizedException
     * sends the user to the authentication screen instead of recursing again.
     */
    private void loadCharacterization(TestResults results, boolean reloadAuth)
    {
        List<CharacterizationEmun> characterization = null;
        
        // Example: a test running from 10 000 ms to 70 000 ms is queried for 5 000 ms to 75 000
        // ms.
        try
        {
            // The test period is widened by 5 seconds on each side
            characterization = CharacterizationManager.CharacterizeWithSignalConnection(Constants.SERVER_ADDR,
                    Settings.getSingleton().getCookie(),
                    getNetwork().getConnections().get(0).getId(),
                    results.getLastTestStartTimestamp() - 5000,
                    results.getLastTestTimestamp() + 5000,
                    null, null)
                    .getCharacterizationEnums();
        }
        catch (OperationException ex)
        {
            LOG.error("Error while loading characterization",ex);
            // No retry on OperationException; the user goes straight to the authentication screen
            // and both grids are left untouched.
            Platform.runLater(()->navigationController.loadScreen("authentication", "/views/authentication.fxml"));
            return;
        }
        catch (UnauthorizedException ex)
        {   
            LOG.error("Authentication failure",ex);
            // This re-authenticates synchronously with the stored login before the single retry
            // below.
            AuthenticationUtils.authenticateSync(Settings.getSingleton().getLogin(), Settings.getSingleton().getPassword());
            
            if(reloadAuth)
            {
                loadCharacterization(results, false);
                return;
            }
            else
            {
                Platform.runLater(()->navigationController.loadScreen("authentication", "/views/authentication.fxml"));
                return;
            }
        }
        catch (PreconditionFailedException ex)
        {
            LOG.error("User must accpet the privacy policy");
            // The privacy-policy screen is reached through the navigation singleton, not the
            // navigationController field.
            Platform.runLater(()->NavigationController.getSingleton().setScreen("privacyPolicy"));
            return;
        }
        // Reached only when the request succeeded, so the list comes from the server.
        List<CharacterizationEmun> adequate = characterization;
        Platform.runLater(()->generateCharacterization(adequate));
    }

    /**
     * Generate characterization
     *
     * @param characterization the characterization
     */
    private void generateCharacterization(List<CharacterizationEmun> characterization)
    {
        // Clearing first keeps a repeated load from stacking old boxes on top of new ones.
        gpAdequate.getChildren().clear();
        gpNotAdequate.getChildren().clear();

        // The not-adequate list is every enum value missing from the returned list. The two lists
        // never share a value, so each layout box goes into only one grid.
        List<CharacterizationEmun> notAdequate = getNotAdequate(characterization);
        generateCharacterizationLayout(gpAdequate, characterization, "Não foram identificados exemplos de aplicações para os quais a sua ligação é adequada.");
        generateCharacterizationLayout(gpNotAdequate, notAdequate,"Não foram identificados exemplos de aplicações para os quais a sua ligação é menos adequada.");
    }

    /**
     * Generate characterization layout
     *
     * @param characterization the characterization
     */
    private void generateCharacterizationLayout(GridPane gridPane, List<CharacterizationEmun> characterization, String emptyText)
    {
        CharacterizationUtils utils = CharacterizationUtils.getSingleton();
        int rowIndex = 0;
        int colIndex = 0;
        // Boxes fill column by column, three rows per column. Item i goes to row i % 3, column i /
        // 3; for example index 4 goes to row 1, column 1. A null entry is skipped without using a
        // cell.
        for (CharacterizationEmun value : characterization)
        {
            if(value == null)
                continue;
            // The box is the same node for a given value each time. A value listed twice would add
            // one node twice to the grid, so the list must hold no duplicates.
            VBox box = utils.getCharacterizationLayout().get(value);
            gridPane.getChildren().add(box);
            GridPane.setRowIndex(box, rowIndex);
            GridPane.setColumnIndex(box, colIndex);
            
            if(++rowIndex == 3)
            {
                colIndex++;
                rowIndex = 0;
            }
        }
        
        // The placeholder text shows only for an empty list. A list holding only nulls shows
        // neither boxes nor text.
        if(characterization.isEmpty())
        {
            Text lbl = new Text();
            lbl.setWrappingWidth(300.0);
            lbl.setText(emptyText);
            lbl.getStyleClass().add("form-label-edit");
            gridPane.getChildren().add(lbl);
            GridPane.setRowIndex(lbl, 0);
            GridPane.setColumnIndex(lbl, 0);
        }
        
    }

    /**
     * Returns the not adequate characterizations
     *
     * @param characterization the characterization
     */
    private List<CharacterizationEmun> getNotAdequate(List<CharacterizationEmun> characterization)
    {
        List<CharacterizationEmun> notAdequate = new ArrayList<>();

        for (CharacterizationEmun value : CharacterizationEmun.values())
        {
            if(!characterization.contains(value))
                notAdequate.add(value);
        }

        return notAdequate;
    }

    /**
     * Handle button actions for the adequate or not adequate tabs.
     *
     * @param event MouseEvent
     */
    public void handleSelectConnection(MouseEvent event)
    {
        Node sourceBtn = (Node)event.getSource();
        Node otherBtn = null;

        // Clicking the tab that is already selected does nothing, so no analytics event is sent
        // and the style classes do not change.
        if(sourceBtn.getStyleClass().contains("button-tab-selected"))
            return;
        
        // Any source other than btnAdequate is treated as the less-adequate tab.
        if (event.getSource().equals(btnAdequate))
        {
            GoogleAnalyticsIntegration.sendEvent("Pagina_de_Teste","Clique_Separador_Ligacao_Adequada","Clique_Separador_Ligacao_Adequada");
            otherBtn = btnLessAdequate;
            gpAdequate.setVisible(true);
            gpNotAdequate.setVisible(false);
        }
        else
        {
            GoogleAnalyticsIntegration.sendEvent("Pagina_de_Teste","Clique_Separador_Ligacao_Menos_Adequada","Clique_Separador_Ligacao_Menos_Adequada");
            otherBtn = btnAdequate;
            gpNotAdequate.setVisible(true);
            gpAdequate.setVisible(false);
        }

        // The style classes are swapped so that exactly one of the two tabs carries
        // "button-tab-selected".
        sourceBtn.getStyleClass().add("button-tab-selected");
        sourceBtn.getStyleClass().remove("button-tab");

        otherBtn.getStyleClass().add("button-tab");
        otherBtn.getStyleClass().remove("button-tab-selected");
    }

    /**
     * Set appropriate values for the result widgets based on received test
     * results. Shows the measured and the contracted download speed with
     * their units and sizes both bars relative to each other.
     *
     * @param results the test results
     */
    private void setResultBarWidth(TestResults results)
    {
        // Retrieve only the test result factor
        String downloadResult = formatSpeed(results.getDownloadSpeedResult(), testResultUnitLabel);

        // Retrieve only the contracted value
        String contracted[] = getNetwork().getDownloadSpeed().split(" ");

        // Retrieve the contracted speed value as float
        float contractedResult = formatSpeed(contracted[0], contracted[1]);

        // Depending on the contracted result received, it displays the appropriate result
        if (!contracted[0].equals("Não"))
        {
            // The contracted speed is expected as "value unit" separated by a space. A value
            // starting with "Não" shows the whole text and hides its bar.
            contractedResultLabel.setText(contracted[0]);
            contractedResultUnitLabel.setText(contracted[1]);
            contractedProgress.setVisible(true);
        }
        else
        {
            contractedResultLabel.setText(getNetwork().getDownloadSpeed());
            contractedResultUnitLabel.setText("");
            contractedProgress.setVisible(false);
        }

        // Sets the test result speed
        testResultLabel.setText(downloadResult.replace(".", ","));
        // Sets the test result real unit after the conversion
        testResultUnitLabel.setText(labelDownloadSpeedUnits.getText());

        // If the measured value is greater than the contracted...
        double width;
        // The larger of the two values gets the full 330 px and the other is scaled against it.
        // Example: measured 50, contracted 100 gives a result bar of 50 × 330 / 100 = 165 px and a
        // contracted bar of 330 px.
        if (results.getDownloadSpeedResult() > contractedResult)
        {
            // ...result bar is set to the maximum ...
            width = (PROGRESS_MAX_WIDTH * contractedResult) / results.getDownloadSpeedResult();
            resultProgress.setPrefWidth(PROGRESS_MAX_WIDTH);
            // ... and the contracted bar is set dynamically...
            contractedProgress.setPrefWidth(width);
        }
        else
        {
            // ...otherwise the opposite is set.
            width = (results.getDownloadSpeedResult() * PROGRESS_MAX_WIDTH) / contractedResult;
            resultProgress.setPrefWidth(width);
            contractedProgress.setPrefWidth(PROGRESS_MAX_WIDTH);
        }
    }
    
    /**
     * Handles the button that sends the user back to the initial test screen
     *
     * @param event ActionEvent
     */
    public void handleButtonRepeatAction(ActionEvent event)
    {
        if(event != null)
            GoogleAnalyticsIntegration.sendEvent("Teste_Internet","Repetir_Teste","Repetir_Teste");

        ConnectionTestController ctc = (ConnectionTestController)NavigationController.getSingleton().getController("connectionTest");
        ctc.clearResults();
        navigationController.setScreen("connectionTest");

        new Thread(()->
        {
            try
            {
                // Waits one second, off the FX thread, between switching screens and starting the
                // new test; an interruption is only printed.
                Thread.sleep(1000);
            }
            catch(InterruptedException ex)
            {
                ex.printStackTrace();
            }

            Platform.runLater(()->ctc.handleButtonTestAction(null));
        }).start();
    }

    /**
     * Handles the Facebook link
     *
     * @param event ActionEvent
     */
    public void handleFacebookShare(ActionEvent event)
    {
        GoogleAnalyticsIntegration.sendEvent("Pagina_de_Teste","Links_Social_Media","Facebook");
        Platform.runLater(()->OSUtils.openUrlOnDefaultBrowser(Constants.FACEBOOK_URL));
    }

    /**
     * Handles the Twitter link
     *
     * @param event ActionEvent
     */
    public void handleTwitterShare(ActionEvent event)
    {
        GoogleAnalyticsIntegration.sendEvent("Pagina_de_Teste","Links_Social_Media","Twitter");
        Platform.runLater(()->OSUtils.openUrlOnDefaultBrowser(Constants.TWITTER_URL));
    }

    /**
     * Handles the link to the "Portal do Consumidor"
     *
     * @param event ActionEvent
     */
    public void handlePortalConsumidor(ActionEvent event)
    {
        GoogleAnalyticsIntegration.sendEvent("Pagina_de_Teste","Links_Externos","Portal_do_Consumidor");
        Platform.runLater(()->OSUtils.openUrlOnDefaultBrowser(Constants.PORTAL_CONSUMIDOR));
    }

    /**
     * Handles the link to "COM Escolha"
     *
     * @param event ActionEvent
     */
    public void handleCOMEscolha(ActionEvent event)
    {
        GoogleAnalyticsIntegration.sendEvent("Pagina_de_Teste","Links_Externos","COM_Escolha");
        Platform.runLater(()->OSUtils.openUrlOnDefaultBrowser(Constants.COM_ESCOLHA));
    }

    /**
     * Handles the Question Mark about adequation
     *
     * @param event ActionEvent
     */
    public void handleAdequateDialog(ActionEvent event)
    {
        DialogController.getSingleton().setDialog("adequate");
    }

    /**
     * Handles the link to the dashboard
     *
     * @param event ActionEvent
     */
    public void handleDashboard(ActionEvent event)
    {
        GoogleAnalyticsIntegration.sendEvent("Pagina_de_Teste","Aceder_Area_Privada","Link_NET_Mede");
        handleShowDashboard(true);
    }
    
    /**
     * reload allows one retry with the same cookie, without re-authenticating. A second
     * UnauthorizedException, or any OperationException, just returns and no dialog is shown.
     */
    private void handleShowDashboard(boolean reload)
    {
        OtTokenResponse response;
        //GET OT Token
        try
        {
            response = OtTokenManager.genereteOtToken(Constants.SERVER_ADDR, Settings.getSingleton().getCookie());
        }
        catch (OperationException ex)
        {
            LOG.error("Error while generating one time token", ex);
            return;
        }
        catch (UnauthorizedException ex)
        {
            LOG.error("User not authenticated");
            if(reload)
                handleShowDashboard(false);
            return;
        }
        
        // The dialog is shown on the FX thread. Confirming it loads the dashboard page, and
        // declining does nothing.
        Platform.runLater(()->DialogUtils.displayDialog("Irá ser redirecionado para o My NET.mede. Pretende continuar?", "OK", "Não, obrigado",true,new DashboardCallback(response)));
    }
    
    /**
     * Dialog callback for the dashboard prompt. It holds the token response it was created with.
     */
    class DashboardCallback implements CallbackActions
    {   
        OtTokenResponse response;
        
        public DashboardCallback(OtTokenResponse response)
        {
            this.response = response;
        }

        @Override
        public void positiveAction(){TokenHelper.loadPage("dashboard");}
        @Override
        public void negativeAction(){}   
    }
    
    /**
     * Handle button showing the scheduler screen
     *
     * @param event ActionEvent
     */
    public void handleScheduleTests(ActionEvent event)
    {
        // The scheduler controller is loaded before the screen is switched to it.
        SchedulerController controller = (SchedulerController) navigationController.getController("scheduler");
        controller.load();
        navigationController.setScreen("scheduler");
    }

}
