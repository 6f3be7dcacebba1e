/*
 * Drives the sign-in screen. Listeners on the e-mail and masked password fields enable the sign-in
 * button only while both are filled and the password passes validation. Pressing the button or
 * ENTER hands the credentials to AuthenticationUtils, with this controller as the callback target.
 * The callbacks send analytics events, re-enable the button, and then finish login and save
 * settings, show an error dialog, or switch to the privacy policy screen. setScreenParent must run
 * before any handler that navigates.
 */
package com.jalretro.umeter.controllers;

import com.google.common.base.Strings;
import com.jalretro.umeter.Main;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.ControlledScreen;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.network.auth.AuthenticationCallbacks;
import com.jalretro.umeter.network.auth.AuthenticationUtils;
import com.jalretro.umeter.utils.ConfigUtils;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.GoogleAnalyticsIntegration;
import com.jalretro.umeter.utils.SettingsManager;
import com.jalretro.umeter.utils.Validators;

import java.net.URL;
import java.nio.file.Path;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

/**
 * Controller for the authentication screen.
 */
public class AuthenticationController implements ControlledScreen, AuthenticationCallbacks, Initializable
{
    /**
     * Credential input fields.
     */
    @FXML
    TextField fieldEmail;
    @FXML
    TextField fieldPasswordSimpleText;
    @FXML
    PasswordField fieldPasswordSimple;

    @FXML
    Label labelVersion;
    /**
     * The signIn button.
     */
    @FXML
    Button buttonSignIn;

    /**
     * The navigationController, to switch between views.
     */
    NavigationController navigationController;

    /**
     * Called after FXML injection. The version label is filled once, and each text change in
     * either field re-runs validateLoginButton, so the button state follows the current input.
     */
    public void initialize(URL location, ResourceBundle resources)
    {
        labelVersion.setText(SettingsManager.getAppVersion());

        //add listeners to validate the input text fields
        fieldEmail.textProperty().addListener((observable, oldValue, newValue) -> validateLoginButton() );

        // Validation reads only the masked field; the plain-text field just mirrors it while the
        // password is shown.
        fieldPasswordSimple.textProperty().addListener((observable, oldValue, newValue) -> validateLoginButton() );

        //sign in when the ENTER key is pressed on the password field, under the button's rule
        fieldPasswordSimple.setOnKeyPressed(ke ->
        { if (ke.getCode().equals(KeyCode.ENTER) && !buttonSignIn.isDisabled()) handleSignInButtonAction(null); });
    }

    /**
     * Stores the navigator used by the lost-password, register and privacy-failure paths, so it
     * must be set before any of them runs.
     */
    @Override
    public void setScreenParent(final NavigationController screenParent)
    {
        this.navigationController = screenParent;
    }

    public void handleLostPasswordLinkAction(ActionEvent actionEvent)
    {
        GoogleAnalyticsIntegration.sendEvent("Login","Login_Esqueceu_Credenciais","Login_Esqueceu_Credenciais");
        navigationController.setScreen("recover");
    }

    public void handleRegisterButtonAction(ActionEvent actionEvent)
    {
        navigationController.setScreen("registration");
    }

    /**
     * Disabling the button first blocks repeat submissions while the request runs; the success,
     * failure and reload callbacks turn it back on. The event is unused, which lets the ENTER
     * handler pass null.
     */
    public void handleSignInButtonAction(ActionEvent actionEvent)
    {
        buttonSignIn.setDisable(true);

        String username = fieldEmail.getText();
        char[] password = fieldPasswordSimple.getText().toCharArray();
        AuthenticationUtils.authenticateSync(username, password, this);
    }

    private void validateLoginButton() {
        String email = fieldEmail.getText();
        String password = fieldPasswordSimple.getText();

        // The e-mail is only checked for emptiness. For example, "x" with a valid password enables
        // the button, while any e-mail with an empty or invalid password keeps it disabled.
        if(Strings.isNullOrEmpty(email) || Strings.isNullOrEmpty(password) || !Validators.isValidPassword(password.toCharArray())) {
            buttonSignIn.setDisable(true);
        } else {
            buttonSignIn.setDisable(false);
        }
    }

    public void handleViewPassword(){
        fieldPasswordSimple.setVisible(false);
        fieldPasswordSimpleText.setText(fieldPasswordSimple.getText());
        fieldPasswordSimpleText.setVisible(true);
    }

    /**
     * Emptying the plain copy keeps the password out of that field once it is hidden again.
     */
    public void handleHidePassword(){
        fieldPasswordSimpleText.setVisible(false);
        fieldPasswordSimpleText.setText("");
        fieldPasswordSimple.setVisible(true);
    }


    /**
     * The button is disabled directly because the emptied fields would fail validation anyway; the
     * listeners reach the same state.
     */
    public void clearCredentials()
    {
        buttonSignIn.setDisable(true);

        //reset text from text fields
        fieldEmail.setText("");

        fieldPasswordSimple.setText("");
        fieldPasswordSimpleText.setText("");
    }

    /**
     * Callback method to execute when the authentication is successful.
     */
    @Override
    public void authenticationSuccess()
    {
        GoogleAnalyticsIntegration.sendEvent("Login","Login_com_sucesso","Login_com_sucesso");
        buttonSignIn.setDisable(false);
        //clear the previous network
        ConnectionTestController.setNetwork(null);
        // The settings write is queued to run later on the JavaFX application thread, separately
        // from the post-login call.
        Main.postAuthenticationSuccess();
        // Entretanto, escreve as configurações localmente
        Platform.runLater(() ->
        {
            Path p = ConfigUtils.getConfigurationPath();
            SettingsManager.writeSettings(Settings.getSingleton(), p);
        });
    }

    /**
     * Callback method to execute when the authentication fails.
     */
    @Override
    public void authenticationFailure()
    {
        GoogleAnalyticsIntegration.sendEvent("Login","Login_sem_sucesso","Login_sem_sucesso");
        // Both updates go through the JavaFX thread because the callback may arrive from another
        // thread. They run in the order submitted, so the button is re-enabled before the dialog
        // is shown.
        Platform.runLater(()-> buttonSignIn.setDisable(false));
        Platform.runLater(() -> DialogUtils.displayDialog("Credenciais inválidas ou conta inativa.", "Ok", null, false, null));
    }

    /**
     * Resets the view after an authentication to allow the user to try again.
     */
    @Override
    public void reload()
    {
        Platform.runLater(() ->
        {
            buttonSignIn.setDisable(false);
        });
    }

    @Override
    public void authenticationPrivacyFailed() {
        navigationController.setScreen("privacyPolicy");
    }
}
