/*
 * Settings page for start-with-system, update checks and sending logs. initialize fills the
 * checkbox from Settings, and handlers write changes back through SettingsManager.saveSettings.
 * Each user action sends an analytics event, except that the start-with-system event is sent only
 * when the option is turned on.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.interfaces.CallbackActions;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.GoogleAnalyticsIntegration;
import com.jalretro.umeter.utils.LogReader;
import com.jalretro.umeter.utils.OSUtils;
import com.jalretro.umeter.utils.SettingsManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class OtherSettingsController extends MenuController {
    private static final Logger LOG = LoggerFactory.getLogger(OtherSettingsController.class);
    /**
     * btnSendLogs and checkLogsSent swap visibility: the button is shown until a log send is
     * confirmed, then the check box replaces it for the life of this screen instance.
     */
    @FXML
    CheckBox checkStartWithSystem;
    @FXML
    CheckBox checkLogsSent;
    @FXML
    Button btnSendLogs;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The superclass setup runs before this screen's own controls are filled from Settings.
        super.initialize(url, resourceBundle);
        Settings settings = Settings.getSingleton();
        checkStartWithSystem.setSelected(settings.isStartupEnabled());
        btnSendLogs.setVisible(true);
        checkLogsSent.setVisible(false);

    }

    public void handleCheckStartWithSystem(ActionEvent actionEvent) {

        // The analytics event fires only when the option is switched on; the new value is stored
        // and saved in both cases.
        if(checkStartWithSystem.isSelected()){
            GoogleAnalyticsIntegration.sendEvent("Definicoes", "Outras_Opcoes", "Outras_Opcoes_Iniciar_Aplicacao_com_o_Sistema");
        }
        Settings.getSingleton().setStartupEnabled(checkStartWithSystem.isSelected());
        SettingsManager.saveSettings();
    }

    public void handleCheckForUpdates(ActionEvent actionEvent) {
        GoogleAnalyticsIntegration.sendEvent("Definicoes", "Outras_Opcoes", "Outras_Opcoes_Verificar_Atualizacoes");
       SettingsManager.checkForUpdates(true);
    }

    public void handleSendLogsAction(ActionEvent actionEvent) {
        GoogleAnalyticsIntegration.sendEvent("Definicoes", "Outras_Opcoes", "Outras_Opcoes_Ficheiro_de_Logs");

        DialogUtils.displayDialog("Ajude-nos a melhorar a ferramenta e envie-nos os relatórios de erros de funcionamento! Obrigado!", "Enviar relatório", "Cancelar", true, new CallbackActions() {
            @Override
            public void positiveAction() {

                // Logs are read before the marked message below is written.
                LogReader.read();

                // The SMTP marker tags this message so that logging configuration filtering on
                // that marker can act on it. The text records the OS, the OS version, the app
                // version and the login.
                Marker smtpTrigger = MarkerFactory.getMarker("SMTP");
                LOG.info(smtpTrigger,"Sending email with log buffers for app in OS: "+OSUtils.currentOs+" ("+OSUtils.osVersion+") with mynetmedepro version: "+ Constants.APPVersion+" for user: " + Settings.getSingleton().getLogin());
                btnSendLogs.setVisible(false);
                checkLogsSent.setVisible(true);
            }

            @Override
            public void negativeAction() {
            }
        });
    }
}
