/*
 * Checks the first-run tour. Settings with tourDisplayed false open the tour. Pressing next walks
 * to the last page, where next becomes LOGIN, and pressing it opens sign-in and stores the tour as
 * seen, so the next start goes straight to authentication.
 */
package com.jalretro.umeter.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalretro.umeter.FxTest;
import com.jalretro.umeter.Main;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.utils.SettingsManager;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

class TourFlowTest {

    @Test
    void nextWalksTheFourPagesLoginOpensSignInAndARestartSkipsTheTour() throws Exception {
        Screens.start("{\"tourDisplayed\":false,\"terminalID\":\"t-5\",\"localTermsAndConditions\":\"99\"}");
        Screens.waitScreen(Main.TOUR_SCREEN);
        TourController tour = Screens.controller(Main.TOUR_SCREEN);

        // The tour opens on page 1, so each press moves one page and the web view must then show
        // that page's demo file.
        for (int page = 2; page <= 4; page++) {
            FxTest.runFx(tour.btnNext::fire);
            String location = FxTest.onFx(() -> tour.wvContent.getEngine().getLocation());
            assertTrue(location.endsWith("/views/tour/part_" + page + "/demo.html"), location);
        }
        assertEquals("LOGIN", FxTest.onFx(tour.btnNext::getText));
        assertEquals(Color.web("829448"), FxTest.onFx(tour.circle4::getFill));
        assertTrue(FxTest.onFx(tour.btnPrevious::isVisible));

        FxTest.runFx(tour.btnNext::fire);
        Screens.waitScreen(Main.AUTHENTICATION_SCREEN);
        FxTest.waitForFx("tour stored as seen", 10000, () -> SettingsManager.readSettings(Screens.CONFIG).isTourDisplayed());

        FxTest.startMain();
        // The screen is read right after startMain without waiting, so authentication must already
        // be chosen during start-up.
        assertEquals(Main.AUTHENTICATION_SCREEN, NavigationController.getSingleton().getCurrentScreen());
    }
}
