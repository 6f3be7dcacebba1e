/*
 * Drives the sign-in screen through the running program. Each test starts it signed out with
 * Screens, types into the authentication controller's fields on the FX thread and then reads the
 * navigation singleton's current screen. The first test checks when the sign-in button is enabled,
 * the second checks a refused login, and the third follows a fresh account from creation and
 * activation through privacy-policy acceptance to a restart that signs in from the stored login.
 */
package com.jalretro.umeter.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalretro.umeter.FxTest;
import com.jalretro.umeter.Main;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.SettingsManager;

import java.util.List;

import javafx.concurrent.Worker;

import org.junit.jupiter.api.Test;

import pt.vellavia.api.user.UserManager;
import pt.vellavia.api.user.UserRegistrationOperationRequest;

class SignInFlowTest {

    /**
     * Waits up to 20 s for the authentication screen before taking its controller, so the fields
     * exist when a test touches them.
     */
    private static AuthenticationController signedOut() throws Exception {
        Screens.start(Screens.SIGNED_OUT);
        Screens.waitScreen(Main.AUTHENTICATION_SCREEN);
        return Screens.controller(Main.AUTHENTICATION_SCREEN);
    }

    /**
     * Button.fire does nothing while the button is disabled, so both fields are filled in the same
     * FX task first and the button has followed them by the time it is fired.
     */
    private static void signIn(AuthenticationController c, String login, String password) {
        FxTest.runFx(() -> {
            c.fieldEmail.setText(login);
            c.fieldPasswordSimple.setText(password);
            c.buttonSignIn.fire();
        });
    }

    @Test
    void signInStaysDisabledUntilBothFieldsAreValid() throws Exception {
        AuthenticationController c = signedOut();
        // Each step changes one field and reads the button in the same FX task: an e-mail alone,
        // then a password of three spaces, then a one-letter password, then an emptied e-mail.
        assertTrue(FxTest.onFx(() -> {
            c.fieldEmail.setText("ativo@exemplo.pt");
            return c.buttonSignIn.isDisabled();
        }), "no password");
        assertTrue(FxTest.onFx(() -> {
            c.fieldPasswordSimple.setText("   ");
            return c.buttonSignIn.isDisabled();
        }), "blank password");
        assertFalse(FxTest.onFx(() -> {
            c.fieldPasswordSimple.setText("x");
            return c.buttonSignIn.isDisabled();
        }));
        assertTrue(FxTest.onFx(() -> {
            c.fieldEmail.setText("");
            return c.buttonSignIn.isDisabled();
        }), "no e-mail");
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        AuthenticationController c = signedOut();
        signIn(c, "ativo@exemplo.pt", "Errada!2024");
        // answerDialog waits for the refusal dialog and presses its first button; after that the
        // screen must not have moved and the button must be usable again.
        Screens.answerDialog("Credenciais inválidas ou conta inativa.");
        assertEquals(Main.AUTHENTICATION_SCREEN, NavigationController.getSingleton().getCurrentScreen());
        assertFalse(FxTest.onFx(c.buttonSignIn::isDisabled));
    }

    @Test
    void firstSignInGoesThroughThePrivacyPolicyAndARestartSignsInByItself() throws Exception {
        // unique appends the nanosecond clock in base 36, so each run registers a new address and
        // the outbox lookup finds only this account's mail.
        String name = Screens.unique("entrada.");
        String email = name + "@exemplo.pt";
        UserManager.createAccount(Constants.SERVER_ADDR, new UserRegistrationOperationRequest(name, email, "Entrada!2024".toCharArray()));
        // The account stays inactive until its activation link, the oldest one mailed to this
        // address, has been fetched.
        List<String> activation = Screens.mailedLinks(email, "ativar");
        assertTrue(Screens.get(activation.get(0)).contains("Conta ativada"));

        AuthenticationController c = signedOut();
        signIn(c, email, "Entrada!2024");
        // A first sign-in by an account that has not accepted the policy lands on the policy
        // screen rather than the next one.
        Screens.waitScreen(Main.PRIVACY_POLICY_SCREEN);

        PrivacyPolicyController policy = Screens.controller(Main.PRIVACY_POLICY_SCREEN);
        // The accept element exists only once the page has loaded, so the test waits for SUCCEEDED
        // before clicking it by id.
        FxTest.waitForFx("policy page", 20000, () -> policy.wvContent.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED);
        FxTest.runFx(() -> policy.wvContent.getEngine().executeScript("document.getElementById('aceitar').click()"));
        Screens.waitScreen(Main.SERVICE_DETECTION_SCREEN);
        // The login is read back from the encrypted settings file, and the wait covers a write
        // that lands after the screen change.
        FxTest.waitForFx("credentials stored", 10000, () -> email.equals(SettingsManager.readSettings(Screens.CONFIG).getLogin()));

        // A new start with the stored login must skip authentication and reach service detection
        // by itself.
        FxTest.startMain();
        Screens.waitScreen(Main.SERVICE_DETECTION_SCREEN);
    }
}
