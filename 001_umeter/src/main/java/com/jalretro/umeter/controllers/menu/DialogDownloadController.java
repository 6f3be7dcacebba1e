/*
 * Backs a download dialog that closes when its background is clicked or its close action fires.
 * Its know-more action opens a second confirmation dialog. On OK, that dialog's inner callback
 * opens a help page in the default browser.
 */
package com.jalretro.umeter.controllers.menu;

import com.jalretro.umeter.controllers.navigation.DialogController;
import com.jalretro.umeter.interfaces.CallbackActions;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.OSUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

public class DialogDownloadController implements Initializable {

	@FXML
	AnchorPane parent;

	/**
	 * The event is ignored, so the background click handler can call this with null.
	 */
	public void handleCloseAction(ActionEvent event) {
		DialogController dc = DialogController.getSingleton();
		dc.closeDialog();
	}

	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {

		// Clicking the background closes the dialog
		parent.setOnMouseClicked(event -> handleCloseAction(null));
	}

	public void onKnowMoreAction(MouseEvent event) {

		Platform.runLater(() ->
				DialogUtils.displayDialog("Irá ser redirecionado para uma página de perguntas frequentes do portal do consumidor da ANACOM. Pretende continuar?",
						"OK", "Não, obrigado", true, new DownloadControllerCallback()));

		// Consuming the click stops it from bubbling up to enclosing handlers. This includes the
		// background handler on parent, which would otherwise close this dialog.
		event.consume();
	}

	/**
	 * Only the OK choice does anything; declining leaves the current dialog open as it is.
	 */
	class DownloadControllerCallback implements CallbackActions {

		@Override
		public void positiveAction() {
			OSUtils.openUrlOnDefaultBrowser(Constants.HELP_CONNECTION_URL);
		}

		@Override
		public void negativeAction() {
		}
	}
}
