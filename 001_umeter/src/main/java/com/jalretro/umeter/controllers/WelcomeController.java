/*
 * Shown after sign-up: displays the username and lets the user go to authentication or ask for the
 * activation e-mail again. setUserInfo must run before a resend, because the resend uses the
 * stored e-mail. The resend calls UserManager synchronously on the event thread and keeps the
 * login button disabled during the call. It reports the outcome in a dialog posted through
 * Platform.runLater.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.ControlledScreen;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.user.UserManager;

public class WelcomeController implements ControlledScreen {

    private static Logger LOG = LoggerFactory.getLogger(WelcomeController.class);

    private String username;
    private String userEmail;

    @FXML
    Label lblUsername;
    @FXML
    Button btnLogin;

    NavigationController navigationController;




    @Override
    public void setScreenParent(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    public void handleLoginAction(ActionEvent event) {

        navigationController.setScreen("authentication");

    }

    public void handleResendEmail(MouseEvent event){

        // The request runs on the calling thread, so the screen waits for the server's reply.
        resendEmailSync();
    }

    public String getUsername() {
        return username;
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Also updates the label, so it must be called after the FXML fields are injected.
     */
    public void setUserInfo(String username, String userEmail) {
        this.userEmail = userEmail;
        this.username = username;
        lblUsername.setText(username);
    }


    private void resendEmailSync() {

        // Disabled during the request and re-enabled at the end of the method.
        btnLogin.setDisable(true);

        try{
            int response = UserManager.resubmitActivationCode(Constants.SERVER_ADDR, 0L, 0L,getUserEmail());
            // Only status 200 counts as success; any other status is logged with its value and
            // reported as a failed resend.
            if(response == 200){
                dialogMessage("E-mail reenviado com sucesso.");
            } else{
                LOG.error(String.format("Error resubmitting activation code with value %d",response));
                dialogMessage("Erro no reenvio do e-mail");
            }


        } catch(OperationException e){
            LOG.error(e.getMessage(),e);
            dialogMessage("Erro na comunicação com o servidor.");
        }
        btnLogin.setDisable(false);
    }

    /**
     * Static so it needs no instance; runLater queues the dialog onto the FX application thread.
     */
    private static void dialogMessage(final String messsage){
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                DialogUtils.displayDialog(messsage,"Ok",null,false,null);
            }
        });
    }

}
