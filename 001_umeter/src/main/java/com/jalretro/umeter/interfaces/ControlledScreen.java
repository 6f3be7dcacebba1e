package com.jalretro.umeter.interfaces;

import com.jalretro.umeter.controllers.navigation.NavigationController;

/**
 * A screen controller that receives the navigation controller that loaded it.
 */
public interface ControlledScreen {

    void setScreenParent(NavigationController navigationController);
}
