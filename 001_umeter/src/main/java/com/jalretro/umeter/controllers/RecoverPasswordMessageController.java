/*
 * Confirmation page shown after a recovery email is requested. RecoverPasswordController passes in
 * the address through setUserEmail before switching here, and the resend link reuses
 * RecoverPasswordController.handleRecoverPassword with that stored address.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.ControlledScreen;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

/**
 * Controller for the "Recover password" message page
 *
 */
public class RecoverPasswordMessageController implements ControlledScreen {
    /**
     * Set only by setUserEmail; a resend goes to this value.
     */
    private String userEmail;

    @FXML
    Label lblUserEmail;

    @FXML
    Button btnLogin;

    NavigationController navigationController;

    @Override
    public void setScreenParent(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    private String getUserEmail() {
        return userEmail;
    }

    /**
     * Updates a Label, so it must be called on the FX thread, as the recovery flow does.
     */
    public void setUserEmail(String email) {
        userEmail = email;
        lblUserEmail.setText(email);
    }

    public void handleLoginAction(ActionEvent event) {
        navigationController.setScreen("authentication");
    }

    public void handleResendEmail(MouseEvent event) {
        resendEmailSync();
    }

    /**
     * handleRecoverPassword returns as soon as the request is handed to its background thread, so
     * btnLogin is re-enabled before the server answers.
     */
    private void resendEmailSync() {
        btnLogin.setDisable(true);
        RecoverPasswordController.handleRecoverPassword(getUserEmail(),navigationController);
        btnLogin.setDisable(false);
    }

}
