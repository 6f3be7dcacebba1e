/*
 * Provides the bottom bar of the screen. It loads its own FXML with this HBox as both root and
 * controller. The test button saves settings, then opens either the test screen or its results,
 * based on a static flag in the connection test controller. The results button first requests a
 * one-time token using the stored session cookie. If that succeeds, it asks the user to confirm,
 * and the confirmation callback on this same object opens the dashboard page.
 */
package com.jalretro.umeter.controllers.menu;

import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.CallbackActions;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.token.TokenHelper;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.GoogleAnalyticsIntegration;
import com.jalretro.umeter.utils.SettingsManager;

import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.api.user.OtTokenManager;

public class BottomMenuController  extends HBox implements CallbackActions {

    private static final Logger LOG = LoggerFactory.getLogger(BottomMenuController.class);

    @FXML
    Button btnMenuTest;

    /**
     * The root and controller must be set before load so the FXML root binds to this HBox and
     * btnMenuTest gets injected. A missing or unreadable FXML file makes the constructor throw an
     * unchecked exception.
     */
    public BottomMenuController(){
        FXMLLoader fxmlLoader = new FXMLLoader(
                getClass().getResource("/views/menu/bottom.fxml"));

        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();

        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Takes the selected style off the test button and gives it the not-selected style instead.
     */
    public void setInactive() {
        btnMenuTest.getStyleClass().remove("bottom-menu-button-selected");
        btnMenuTest.getStyleClass().add("bottom-menu-test-not-selected");
    }

    public void handleTests(ActionEvent event) {

        SettingsManager.saveSettings();
        // While the flag is set, the test button shows the results screen instead of a fresh test
        // screen.
        String screenToLoad = ConnectionTestController.showResults ? "connectionTestResults" : "connectionTest";
        NavigationController.getSingleton().setScreen(screenToLoad);
    }

    public void handleResults(ActionEvent event) {

        GoogleAnalyticsIntegration.sendEvent("Pagina_de_Teste", "Aceder_Area_Privada", "Clique_Botao_Resultados");
        handleShowDashboard(true);

    }
    
    /**
     * If authorization fails while reload is true, the token request is retried once with reload
     * false. A second failure sends the user to the authentication screen. Any other token error
     * is only logged, and no dialog appears. The confirmation dialog is reached only when the
     * token call returns normally.
     */
    private void handleShowDashboard(boolean reload) {
        
        try {
            OtTokenManager.genereteOtToken(Constants.SERVER_ADDR, Settings.getSingleton().getCookie());
        } catch (OperationException e) {
            LOG.error("Error while generating one time token", e);
            return;
        } catch (UnauthorizedException e){
            LOG.error("User not authenticated");
            if(reload){
                handleShowDashboard(false);
            }else{
                NavigationController.getSingleton().setScreen("authentication");
            }
            return;
        }
        // Shown later on the FX thread. Passing this as the callback sends the OK choice to
        // positiveAction below.
        Platform.runLater(() ->
                DialogUtils.displayDialog("Irá ser redirecionado para o My NET.mede. Pretende continuar?",
                        "OK", "Não, obrigado", true, BottomMenuController.this));
    }

    @Override
    public void positiveAction() {
        TokenHelper.loadPage("dashboard");
    }

    @Override
    public void negativeAction() {
    }
}
