package com.jalretro.umeter;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jalretro.umeter.controllers.Screens;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;

import javafx.event.EventHandler;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

/**
 * The window's close as Main.start sets it up: with a system tray it hides the window and the
 * tray icon shows it again; without one, closing goes through hide(), which ends the program
 * (not fired here: it would end the JavaFX platform the other tests share).
 */
class TrayFlowTest {

    @Test
    void closingHidesToTheTrayAndTheIconShowsTheWindowAgain() throws Exception {
        Stage stage = Screens.start(Screens.SIGNED_OUT);
        EventHandler<WindowEvent> close = FxTest.onFx(stage::getOnCloseRequest);
        assertNotNull(close, "closing the window is handled, tray or not");
        if (SystemTray.isSupported()) {
            TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
            TrayIcon icon = icons[icons.length - 1];
            FxTest.runFx(() -> close.handle(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
            FxTest.waitForFx("hidden to the tray", 5000, () -> !stage.isShowing());
            icon.getActionListeners()[0].actionPerformed(new ActionEvent(icon, ActionEvent.ACTION_PERFORMED, "Abrir"));
            FxTest.waitForFx("shown again", 5000, stage::isShowing);
            SystemTray.getSystemTray().remove(icon);
        }
        FxTest.runFx(stage::hide);
    }
}
