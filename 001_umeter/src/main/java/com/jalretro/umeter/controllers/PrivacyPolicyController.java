/*
 * Shows the portal's privacy policy page in a WebView and records acceptance with the server. The
 * input listener calls back into handleEvent, which accepts the policy using the stored cookie,
 * saves settings and continues the post-login flow in Main. Both listeners hold the WebView engine
 * and act on its load-state changes.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.Main;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.WebViewInputCallback;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.SettingsManager;
import com.jalretro.umeter.utils.WebViewHyperLinkListner;
import com.jalretro.umeter.utils.WebViewInputListner;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.web.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.events.Event;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.gdpr.PrivacyPolicyManager;
import pt.vellavia.api.kpi.UnauthorizedException;

public class PrivacyPolicyController extends MenuController implements WebViewInputCallback {
    private static Logger LOG = LoggerFactory.getLogger(NavigationController.class);

    @FXML
    WebView wvContent;

    NavigationController navigationController;


    @Override
    public void setScreenParent(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        wvContent.getStyleClass().add("scroll-pane");
        wvContent.getEngine().getLoadWorker().stateProperty().addListener(new WebViewHyperLinkListner(wvContent.getEngine()));
        // Both listeners are attached to the load worker before load is called, so they observe
        // every state change of this page load.
        wvContent.getEngine().getLoadWorker().stateProperty().addListener(new WebViewInputListner(wvContent.getEngine(),this));
        wvContent.getEngine().load(Constants.PORTAL_URL+"/politica-privacidade-app");
    }

    @Override
    public void handleEvent(Event evt) {
         // On a server or authorization failure, an error dialog is shown and the method returns
         // before preventDefault, so the page event keeps its default action and nothing is saved.
         try {
           PrivacyPolicyManager.acceptPrivacyPolicy(Constants.SERVER_ADDR, Settings.getSingleton().getCookie());
        } catch (OperationException |UnauthorizedException e) {
            LOG.error(e.getMessage(),e);
            DialogUtils.displayDialog("Ocorreu um erro ao efectuar a operação.","OK",null,true,null);
            return;
        }
        //desativar evento default:
        evt.preventDefault();

        // A first sign-in answered 412 never reached the write in AuthenticationController, so
        // the credentials are stored here for the next start.
        SettingsManager.saveSettings();
        // Reached only after acceptance succeeded and settings were saved.
        Main.postAuthenticationSuccess();
    }
}
