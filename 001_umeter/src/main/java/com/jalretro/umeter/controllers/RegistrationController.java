/*
 * Drives the account registration form: listeners on the username, email, both password fields and
 * the privacy checkbox re-run validation on every change, and the register button is enabled only
 * when every check passes. Submitting copies the field values on the JavaFX thread, then a
 * single-use background thread calls UserManager.createAccount so the network call does not block
 * the UI. Each dialog raised from that thread goes through Platform.runLater, because controls may
 * only be touched on the JavaFX application thread. On success a dialog callback passes the
 * entered username and email to the welcome screen, which requires setScreenParent to have been
 * called first.
 */
package com.jalretro.umeter.controllers;

import com.google.common.base.Strings;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.CallbackActions;
import com.jalretro.umeter.interfaces.ControlledScreen;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.GoogleAnalyticsIntegration;
import com.jalretro.umeter.utils.OSUtils;
import com.jalretro.umeter.utils.Validators;

import java.net.URL;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.user.UserManager;
import pt.vellavia.api.user.UserRegistrationError;
import pt.vellavia.api.user.UserRegistrationOperationRequest;
import pt.vellavia.api.user.UserRegistrationOperationResponse;

public class RegistrationController implements ControlledScreen, Initializable {

    private static Logger LOG = LoggerFactory.getLogger(RegistrationController.class);

    @FXML
    TextField fieldUsernameSimple;

    @FXML
    TextField fieldEmail;

    /**
     * Plain-text twin of fieldPasswordSimple, shown by handleViewPassword to reveal the password;
     * it has no change listener, so it never triggers validation.
     */
    @FXML
    TextField fieldPasswordSimpleText;

    @FXML
    TextField fieldPasswordConfirmationSimpleText;

    @FXML
    PasswordField fieldPasswordSimple;

    /**
     * Holds errorText while the password fails the strength pattern; emptied on every validation
     * pass by loadPasswordDefaultLayout.
     */
    @FXML
    VBox errorContainer;

    @FXML
    PasswordField fieldPasswordConfirmation;

    @FXML
    Button btnRegister;

    @FXML
    Button btnViewConfirmation;

    @FXML
    Label errorLabel;

    @FXML
    Label errorEmail;

    @FXML
    Text txtPrivacyLink;

    @FXML
    CheckBox cbPrivacy;

    NavigationController navigationController;

    /**
     * Built once in initialize and reused, so showing the strength error never creates a new node.
     */
    private Text errorText;

    private String pattern;

    /**
     * Compiled once from pattern in initialize and reused by validatePasswordStrength on every
     * keystroke.
     */
    private Pattern compiledPattern;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        // At least one digit, one special character, one lowercase and one uppercase letter, minimum 9 characters
        pattern = "(?=.*\\d)(?=.*[!\\\"#£€«»ºª$%&\\'()+,-.:\\/;<=>?@\\[\\]^_`´\\\\§{|}~*])(?=.*[a-z])(?=.*[A-Z]).{9,}";

        // Because matches() must consume the whole string and .{9,} follows the lookaheads,
        // "Abcdefg1!" (9 chars with upper, lower, digit and '!') matches, "abcdefg1!" fails for
        // lack of an uppercase letter, and "Abcdef1!" fails at 8 chars.
        compiledPattern = Pattern.compile(pattern);

        errorText = new Text("Pela sua segurança, a palavra-passe deve ter no mínimo 9 carateres e utilizar letras maiúsculas, minúsculas, algarismos e carateres especiais");

        errorText.setWrappingWidth(320);

        errorText.getStyleClass().add("label-error");

        errorText.setFill(Color.web("#C64343"));

        // Each listener re-runs the full validation, so the button state reflects the current
        // values of all five inputs, not only the one that changed.
        fieldUsernameSimple.textProperty().addListener((observable, oldValue, newValue) -> validateRegisterButton());

        fieldEmail.textProperty().addListener((observable, oldValue, newValue) -> validateRegisterButton());

        fieldPasswordConfirmation.textProperty().addListener((observable, oldValue, newValue) -> validateRegisterButton());

        fieldPasswordSimple.textProperty().addListener((observable, oldValue, newValue) -> validateRegisterButton());

        cbPrivacy.selectedProperty().addListener((observable, oldValue, newValue) -> validateRegisterButton());

    }

    @Override
    public void setScreenParent(NavigationController screenParent) {
        navigationController = screenParent;
    }

    public void handleRegisterButtonAction(ActionEvent event) {

        String username = fieldUsernameSimple.getText();
        String email = fieldEmail.getText();
        // Values are read here on the JavaFX thread and captured by the task below, so the
        // background thread never touches the controls.
        char[] password = fieldPasswordSimple.getText().toCharArray();
        char[] passwordConfirmation = fieldPasswordConfirmation.getText().toCharArray();

        // checkEmptyFields returns true when none of the four values is empty, so submission
        // proceeds only with all of them filled.
        if (checkEmptyFields(username, email, password, passwordConfirmation)) {
            // A new single-thread executor per click runs the blocking createAccount call off the
            // JavaFX thread so the window stays responsive.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    UserRegistrationOperationRequest request = new UserRegistrationOperationRequest(username, email, password);

                    UserRegistrationOperationResponse response = null;
                    try {
                        // On OperationException the task logs, shows a server-communication dialog
                        // on the JavaFX thread and returns early, so no response handling runs.
                        response = UserManager.createAccount(Constants.SERVER_ADDR, request);
                    } catch (OperationException e) {
                        LOG.error(e.getMessage(), e);
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.displayDialog("Erro na comunicação com o servidor.", "Ok", null, false, null);
                            }
                        });
                        return;
                    }

                    // A null response ends the task without showing anything to the user.
                    if (response != null) {
                        if (response.isSuccess()) {

                            GoogleAnalyticsIntegration.sendEvent("Registo", "Registo_com_sucesso", "Registo_com_sucesso");

                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    // RegistrationSuccessCallbacks moves on to the welcome screen
                                    // when the dialog's positive button is used.
                                    DialogUtils.displayDialog("Conta registada com sucesso. Verifique o seu email.", "Ok", null, false, new RegistrationSuccessCallbacks());
                                }
                            });
                        } else {
                            if (response.getErrors() != null) {

                                GoogleAnalyticsIntegration.sendEvent("Registo", "Erro_no_Registo", "Erro_no_Registo");

                                // Joins every error name for the log, e.g. {USERNAME_EXISTS,
                                // EMAIL_INVALID} logs "Errors: USERNAME_EXISTS, EMAIL_INVALID, "
                                // with a trailing separator, while the dialog shows just one of
                                // them.
                                StringBuilder sb = new StringBuilder();
                                for (UserRegistrationError error : response.getErrors()) {
                                    sb.append(error.name()).append(", ");
                                }
                                LOG.error("Errors: " + sb.toString());
                                handleRegistrationErrors(response.getErrors());
                            } else {
                                // Unsuccessful response with no error set: a generic failure
                                // dialog is shown instead.
                                Platform.runLater(() -> DialogUtils.displayDialog("Não foi possível registar a conta. Contate o administrador.", "Ok", null, false, null));
                            }
                        }
                    }
                }
            });
            // shutdown lets the already submitted task finish and then ends the worker thread; it
            // does not cancel the registration call.
            executor.shutdown();
        }
    }

    public void handleAlreadyRegisteredLinkAction(ActionEvent event) {
        // Requires setScreenParent to have run, otherwise navigationController is null.
        navigationController.setScreen("authentication");
    }

    /**
     * Called from the worker thread, so all dialog work is posted to the JavaFX thread. Only the
     * first element the set's iterator yields is shown, so with several errors the message depends
     * on the set's iteration order; an empty or null set shows no dialog.
     */
    private void handleRegistrationErrors(final Set<UserRegistrationError> errors) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (errors != null) {

                    Iterator<UserRegistrationError> iterator = errors.iterator();

                    if (iterator.hasNext()) {

                        switch (iterator.next()) {
                            case USERNAME_EXISTS:
                                DialogUtils.displayDialog("O utilizador fornecido já está associado a outra conta. Por favor insira outro.", "Ok", null, false, null);
                                break;
                            case USERNAME_INVALID:
                                DialogUtils.displayDialog("Nome de utilizador inválido.", "Ok", null, false, null);
                                break;
                            case USERNAME_TOO_LONG:
                                DialogUtils.displayDialog("O nome de utilizador deverá ter menos de 30 caracteres.", "Ok", null, false, null);
                                break;
                            case USERNAME_TOO_SHORT:
                                DialogUtils.displayDialog("O nome de utilizador deverá ter mais de 5 caracteres.", "Ok", null, false, null);
                                break;
                            case PASSWORD_INVALID:
                                DialogUtils.displayDialog("Pela sua segurança, a palavra-passe deve ter no mínimo 9 carateres e utilizar letras maiúsculas, minúsculas, algarismos e carateres especiais.", "Ok", null, false, null);
                                break;
                            case EMAIL_EXISTS:
                                DialogUtils.displayDialog("O email fornecido já se encontra associado a outra conta. Por favor insira outro.", "Ok", null, false, null);
                                break;
                            case EMAIL_INVALID:
                                DialogUtils.displayDialog("O email fornecido é inválido.", "Ok", null, false, null);
                                break;
                            case INVALID_SECRET_QUESTION:
                                DialogUtils.displayDialog("A pergunta secreta definida é inválida.", "Ok", null, false, null);
                                break;
                            case INVALID_SECRET_ANSWER:
                                DialogUtils.displayDialog("A resposta secreta deve conter no mínimo 1 e no máximo 100 caracteres.", "Ok", null, false, null);
                                break;
                            case INVALID_POSTAL_CODE:
                                DialogUtils.displayDialog("Código postal inválido. Especifique um código postal, indicando o CP4 (4 dígitos, entre 1000 e 9999) e o CP3 (3 dígitos, entre 000 e 999) ", "Ok", null, false, null);
                                break;
                            // ACTIVATION_EMAIL_ERROR and any unlisted error share the same
                            // contact-the-administrator message.
                            case ACTIVATION_EMAIL_ERROR:
                                DialogUtils.displayDialog("Não foi possível registar a conta. Contate o administrador.", "Ok", null, false, null);
                                break;
                            default:
                                DialogUtils.displayDialog("Não foi possível registar a conta. Contate o administrador.", "Ok", null, false, null);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Disables the button first and re-enables it only when every condition holds, so any failing
     * check leaves it disabled.
     */
    private void validateRegisterButton() {

        String username = fieldUsernameSimple.getText();
        String email = fieldEmail.getText();
        char[] password = fieldPasswordSimple.getText().toCharArray();
        char[] passwordConfirmation = fieldPasswordConfirmation.getText().toCharArray();

        btnRegister.setDisable(true);

        // The empty check short-circuits validateEmail, so an empty email is rejected without
        // showing the email error label or error style.
        boolean isEmailValid = !email.equals("") && validateEmail(email);

        // validatePasswordCombination comes first and so runs on every change, since it also
        // resets and updates the password styles; the later checks only decide the button.
        if (validatePasswordCombination()
                && checkEmptyFields(username, email, password, passwordConfirmation)
                && isEmailValid
                && cbPrivacy.isSelected()) {
            btnRegister.setDisable(false);
        }
    }

    /**
     * An empty password counts as strong here; validatePasswordCombination rejects empty input
     * before calling this.
     */
    private boolean validatePasswordStrength(String pwd) {

        if (pwd.length() == 0) {
            return true;
        } else {
            return compiledPattern.matcher(pwd).matches();
        }
    }

    /**
     * Besides returning the verdict, toggles the email error label and the emailInputSimpleError
     * style; the contains check keeps the class from being added twice.
     */
    private boolean validateEmail(String email) {
        if (!Validators.isValidEmailAddress(email)) {
            errorEmail.setVisible(true);
            if (!fieldEmail.getStyleClass().contains("emailInputSimpleError")) {
                fieldEmail.getStyleClass().add("emailInputSimpleError");
            }
            return false;
        } else {
            fieldEmail.getStyleClass().remove("emailInputSimpleError");
            errorEmail.setVisible(false);
            return true;
        }
    }

    /**
     * Returns true only when the password is non-empty, matches the strength pattern, the
     * confirmation is non-empty and Validators.areValidPasswords accepts the pair. Styles are
     * reset at the start of each call, so each outcome starts from the default layout: a weak
     * password shows errorText, a rejected pair marks both fields invalid and shows errorLabel,
     * and an accepted pair hides btnViewConfirmation and marks the confirmation valid.
     */
    private boolean validatePasswordCombination() {

        String password = fieldPasswordSimple.getText();
        String passwordConfirmation = fieldPasswordConfirmation.getText();

        loadPasswordDefaultLayout();

        if (Strings.isNullOrEmpty(password)) {
            return false;
        }

        boolean pwdValid = validatePasswordStrength(password);

        if (!pwdValid) {
            // errorText is a single node and a node can have only one parent, so it is added only
            // when the container is empty.
            if (errorContainer.getChildren().size() == 0) {
                errorContainer.getChildren().add(errorText);
                VBox.setMargin(errorContainer, new Insets(2, 0, 0, 0));
            }
            return false;
        }

        // A strong password with an empty confirmation fails without the mismatch styling, so
        // nothing is flagged before the confirmation is typed.
        if (Strings.isNullOrEmpty(passwordConfirmation)) {
            return false;
        }

        boolean passwordValid = Validators.areValidPasswords(password.toCharArray(), passwordConfirmation.toCharArray());

        if (pwdValid && passwordValid) {
            btnViewConfirmation.setVisible(false);
            fieldPasswordConfirmation.getStyleClass().remove("passwordInput");
            fieldPasswordConfirmation.getStyleClass().add("passwordConfirmationValid");
            return true;
        } else {
            fieldPasswordConfirmation.getStyleClass().add("passwordConfirmationInvalid");
            fieldPasswordSimple.getStyleClass().add("passwordConfirmationInvalid");
            errorLabel.setVisible(true);
            if (fieldPasswordConfirmation.getStyleClass().contains("passwordConfirmationValid")) {
                fieldPasswordConfirmation.getStyleClass().add("passwordInput");
                fieldPasswordConfirmation.getStyleClass().remove("passwordConfirmationValid");
            }
            return false;
        }

    }

    /**
     * Returns true only when none of the four values is null or empty. The &= operator evaluates
     * every check, e.g. ("user1", "", [x], [x]) yields false.
     */
    private boolean checkEmptyFields(String username, String email, char[] password, char[] passwordConfirmation) {

        boolean result = true;

        result &= !Strings.isNullOrEmpty(username);
        result &= !Strings.isNullOrEmpty(email);
        result &= password != null && password.length > 0;
        result &= passwordConfirmation != null && passwordConfirmation.length > 0;

        return result;
    }

    /**
     * Returns both password fields to their neutral look; the style swap runs only if the
     * confirmation carries a valid or invalid class, so passwordInput is re-added only after an
     * earlier validation changed it.
     */
    private void loadPasswordDefaultLayout() {

        if (fieldPasswordConfirmation.getStyleClass().contains("passwordConfirmationValid")
                || fieldPasswordConfirmation.getStyleClass().contains("passwordConfirmationInvalid")) {
            fieldPasswordConfirmation.getStyleClass().remove("passwordConfirmationValid");
            fieldPasswordConfirmation.getStyleClass().remove("passwordConfirmationInvalid");
            fieldPasswordConfirmation.getStyleClass().add("passwordInput");
            fieldPasswordSimple.getStyleClass().remove("passwordConfirmationInvalid");
        }
        btnViewConfirmation.setVisible(true);
        errorLabel.setVisible(false);
        // Removes errorText and zeroes the top margin that was set when it was shown.
        errorContainer.getChildren().clear();
        VBox.setMargin(errorContainer, new Insets(0, 0, 0, 0));
    }

    @FXML
    public void handleViewPassword() {
        viewPassword(fieldPasswordSimpleText, fieldPasswordSimple);
    }

    @FXML
    public void handleHidePassword() {
        hidePassword(fieldPasswordSimpleText, fieldPasswordSimple);
    }

    @FXML
    public void handleViewPasswordConfirmation() {
        viewPassword(fieldPasswordConfirmationSimpleText, fieldPasswordConfirmation);
    }

    @FXML
    public void handleHidePasswordConfirmation() {
        hidePassword(fieldPasswordConfirmationSimpleText, fieldPasswordConfirmation);
    }

    @FXML
    public void handleViewPrivacy(MouseEvent event) {
        // Asks for confirmation before leaving the app; PrivacyCallbacks opens the browser only on
        // the positive answer.
        Platform.runLater(() -> DialogUtils.displayDialog("Irá ser redirecionado para a página de Política de Privacidade da app NET.mede e área reservada My NET.mede. " +
                "Pretende continuar?", "OK", "Não, obrigado", true, new PrivacyCallbacks()));
    }

    /**
     * Hides the masked field and shows a plain copy of its current text.
     */
    private void viewPassword(TextField textField, PasswordField passwordField) {
        passwordField.setVisible(false);
        textField.setText(passwordField.getText());
        textField.setVisible(true);
    }

    /**
     * Clears the plain copy when hiding so the unmasked text does not linger in the hidden field;
     * the masked field keeps its own text.
     */
    private void hidePassword(TextField textField, PasswordField passwordField) {
        textField.setVisible(false);
        textField.setText("");
        passwordField.setVisible(true);
    }

    class PrivacyCallbacks implements CallbackActions {

        @Override
        public void positiveAction() {
            // The address is Constants.PORTAL_URL followed by a fixed path, opened in the system's
            // default browser.
            OSUtils.openUrlOnDefaultBrowser(Constants.PORTAL_URL + "/politica-privacidade-app-publico");
        }

        @Override
        public void negativeAction() {

        }
    }

    /**
     * Inner, non-static class so it can read the form fields and navigationController of the
     * enclosing controller.
     */
    private class RegistrationSuccessCallbacks implements CallbackActions {

        @Override
        public void positiveAction() {

            // The cast assumes the controller registered as "welcome" is a WelcomeController;
            // anything else throws ClassCastException. User info is set before the screen switch
            // so the welcome screen has it when shown.
            WelcomeController controller = (WelcomeController) navigationController.getController("welcome");

            // The fields are read again at this point, so they must still hold the submitted
            // values.
            controller.setUserInfo(fieldUsernameSimple.getText(), fieldEmail.getText());

            navigationController.setScreen("welcome");
        }

        @Override
        public void negativeAction() {

        }
    }
}
