/*
 * Shows the portal's terms and conditions page in a web view styled as a scroll pane, and lets
 * WebViewHyperLinkListner act on the page's load states.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.WebViewHyperLinkListner;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.web.WebView;

public class TermsAConditions extends MenuController {

    @FXML
    WebView wvContent;


    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        wvContent.getStyleClass().add("scroll-pane");
        super.initialize(url, resourceBundle);
        // The listener is attached before load so it also sees the state changes of this first
        // load.
        wvContent.getEngine().getLoadWorker().stateProperty().addListener(new WebViewHyperLinkListner(wvContent.getEngine()));
        wvContent.getEngine().load(Constants.PORTAL_URL+"/termos-condicoes");
    }


}
