/*
 * Password recovery screen. The email field is validated on every change to enable or disable the
 * recover button. handleRecoverPassword sends the request on a background thread and then, on the
 * FX thread, either switches to the recoverMessage screen with the email or shows a single error
 * dialog. It is static, so the message screen can resend to the same address.
 */
package com.jalretro.umeter.controllers;

import com.google.common.base.Strings;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.ControlledScreen;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.GoogleAnalyticsIntegration;
import com.jalretro.umeter.utils.Validators;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.user.PasswordRecoveryRequest;
import pt.vellavia.api.user.PasswordRecoveryResponse;
import pt.vellavia.api.user.UserManager;

/**
 * Controller for the "Recover password" page
 *
 */
public class RecoverPasswordController implements ControlledScreen, Initializable {
    private static final Logger LOG = LoggerFactory.getLogger(RecoverPasswordController.class);

    @FXML
    TextField fieldEmail;

    @FXML
    Button btnRecover;

    NavigationController navigationController;


    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Validation reruns on every text change, so the button state always follows the current
        // field content.
        fieldEmail.textProperty().addListener((observable, oldValue, newValue) -> {
            validateRecoverButton();
        });
    }

    @Override
    public void setScreenParent(NavigationController navigationController) {
        this.navigationController = navigationController;

    }

    public void handleRecoverAction(ActionEvent event) {
        GoogleAnalyticsIntegration.sendEvent("Login", "Login_Recuperou_Password", "Login_Recuperou_Password");
        String email = fieldEmail.getText();
        handleRecoverPassword(email,navigationController);
    }

    public static  void handleRecoverPassword(final String email, NavigationController navigationController) {

        // A new single-thread executor is created for each call. Calling shutdown right after
        // execute lets the submitted task finish and then lets the thread end, so this method
        // returns without waiting for the server.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final PasswordRecoveryRequest request = PasswordRecoveryRequest.createPasswordRecoveryRequestFirstStep(email);
                PasswordRecoveryResponse response = null;
                try {
                    response = UserManager.recoverPassword(Constants.SERVER_ADDR, request);
                } catch (OperationException  e) {
                    LOG.error(e.getMessage(),e);
                    Platform.runLater(() -> DialogUtils.displayDialog("Erro na comunicação com o servidor.","Ok",null,false,null));
                }
                if(response == null){
                    return;
                }

                if (response.isSuccess()) {
                    // The screen switch and the label update inside setUserEmail touch JavaFX
                    // nodes, so they run on the FX thread.
                    Platform.runLater(() -> {
                        RecoverPasswordMessageController controller = (RecoverPasswordMessageController)navigationController.getController("recoverMessage");
                        controller.setUserEmail(email);
                        navigationController.setScreen("recoverMessage");
                    });

                } else {
                    // Each error name is followed by ", " for the log line; a null set logs "No
                    // errors provided".
                    StringBuilder sb = new StringBuilder();
                    if (response.getErrors() != null) {
                        for (PasswordRecoveryResponse.PasswordRecoveryError error : response.getErrors()) {
                            sb.append(error.name()).append(", ");
                        }
                    } else {
                        sb.append("No errors provided");
                    }
                    LOG.error("Errors: " + sb.toString());
                    // A null or empty error set produces no dialog here.
                    handleRecoveryErrors(response.getErrors());
                }

            }
        });
        executor.shutdown();
    }

    /**
     * Only the first element in the set's iteration order produces a dialog:
     * PASSWORD_RECOVERY_EMAIL_ERROR gives the sending-problem message, and any other error gives
     * the account-not-found message.
     */
    private static void handleRecoveryErrors(Set<PasswordRecoveryResponse.PasswordRecoveryError> errors) {
        if(errors != null) {
            for (PasswordRecoveryResponse.PasswordRecoveryError error : errors) {
                switch (error) {
                    case PASSWORD_RECOVERY_EMAIL_ERROR:
                        Platform.runLater(() -> DialogUtils.displayDialog("Houve um problema ao enviar o email de recuperação.","Ok",null,false,null));
                        break;
                    default:
                        Platform.runLater(() -> DialogUtils.displayDialog("Conta inexistente.","Ok",null,false,null));
                        break;
                }

                //we only consider the first one
                break;
            }
        }
    }

    /**
     * loadDefaultInputStyle disables the button and removes both classes, so the contains check
     * below is always false after that reset. Empty text leaves the button disabled with no style;
     * "abc" adds emailInputError and keeps the button disabled; a valid address enables the button
     * and adds emailInputValid.
     */
    private void validateRecoverButton() {
        String email = fieldEmail.getText();
        loadDefaultInputStyle();
        if(Strings.isNullOrEmpty(email)){return;}
        if(!Validators.isValidEmailAddress(email) && !fieldEmail.getStyleClass().contains("emailInputError")){
            fieldEmail.getStyleClass().add("emailInputError");
        }else{
            btnRecover.setDisable(false);
            fieldEmail.getStyleClass().add("emailInputValid");
        }
    }

    private void loadDefaultInputStyle(){
        btnRecover.setDisable(true);
        fieldEmail.getStyleClass().remove("emailInputError");
        fieldEmail.getStyleClass().remove("emailInputValid");
    }

    /**
     * Returns to the sign-in screen without sending anything.
     */
    public void handleAlreadyRegisteredLinkAction(ActionEvent event) {
        navigationController.setScreen("authentication");
    }

}
