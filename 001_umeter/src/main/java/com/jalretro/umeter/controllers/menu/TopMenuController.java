/*
 * Opens the side menu. Before switching, it stores the screen being shown in a public static
 * field.
 */
package com.jalretro.umeter.controllers.menu;

import com.jalretro.umeter.controllers.navigation.NavigationController;

import javafx.event.ActionEvent;

public class TopMenuController {

    public static String currentScreen = null;

    public void handleShowMenu(ActionEvent event) {
        currentScreen = NavigationController.getSingleton().getCurrentScreen();
        NavigationController.getSingleton().setScreen("lateralMenu");
    }

}
