/*
 * Drives the side menu. Each handler sends an analytics event, then either switches screens
 * through the navigation controller injected by setScreenParent, or shows a confirmation dialog.
 * The dialog's callback opens an external page or a page reached through the token helper.
 * Handlers that check the event for null skip analytics when code calls them with null. After
 * confirmation, logout stops scheduled tests, wipes and saves the settings, clears shared network,
 * registration and credential state, and returns to the authentication screen. Closing the menu
 * saves settings and goes back to the previous screen.
 */
package com.jalretro.umeter.controllers.menu;

import com.jalretro.umeter.controllers.AuthenticationController;
import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.OtherSettingsController;
import com.jalretro.umeter.controllers.SchedulerController;
import com.jalretro.umeter.controllers.menu.NavigationDialog.RegisterConnection.RegistrationRequest;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.CallbackActions;
import com.jalretro.umeter.interfaces.ControlledScreen;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.scheduler.TestsSchedulerManager;
import com.jalretro.umeter.token.TokenHelper;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.GoogleAnalyticsIntegration;
import com.jalretro.umeter.utils.OSUtils;
import com.jalretro.umeter.utils.SettingsManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class LateralMenuController implements ControlledScreen, Initializable {

    public Label lblVersion;
    /**
     * Must be injected before any handler that switches screens runs, because those handlers use
     * this field without a null check.
     */
    private NavigationController navigationController;

    @Override
    public void setScreenParent(NavigationController navigationController) {
        this.navigationController = navigationController;
    }
    
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The version text comes from the settings manager when the FXML is loaded.
        lblVersion.setText(SettingsManager.getAppVersion());
    }

    public void handleEditProfile(ActionEvent event) {
        GoogleAnalyticsIntegration.sendEvent("Menu", "Editar_Perfil", "Editar_Perfil");
        Platform.runLater(() ->
                DialogUtils.displayDialog("Irá ser redirecionado para área reservada My NET.mede para editar o seu perfil. Pretende continuar?",
                        "OK", "Não, obrigado", true,
                        new EditProfileCallbacks()));
    }

    /**
     * The scheduler controller is loaded before its screen is shown, so the screen opens with
     * freshly loaded data.
     */
    public void handleScheduler(ActionEvent actionEvent) {
        if (actionEvent != null) {
            GoogleAnalyticsIntegration.sendEvent("Menu", "Testes_Automaticos", "Testes_Automaticos");
        }
        SchedulerController controller = ((SchedulerController) navigationController.getController("scheduler"));
        controller.load();
        navigationController.setScreen("scheduler");
    }

    public void handleOtherSettings(ActionEvent actionEvent) {
        if (actionEvent != null) {
            GoogleAnalyticsIntegration.sendEvent("Menu", "Outras_Opcoes", "Outras_Opcoes");
        }
        // The controller is looked up through the singleton rather than the injected field. It is
        // then re-initialized with null URL and bundle.
        OtherSettingsController settingsController =
                (OtherSettingsController) NavigationController.getSingleton().getController("settings");
        settingsController.initialize(null, null); //refresh state
        navigationController.setScreen("settings");
    }

    public void handleAbout(ActionEvent event) {
        if (event != null) {
            GoogleAnalyticsIntegration.sendEvent("Menu", "Sobre_o_NET.mede", "Sobre_o_NET.mede");
        }
        Platform.runLater(() -> DialogUtils.displayDialog("Irá ser redirecionado para a página Sobre o NET.mede. Pretende continuar?",
                "OK", "Não, obrigado", true, new AboutCallbacks()));
    }

    public void handleHelp(ActionEvent event) {
        if (event != null) {
            GoogleAnalyticsIntegration.sendEvent("Menu", "Ajuda", "Ajuda");
        }
        Platform.runLater(() -> DialogUtils.displayDialog("Irá ser redirecionado para uma página de perguntas " +
                        "frequentes do portal do consumidor da ANACOM. Pretende continuar?", "OK",
                "Não, obrigado", true, new HelpCallbacks()));
    }

    public void handlePrivacyPolicy(ActionEvent event) {
        if (event != null) {
            GoogleAnalyticsIntegration.sendEvent("Menu", "Politica_de_Privacidade", "Politica_de_Privacidade");
        }
        Platform.runLater(() ->
                DialogUtils.displayDialog("Para efectuar esta operação irá ser redirecionado para área reservada My NET.mede. Pretende continuar?",
                        "OK", "Não, obrigado", true,
                        new PrivacyPolicyCallbacks()));
    }

    public void handleTaC(ActionEvent event) {
        if (event != null) {
            GoogleAnalyticsIntegration.sendEvent("Menu", "Termos_e_Condicoes", "Termos_e_Condicoes");
        }
        navigationController.setScreen("termsAndConditions");
    }

    public void handleContacts(ActionEvent event) {
        if (event != null) {
            GoogleAnalyticsIntegration.sendEvent("Menu", "Contactos", "Contactos");
        }
        navigationController.setScreen("contacts");
    }

    /**
     * This handler has no null check, so every call sends the analytics event, including calls
     * made from code.
     */
    public void handleLogoutButtonAction(ActionEvent actionEvent) {
        GoogleAnalyticsIntegration.sendEvent("Menu", "Sair_da_Aplicacao", "Sair_da_Aplicacao");
        Platform.runLater(() -> DialogUtils.displayDialog("Pretende terminar a sessão e sair do NET.mede?", "OK",
                "Não, obrigado", true, new LogoutCallbacks()));
    }

    /**
     * Settings are saved first, then the navigation controller's recorded previous screen is shown
     * again.
     */
    public void toggleLeftDrawer(ActionEvent actionEvent) {
        SettingsManager.saveSettings();
        navigationController.setScreen(NavigationController.getSingleton().getPreviousScreen());
    }

    /**
     * The order of these steps matters. Scheduled tests are stopped before the settings are
     * cleared. Saving right after clearing makes the empty settings persist. Resetting showResults
     * makes the bottom bar's test button open a new test instead of the last user's results. The
     * authentication screen is shown last, after its credentials are cleared.
     */
    class LogoutCallbacks implements CallbackActions {

        @Override
        public void positiveAction() {
            TestsSchedulerManager.stopTests();
            TestsSchedulerManager.stop();
            Settings.getSingleton().clearSettings();
            SettingsManager.saveSettings();
            ConnectionTestController.setNetwork(null);
            RegistrationRequest.getSingleton().clearRequest();
            AuthenticationController controller = (AuthenticationController) navigationController.getController("authentication");
            controller.clearCredentials();
            ConnectionTestController.showResults = false;
            navigationController.setScreen("authentication");
        }

        @Override
        public void negativeAction() {
        }
    }

    /**
     * On OK, opens the fixed help URL in the system's default browser.
     */
    class HelpCallbacks implements CallbackActions {

        @Override
        public void positiveAction() {
            OSUtils.openUrlOnDefaultBrowser(Constants.HELP_URL);
        }

        @Override
        public void negativeAction() {
        }
    }

    /**
     * On OK, opens the profile page by name through the token helper.
     */
    class EditProfileCallbacks implements CallbackActions {

        @Override
        public void positiveAction() {
            TokenHelper.loadPage("profile");
        }

        @Override
        public void negativeAction() {
        }
    }

    /**
     * On OK, opens the policy page by name through the token helper.
     */
    class PrivacyPolicyCallbacks implements CallbackActions {

        @Override
        public void positiveAction() {
            TokenHelper.loadPage("policy");
        }

        @Override
        public void negativeAction() {
        }
    }

    /**
     * On OK, opens the fixed about URL in the system's default browser.
     */
    class AboutCallbacks implements CallbackActions {

        @Override
        public void positiveAction() {
            OSUtils.openUrlOnDefaultBrowser(Constants.ABOUT_URL);
        }

        @Override
        public void negativeAction() {
        }
    }

}
