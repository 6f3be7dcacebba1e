/*
 * Backs the confirmation dialog shown before a connection test. Ticking the checkbox records the
 * time, closes the dialog, starts the test on the connection test controller, and unticks the box
 * so the next showing starts clear.
 */
package com.jalretro.umeter.controllers.menu;

import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.navigation.DialogController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.utils.GoogleAnalyticsIntegration;

import java.net.URL;
import java.util.Calendar;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;

public class TestConfirmationController implements Initializable {

	@FXML
	AnchorPane parent;

	@FXML
	CheckBox cbConfirmation;

	/**
	 * Epoch milliseconds of the last confirmation, 0 until the first one. It is static, so every
	 * instance shares it.
	 */
	private static Long lastTimeChecked = 0l;

	public static Long getLastTimeChecked() { return lastTimeChecked; }
	public static void setLastTimeChecked(Long value) { lastTimeChecked = value; }

	public void handleCloseAction(ActionEvent event) {

		// A null event means the close came from code, as after a confirmation. The exit event is
		// therefore sent only for user clicks.
		if(event != null)
			GoogleAnalyticsIntegration.sendEvent("Teste_de_Condicoes", "Sair_do_Teste_de_Condicoes", "Sair_do_Teste_de_Condicoes");

		DialogController dc = DialogController.getSingleton();
		dc.closeDialog();
	}

	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {
		cbConfirmation.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
			if (newValue) {
				cbConfirmation.setSelected(true);
				// These steps are deferred until the current selection change has finished being
				// delivered. Setting the box back to false re-enters this listener, but the
				// newValue check ignores it.
				Platform.runLater(() -> {
					GoogleAnalyticsIntegration.sendEvent("Teste_de_Condicoes", "Confirmar_Teste_de_Condicoes", "Confirmar_Teste_de_Condicoes");
					setLastTimeChecked(Calendar.getInstance().getTimeInMillis());
					handleCloseAction(null);
					ConnectionTestController ctc = (ConnectionTestController) NavigationController.getSingleton().getController("connectionTest");
					ctc.startTest();
					cbConfirmation.setSelected(false);
				});
			}
		});
	}
}
