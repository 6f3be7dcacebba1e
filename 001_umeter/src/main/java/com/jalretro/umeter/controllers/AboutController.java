/*
 * Shows the about screen: after the inherited initialisation, the embedded web view loads its
 * content from the portal.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.utils.Constants;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.web.WebView;

public class AboutController extends MenuController
{
    @FXML
    WebView wvContent;

    NavigationController navigationController;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle)
    {
        wvContent.getStyleClass().add("scroll-pane");
        super.initialize(url, resourceBundle);
        // The page is fetched from the portal address plus the about path, so this screen needs
        // network access to show anything.
        wvContent.getEngine().load(Constants.PORTAL_URL + "/sobre");
    }

}
