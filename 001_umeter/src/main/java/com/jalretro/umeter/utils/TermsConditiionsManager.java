/*
 * Gates the main window behind the server's current terms text. areTermsAccepted compares the
 * server version with the version stored in Settings. When the server version is newer, a modal
 * WebView window is built on the FX thread, loads a portal page and injects the terms into it, and
 * the primary stage is hidden meanwhile. Accepting stores the server version, saves the settings
 * and shows the primary stage again; declining only closes the dialog. Timeouts and other errors
 * make the check report the terms as accepted.
 */
package com.jalretro.umeter.utils;

import com.google.gson.Gson;
import com.jalretro.umeter.model.Settings;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.web.PopupFeatures;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.model.terms.TermsInfo;
import pt.vellavia.utils.RESTClient;

/**
 * @description Manages the accepted terms and conditions. 
 * It reads the locally accepted version of the Terms and Conditions from the settings
 * and does a REST call to check the last version of the Terms and Conditions.
 * If the server version is newer then it displays a modal window with the new Terms and Conditions.
 *
 */
public final class TermsConditiionsManager {

    private static Logger LOG = LoggerFactory.getLogger(SettingsManager.class);

    /**
     * Must be set through setPrimaryStage before a dialog is shown, since displaying the dialog
     * hides this stage and accepting shows it again.
     */
    private static Stage primaryStage;
    /**
     * Holds the most recently built dialog; areTermsAccepted reads it so that a second dialog is
     * not opened while one is showing.
     */
    private static Stage dialogStage;

    public static void setPrimaryStage(Stage netMedeStage){
        primaryStage = netMedeStage;
    }

    /**
     * Checks on a fresh single-thread executor and shows the dialog if needed. The boolean result
     * is discarded, and shutdown lets the single task finish before the thread ends.
     */
    public static void checkTermsAcceptedAsync() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run(){
                areTermsAccepted(true);
            }
        });
        executor.shutdown();
    }

    /**
     * @description This methods validates if there were accepted Terms and Conditions by the user.
     * If there were not then the Terms and Conditions of terms are displayed with a option to accept or not accepts
     * @return Boolean whether the terms and conditions were accepted
     */
    public static boolean areTermsAccepted(boolean displayTandC){
        
        // While a dialog is already showing, this reports not accepted without contacting the
        // server.
        if(dialogStage != null && dialogStage.isShowing()){
            return false;
        }

        TermsInfo serverTandCVersion = null;
        try {

            serverTandCVersion = getServerTanCversion();
            // A non-200 reply gives null, which counts as accepted.
            if(serverTandCVersion == null)
                return true;

            Settings settings = Settings.getSingleton();
            // The stored version is a numeric string. A null or non-numeric value throws, and the
            // generic catch then returns true.
            Long localTandCVersion = Long.parseLong(settings.getLocalTermsAndConditions());
            // Example: server version 3 against a local 3 or 4 counts as accepted; server version
            // 5 against a local 3 shows the dialog when requested and returns false.
            if(serverTandCVersion.getVersion() <= localTandCVersion)
                return true;


            if(displayTandC) {
                byte[] ptext = serverTandCVersion.getText().getBytes("UTF-8");
                String value = new String(ptext, "UTF-8");
                displayTermsAndConditions(serverTandCVersion.getVersion(), value);
            }
            return false;
        }
        catch (SocketTimeoutException ex){
            // A timeout is logged at info level only, and like any other failure it counts as
            // accepted.
            LOG.info(ex.getMessage(), ex);
            return true;
        }
        catch (Exception ex){
            LOG.error(ex.getMessage(), ex);
            return true;
        }
    }


    /**
     * The body runs later on the FX thread, so a caller on a worker thread has already returned
     * false before the window appears.
     */
    private static void displayTermsAndConditions(Long serverTanCVersion, String termsText){
        Platform.runLater(new Runnable() {
            @Override
            public void run() {

                final WebView wv = buildwebView();
                WebEngine engine = wv.getEngine();

                // Must run before dialogStage is used below, because it replaces the static field
                // with a new Stage.
                buildStageContainer();


                VBox vBox = new VBox();
                vBox.setSpacing(35);
                vBox.getChildren().addAll(wv, buildOptionsPanel(serverTanCVersion));
                vBox.setPadding(new Insets(5,5,5,5));
                dialogStage.setScene(new Scene(vBox));
                dialogStage.show();


                // The listener is attached before load starts, so the SUCCEEDED transition cannot
                // be missed.
                engine.getLoadWorker().stateProperty().addListener( new ChangeListener<Worker.State>()
                {
                    @Override
                    public void changed( ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState)
                    {
                        LOG.info("LOADEDD TC "+ newState);
                        // Only a completed load gets the text; earlier states and failed loads are
                        // ignored.
                        if (newState != Worker.State.SUCCEEDED) {
                            return;
                        }

                        // escape the text so it stays inside the JavaScript string literal
                        String escapedText = termsText.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        // The terms are set as innerHTML of the element with id 'termos', so
                        // markup in the server text is rendered.
                        engine.executeScript("document.getElementById('termos').innerHTML = '" + escapedText + "';");
                    }
                });
                engine.load(Constants.PORTAL_URL.concat("/termos-condicoes"));
                // The primary stage stays hidden until the user accepts, because the decline
                // button closes only the dialog.
                primaryStage.hide();
            }
        });

    }

    /**
     * Builds an always-on-top, application-modal, fixed-size utility window. Its close request is
     * consumed, so the window's close control does nothing and only the two buttons dismiss it.
     */
    private static void buildStageContainer(){
        dialogStage = new Stage();
        dialogStage.setAlwaysOnTop(true);
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.initStyle(StageStyle.UTILITY);
        dialogStage.setFullScreen(false);
        dialogStage.setResizable(false);
        dialogStage.getIcons().add(new Image(DialogUtils.class.getResource("/images/VellaVia/Icon.png").toExternalForm()));
        dialogStage.setTitle("NET.mede");

        dialogStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent t) {
                t.consume();
            }
        });
    }

    /**
     * Accepting closes the dialog first, then stores the server version as a string so the next
     * areTermsAccepted can parse it back. The settings are then written synchronously on the FX
     * thread before the primary stage is shown.
     */
    private static HBox buildOptionsPanel(Long serverTanCVersion){
        HBox hBox = new HBox();
        hBox.setAlignment(Pos.BASELINE_CENTER);
        hBox.setSpacing(15);
        hBox.getStylesheets().add("views/main.css");



        Button yesBtn = new Button("ACEITAR");
        yesBtn.getStyleClass().add("sendEmail-button");
        yesBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent arg0) {
                dialogStage.close();
                Settings.getSingleton().setLocalTermsAndConditions(serverTanCVersion.toString());
                Path p = ConfigUtils.getConfigurationPath();
                SettingsManager.writeSettings(Settings.getSingleton(), p);
                primaryStage.show();
            }
        });
        hBox.getChildren().add(yesBtn);



        Button noBtn = new Button("NÃO ACEITAR");
        noBtn.getStyleClass().add("sendEmail-button");
        noBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent arg0) {
                dialogStage.close();
            }
        });
        hBox.getChildren().add(noBtn);

        return hBox;
    }

    /**
     * Links that ask for a new window get their own utility stage with a fresh WebView, whose
     * engine is returned to load the popup.
     */
    private static WebView buildwebView(){
        WebView wv = new WebView();
        wv.getEngine().setCreatePopupHandler(new Callback<PopupFeatures, WebEngine>() {
            @Override
            public WebEngine call(PopupFeatures p) {
                Stage stage = new Stage(StageStyle.UTILITY);
                WebView wv = new WebView();
                stage.setScene(new Scene(wv));
                stage.show();
                return wv.getEngine();
            }
        });
        wv.setPrefHeight(750);
        return wv;
    }

    /**
     * Returns the parsed TermsInfo on HTTP 200. Any other status consumes the body so the
     * connection is released, and returns null. I/O errors propagate to the caller.
     */
    public static TermsInfo getServerTanCversion() throws IOException {
        HttpResponse httpResponse = RESTClient.doHttpGet(Constants.SERVER_ADDR.concat("/qos/rest/terms"), null, null);

        boolean success = httpResponse.getStatusLine().getStatusCode() == 200;
        if (success) {
            Gson parser = new Gson();
            return parser.fromJson(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"), TermsInfo.class);
        } else {
            EntityUtils.consume(httpResponse.getEntity());
        }
        return null;
    }

}
