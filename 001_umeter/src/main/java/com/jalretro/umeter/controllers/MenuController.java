package com.jalretro.umeter.controllers;

import com.jalretro.umeter.controllers.menu.BottomMenuController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.ControlledScreen;
import com.jalretro.umeter.utils.GoogleAnalyticsIntegration;
import com.jalretro.umeter.utils.OSUtils;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

/**
 * FXML Controller class
 *
 */
public class MenuController implements ControlledScreen, Initializable
{
    @FXML
    BottomMenuController bottomMenu;

    // Main Application navigation controller
    NavigationController navigationController;

    @Override
    public void setScreenParent(NavigationController navigationController)
    {
        this.navigationController = navigationController;
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle)
    {
        // bottomMenu is null when the view has no bottom menu, so there is nothing to deactivate.
        if (bottomMenu == null)
            return;

        bottomMenu.setInactive();
    }

    /**
     * Sends a tracking event to Google Analytics when user clicks on phone
     * number.
     */
    public void handlePhoneClick()
    {
        GoogleAnalyticsIntegration.sendEvent("Pagina_de_Contactos", "Chamada_Telefone", "Chamada_Telefone");
    }
    
    public void handleEmailClick()
    {
        GoogleAnalyticsIntegration.sendEvent("Pagina_de_Contactos", "Endereco_Email", "Endereco_Email");
        // Without the platform's Desktop MAIL action (Linux without GNOME libraries) the address goes
        // to the desktop's opener (xdg-open), which hands it to the mail client.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
            OSUtils.openUrlOnDefaultBrowser("mailto:support@helpdesk.example?subject=Suporte%20MyNET.Mede");
            return;
        }
        if (Desktop.isDesktopSupported()) {
          Desktop desktop = Desktop.getDesktop();
          if (desktop.isSupported(Desktop.Action.MAIL)) {
            try {
              // The subject is percent-encoded, so %20 becomes a space. A failure to build the URI
              // or open the mail client is only printed.
              URI mailto = new URI("mailto:support@helpdesk.example?subject=Suporte%20MyNET.Mede");
              desktop.mail(mailto);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
    }

}
