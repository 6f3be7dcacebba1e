/*
 * Tests the registration screen, reached from a signed-out sign-in screen for each test.
 * Client-side checks are driven by filling the whole form at once and reading the error nodes and
 * the register button's disabled state. A successful registration is followed through the welcome
 * screen, a resent activation mail and activation via the mailed link, checked with direct
 * authentication calls. The last test submits taken or too-short names and checks that the dialog
 * shown matches only the first error the server reports.
 */
package com.jalretro.umeter.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalretro.umeter.FxTest;
import com.jalretro.umeter.Main;
import com.jalretro.umeter.utils.Constants;

import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

import pt.vellavia.api.auth.AuthManager;
import pt.vellavia.api.auth.AuthRequest;

class RegistrationFlowTest {

    /**
     * Shared by the first-error test, which checks both its presence and its absence.
     */
    private static final String EMAIL_TAKEN = "O email fornecido já se encontra associado a outra conta. Por favor insira outro.";

    /**
     * Starts signed out, presses register on the sign-in screen and returns the registration
     * controller.
     */
    private static RegistrationController registration() throws Exception {
        Screens.start(Screens.SIGNED_OUT);
        Screens.waitScreen(Main.AUTHENTICATION_SCREEN);
        FxTest.runFx(() -> Screens.<AuthenticationController>controller(Main.AUTHENTICATION_SCREEN).handleRegisterButtonAction(null));
        Screens.waitScreen(Main.REGISTRATION_SCREEN);
        return Screens.controller(Main.REGISTRATION_SCREEN);
    }

    /**
     * Sets every field and ticks privacy in one FX task, so validation sees the complete form.
     */
    private static void fill(RegistrationController r, String name, String email, String password, String confirmation) {
        FxTest.runFx(() -> {
            r.fieldUsernameSimple.setText(name);
            r.fieldEmail.setText(email);
            r.fieldPasswordSimple.setText(password);
            r.fieldPasswordConfirmation.setText(confirmation);
            r.cbPrivacy.setSelected(true);
        });
    }

    /**
     * Always uses a valid matching password, so only the name or email decides the dialog.
     */
    private static void register(RegistrationController r, String name, String email, String dialog) {
        fill(r, name, email, "Registo!2024", "Registo!2024");
        FxTest.runFx(r.btnRegister::fire);
        Screens.answerDialog(dialog);
    }

    @Test
    void weakThenGoodPasswordRegistersWelcomesResendsAndActivates() throws Exception {
        RegistrationController r = registration();
        String name = Screens.unique("registo.");
        String email = name + "@exemplo.pt";

        fill(r, name, email, "fraca1234", "fraca1234");
        // A weak password puts a message starting "Pela sua segurança" as the first error node.
        assertTrue(FxTest.onFx(() -> ((Text) r.errorContainer.getChildren().get(0)).getText().startsWith("Pela sua segurança")));
        assertTrue(FxTest.onFx(r.btnRegister::isDisabled));

        fill(r, name, email, "Registo!2024", "Registo!2025");
        // A mismatched confirmation shows the error label with no detail nodes.
        assertTrue(FxTest.onFx(() -> r.errorLabel.isVisible() && r.errorContainer.getChildren().isEmpty()), "mismatch shown");
        assertTrue(FxTest.onFx(r.btnRegister::isDisabled));

        fill(r, name, email, "Registo!2024", "Registo!2024");
        assertFalse(FxTest.onFx(r.btnRegister::isDisabled));
        FxTest.runFx(r.btnRegister::fire);
        Screens.answerDialog("Conta registada com sucesso. Verifique o seu email.");
        Screens.waitScreen(Main.WELCOME_SCREEN);
        WelcomeController welcome = Screens.controller(Main.WELCOME_SCREEN);
        assertEquals(name, FxTest.onFx(welcome.lblUsername::getText));

        FxTest.runFx(() -> welcome.handleResendEmail(null));
        Screens.answerDialog("E-mail reenviado com sucesso.");
        // The original and the resent mail give two activation links.
        assertEquals(2, Screens.mailedLinks(email, "ativar").size());

        // Before activation, the credentials give 401.
        assertEquals(401, AuthManager.authenticate(Constants.SERVER_ADDR, new AuthRequest(name, "Registo!2024".toCharArray())).getStatusCode());
        // Following the second, resent link activates the account; the same credentials then give
        // 412 instead of 401.
        assertTrue(Screens.get(Screens.mailedLinks(email, "ativar").get(1)).contains("Conta ativada"));
        assertEquals(412, AuthManager.authenticate(Constants.SERVER_ADDR, new AuthRequest(name, "Registo!2024".toCharArray())).getStatusCode());
    }

    @Test
    void invalidEmailIsMarkedAndKeepsRegisterDisabled() throws Exception {
        RegistrationController r = registration();
        // A domain without a top-level part is marked invalid.
        fill(r, "nome.valido", "nome.valido@exemplo", "Registo!2024", "Registo!2024");
        assertTrue(FxTest.onFx(() -> r.errorEmail.isVisible() && r.fieldEmail.getStyleClass().contains("emailInputSimpleError")));
        assertTrue(FxTest.onFx(r.btnRegister::isDisabled));
        fill(r, "nome.valido", "nome.valido@exemplo.pt", "Registo!2024", "Registo!2024");
        assertFalse(FxTest.onFx(() -> r.errorEmail.isVisible() || r.btnRegister.isDisabled()));
    }

    @Test
    void theServersFirstErrorChoosesTheDialog() throws Exception {
        RegistrationController r = registration();
        // user name and e-mail both taken: only the first error (user name) is shown
        register(r, "teste.ativo", "ativo@exemplo.pt", "O utilizador fornecido já está associado a outra conta. Por favor insira outro.");
        assertTrue(Screens.dialogs(EMAIL_TAKEN).isEmpty());
        // "abcd" has only four characters, so the length error is shown.
        register(r, "abcd", Screens.unique("curto.") + "@exemplo.pt", "O nome de utilizador deverá ter mais de 5 caracteres.");
        // A fresh user name with a taken email isolates the email error.
        register(r, Screens.unique("usado."), "ativo@exemplo.pt", EMAIL_TAKEN);
    }
}
