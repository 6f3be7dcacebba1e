/*
 * Stores the navigation controller handed to it through setScreenParent and has no other
 * behaviour.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.ControlledScreen;

/**
 * FXML Controller class
 *
 */
public class LoadingController implements ControlledScreen
{
    // Main Application navigation controller
    NavigationController navigationController;

    /**
     * Each call overwrites the stored reference, so the most recent navigation controller passed
     * in is the one kept.
     */
    @Override
    public void setScreenParent(NavigationController navigationController)
    {
        this.navigationController = navigationController;
    }

}
