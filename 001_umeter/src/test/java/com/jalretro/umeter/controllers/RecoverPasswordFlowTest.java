/*
 * Tests password recovery from the sign-in screen, each test starting the application signed out.
 * The first walks the email field through a malformed, an unknown and a known address, then counts
 * the recovery mails sent and resent. The second calls the private static error handler through
 * reflection to check which dialog a set of errors produces.
 */
package com.jalretro.umeter.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalretro.umeter.FxTest;
import com.jalretro.umeter.Main;

import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import pt.vellavia.api.user.PasswordRecoveryResponse.PasswordRecoveryError;

class RecoverPasswordFlowTest {

    /**
     * Opens the sign-in screen signed out, follows the lost-password link and returns the recovery
     * screen's controller.
     */
    private static RecoverPasswordController recover() throws Exception {
        Screens.start(Screens.SIGNED_OUT);
        Screens.waitScreen(Main.AUTHENTICATION_SCREEN);
        FxTest.runFx(() -> Screens.<AuthenticationController>controller(Main.AUTHENTICATION_SCREEN).handleLostPasswordLinkAction(null));
        Screens.waitScreen(Main.RECOVER_PASSWORD_SCREEN);
        return Screens.controller(Main.RECOVER_PASSWORD_SCREEN);
    }

    /**
     * Types the address and presses recover in a single FX task.
     */
    private static void ask(RecoverPasswordController r, String email) {
        FxTest.runFx(() -> {
            r.fieldEmail.setText(email);
            r.btnRecover.fire();
        });
    }

    @Test
    void invalidAddressIsMarkedUnknownIsRefusedKnownIsSentAndResent() throws Exception {
        RecoverPasswordController r = recover();
        assertTrue(FxTest.onFx(() -> {
            // An address without a top-level domain is marked as an error and keeps the button
            // disabled.
            r.fieldEmail.setText("ativo@exemplo");
            return r.fieldEmail.getStyleClass().contains("emailInputError") && r.btnRecover.isDisabled();
        }));

        ask(r, "ninguem@exemplo.pt");
        Screens.answerDialog("Conta inexistente.");

        // Counting existing links first makes the checks relative, so mails already sent to this
        // address do not matter.
        int before = Screens.mailedLinks("ativo@exemplo.pt", "recuperar").size();
        ask(r, "ativo@exemplo.pt");
        Screens.waitScreen(Main.RECOVER_PASSWORD_MESSAGE_SCREEN);
        RecoverPasswordMessageController message = Screens.controller(Main.RECOVER_PASSWORD_MESSAGE_SCREEN);
        assertEquals("ativo@exemplo.pt", FxTest.onFx(message.lblUserEmail::getText));
        FxTest.waitFor("recovery mail", 10000, () -> count() == before + 1);

        FxTest.runFx(() -> message.handleResendEmail(null));
        FxTest.waitFor("second recovery mail", 10000, () -> count() == before + 2);
        assertFalse(FxTest.onFx(message.btnLogin::isDisabled));
    }

    /**
     * Wraps the checked exception so the count can be used inside a wait condition.
     */
    private static int count() {
        try {
            return Screens.mailedLinks("ativo@exemplo.pt", "recuperar").size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void onlyTheFirstErrorIsShownAndOnlyTheMailErrorHasItsOwnText() throws Exception {
        // The method is private and static, so it is invoked with a null receiver.
        Method choose = RecoverPasswordController.class.getDeclaredMethod("handleRecoveryErrors", Set.class);
        choose.setAccessible(true);
        FxTest.runFx(() -> choose.invoke(null, EnumSet.of(PasswordRecoveryError.PASSWORD_RECOVERY_EMAIL_ERROR)));
        Screens.answerDialog("Houve um problema ao enviar o email de recuperação.");

        // With two errors, only the first gets a dialog, and exactly one such dialog appears.
        FxTest.runFx(() -> choose.invoke(null, EnumSet.of(PasswordRecoveryError.UNKNOWN_EMAIL, PasswordRecoveryError.PASSWORD_RECOVERY_EMAIL_ERROR)));
        FxTest.waitFor("dialog", 10000, () -> !Screens.dialogs("Conta inexistente.").isEmpty());
        assertEquals(1, Screens.dialogs("Conta inexistente.").size());
        assertTrue(Screens.dialogs("Houve um problema ao enviar o email de recuperação.").isEmpty());
        Screens.answerDialog("Conta inexistente.");
    }
}
