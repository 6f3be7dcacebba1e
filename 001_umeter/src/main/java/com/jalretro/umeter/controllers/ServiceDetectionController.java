/*
 * Checks whether the signed-in user already has a registered connection and either sends them on
 * to the matching screen or offers to characterize a new one. load clears the shared registration
 * request and shows the searching state. It then gets a token and runs the connection check on the
 * calling thread, and routes to authentication, the privacy policy or the connection test from the
 * result. handleNewConnection fills the shared RegistrationRequest from the auto-detected ISP data
 * in Settings and opens either the speed or the access dialog over connectionTest. The network
 * found by load is kept statically on ConnectionTestController, which is where handleNewConnection
 * reads it.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.controllers.menu.NavigationDialog.RegisterConnection.AccessController;
import com.jalretro.umeter.controllers.menu.NavigationDialog.RegisterConnection.RegistrationRequest;
import com.jalretro.umeter.controllers.menu.NavigationDialog.RegisterConnection.SpeedController;
import com.jalretro.umeter.controllers.navigation.DialogController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.ControlledScreen;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.network.connection.DoesConnectionExistRunnable;
import com.jalretro.umeter.token.TokenHelper;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.OSUtils;
import com.jalretro.umeter.utils.SettingsManager;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.SourceDBType;
import pt.vellavia.model.connection.Token;

public class ServiceDetectionController implements ControlledScreen {

    /**
     * Besides logging, this logger is handed to TokenHelper when the token is generated.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ServiceDetectionController.class);

    @FXML
    Button lblServiceDetection;
    @FXML
    Button lblServiceDetectionTitle;
    @FXML
    Label lblSearchingConnection;
    @FXML
    Button btnCharacterize;
    @FXML
    ProgressIndicator piLoading;

    /**
     * Set by setScreenParent; load and the handlers dereference it, so the parent must be set
     * before either runs.
     */
    NavigationController navigationController;


    @Override
    public void setScreenParent(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    /**
     * Searching state shown while the check runs, with the progress indicator that setConnection
     * hides.
     */
    private void setDefaultScreen(){
        piLoading.setVisible(true);
        lblSearchingConnection.setVisible(true);
        lblServiceDetectionTitle.setVisible(false);
        lblServiceDetection.setVisible(false);
        btnCharacterize.setVisible(false);

    }

    /**
     * End state of the check: hides the spinner and searching label and reveals the detection
     * title, label and characterize button.
     */
    private void setConnection(){
        piLoading.setVisible(false);
        lblSearchingConnection.setVisible(false);
        lblServiceDetectionTitle.setVisible(true);
        lblServiceDetection.setVisible(true);
        btnCharacterize.setVisible(true);
    }



    public void load(){


        // Drops data from any earlier registration so handleNewConnection starts from a fresh
        // request.
        RegistrationRequest.getSingleton().clearRequest();
        setDefaultScreen();

        Token token = TokenHelper.generateToken(LOG,true,true);

        if (token == null){
            navigationController.setScreen("authentication");
            // Leaves this screen out of the searching state after switching away, so the spinner
            // is not still showing if it is displayed again.
            setConnection();
            return;
        }

        String cookie = Settings.getSingleton().getCookie();
        DoesConnectionExistRunnable doesConnectionExistRunnable = new DoesConnectionExistRunnable(token,cookie);
        // run() is called directly rather than on a new thread, so load blocks until the check
        // ends and its results can be read right after.
        doesConnectionExistRunnable.run();

        // The checks go in a fixed order: privacy acceptance first, then operation error, then
        // unauthorized; the first one that matches picks the screen.
        if (!doesConnectionExistRunnable.isPolicyPrivacyAccepted()){
            navigationController.setScreen("privacyPolicy");
            return;
        }


       if(doesConnectionExistRunnable.isOperationError()){

           // The dialog is queued onto the FX thread with runLater, while the switch to
           // authentication happens at once.
           Platform.runLater(()->DialogUtils.displayDialog("Ocorreu um erro a verificar a ligação.","OK",null,true,null));

           navigationController.setScreen("authentication");
           return;

        }

        if(doesConnectionExistRunnable.getIsUnauthorized()){
            navigationController.setScreen("authentication");
            return;
        }

        // Stored before the branch so it is available even when this screen stays open;
        // handleNewConnection reads it to preselect a speed.
        ConnectionTestController.setNetwork(doesConnectionExistRunnable.getNetwork());

        // Both conditions are needed: the server must report a connection and a connection type
        // must already be stored locally; otherwise the user is offered a new connection here.
        if(doesConnectionExistRunnable.getConnectionExists() && Settings.getSingleton().getConnectionTypeObj() != null){
            navigationController.setScreen("connectionTest");
        }else{
            setConnection();
        }


    }


    public void handleNewConnection(ActionEvent actionEvent) {

        // Looked up before the branch because both the non-mobile path and the non-ANACOM path
        // open the access dialog.
        AccessController access_controller =
                (AccessController) DialogController.getSingleton().getController("access");


        // if exists information from auto detect
        if(Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB){

            // Default ISP
            RegistrationRequest.getSingleton().getRequest().getNetwork().setIspId(Settings.getSingleton().getAutoDetectIspResponse().getIspId());

            // The device name is built from the current OS and always overwrites the request name
            // at 144.
            String defaultName = "O meu " + OSUtils.currentOs.toString();

            // The network name is only filled when empty, so a name already set on the request is
            // kept over the detected ISP name.
            if(RegistrationRequest.getSingleton().getRequest().getNetwork().getName() == null)
                RegistrationRequest.getSingleton().getRequest().getNetwork().setName(Settings.getSingleton().getAutoDetectIspResponse().getIsp());

            RegistrationRequest.getSingleton().getRequest().setName(defaultName);

            // Mobile connections skip the access step: the type is fixed to mobile data, persisted
            // to settings and set on the request, and the speed dialog opens directly.
            if(Settings.getSingleton().getAutoDetectIspResponse().getConnectionType().equals("mobile")){

                Settings.getSingleton().setConnectionTypeObj(ConnectionType.DADOS_MOVEIS);
                SettingsManager.saveSettings();
                RegistrationRequest.getSingleton().getRequest().setConnType(ConnectionType.DADOS_MOVEIS);

                SpeedController speed_controller =
                        (SpeedController) DialogController.getSingleton().getController("speed");

                // Preselects the download speed of the network found by load, when there is one
                // and it has a speed.
                if(ConnectionTestController.getNetwork() != null && ConnectionTestController.getNetwork().getDownloadSpeed() != null)
                    speed_controller.setSelected(ConnectionTestController.getNetwork().getDownloadSpeed());
                // setSelected runs before load so the dialog loads with the preselected value.
                speed_controller.load();

                DialogController.getSingleton().startDialog("connectionTest","speed");

            }else{

                access_controller.load();
                DialogController.getSingleton().startDialog("connectionTest","access");

            }

        }else{

            access_controller.load();
            DialogController.getSingleton().startDialog("connectionTest","access");
        }


    }
}
