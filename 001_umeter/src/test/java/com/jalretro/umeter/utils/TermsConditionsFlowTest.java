/*
 * Stores a local terms version one below the server's, so at start the program shows the terms
 * dialog and hides the main window. Refusing closes the dialog and leaves the terms unaccepted. A
 * new async check shows the dialog again. Accepting shows the main window and writes the server
 * version to the settings file, and the next start shows no dialog.
 */
package com.jalretro.umeter.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalretro.umeter.FxTest;
import com.jalretro.umeter.controllers.Screens;

import javafx.scene.control.Button;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class TermsConditionsFlowTest {

    @Test
    void newerServerTermsHideTheProgramUntilAcceptedAndTheAcceptanceIsKept() throws Exception {
        long server = TermsConditiionsManager.getServerTanCversion().getVersion();
        Stage main = Screens.start("{\"tourDisplayed\":true,\"terminalID\":\"t-5\",\"localTermsAndConditions\":\"" + (server - 1) + "\"}");

        FxTest.waitFor("terms dialog", 20000, () -> Screens.button("ACEITAR") != null);
        FxTest.waitForFx("main window hidden", 10000, () -> !main.isShowing());
        Button accept = Screens.button("ACEITAR");
        WebView page = FxTest.onFx(() -> (WebView) accept.getScene().getRoot().lookup(".web-view"));
        String text = TermsConditiionsManager.getServerTanCversion().getText();
        // The dialog's web view loads a page, so the test waits until the element with id termos
        // holds exactly the server text.
        FxTest.waitForFx("server text in the portal page", 20000, () -> text.equals(page.getEngine().executeScript("document.getElementById('termos').innerHTML")));

        FxTest.runFx(Screens.button("NÃO ACEITAR")::fire);
        assertNull(Screens.button("ACEITAR"));
        assertFalse(TermsConditiionsManager.areTermsAccepted(false), "tests refuse to run");

        TermsConditiionsManager.checkTermsAcceptedAsync();
        FxTest.waitFor("terms dialog again", 20000, () -> Screens.button("ACEITAR") != null);
        FxTest.runFx(Screens.button("ACEITAR")::fire);
        assertTrue(FxTest.onFx(main::isShowing));
        assertEquals(String.valueOf(server), SettingsManager.readSettings(Screens.CONFIG).getLocalTermsAndConditions());
        assertTrue(TermsConditiionsManager.areTermsAccepted(false));

        Stage next = FxTest.startMain();
        // The absence of a dialog cannot be waited for, so a fixed three seconds is given for any
        // check to show one.
        Thread.sleep(3000);
        assertNull(Screens.button("ACEITAR"), "no dialog on the next start");
        assertTrue(FxTest.onFx(next::isShowing));
    }
}
