/*
 * Builds and shows a small NET.mede message window with an icon, the message text and one or two
 * buttons, and reports the user's choice through a CallbackActions object. The window is shown
 * without waiting, so the caller returns at once and the choice arrives later through the button
 * handlers on the JavaFX thread.
 */
package com.jalretro.umeter.utils;

import com.jalretro.umeter.interfaces.CallbackActions;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Must run on the JavaFX application thread because it creates a Stage. A null
     * negativeButtonTitle gives a single-button dialog, and null callbacks make either button just
     * close the window.
     */
    public static void displayDialog(String dialogMessage, String positiveButtonTitle, String negativeButtonTitle, boolean alwaysOnTop, CallbackActions callbacks) {

        final Stage dialogStage = new Stage();
        dialogStage.setAlwaysOnTop(alwaysOnTop);
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.setFullScreen(false);
        dialogStage.setResizable(false);
        // getResource returns null when the image is not on the classpath, and toExternalForm then
        // throws NullPointerException before any window appears; the image at 729 has the same
        // rule.
        dialogStage.getIcons().add(new Image(DialogUtils.class.getResource("/images/VellaVia/Icon.png").toExternalForm()));
        dialogStage.setTitle("NET.mede");
        // messages box content
        HBox content = new HBox();
        content.setAlignment(Pos.CENTER);
        content.setSpacing(10);
        // image view
        ImageView imageView = new ImageView();
        imageView.setImage(new Image(DialogUtils.class.getResource("/images/refactor/net-mede-about@1x.png").toExternalForm()));
        Label exitLabel = new Label(dialogMessage);
        exitLabel.setWrapText(true);
        exitLabel.setPrefWidth(310);
        exitLabel.setAlignment(Pos.BASELINE_CENTER);

        content.getChildren().addAll(imageView, exitLabel);
        // exit dialog buttons
        final HBox hBox = new HBox();
        hBox.setAlignment(Pos.BASELINE_RIGHT);
        hBox.setSpacing(35);
        // positive button
        Button yesBtn = new Button(positiveButtonTitle);
        yesBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The window closes before the callback runs, so the callback can open another
                // dialog without this one still on screen.
                dialogStage.close();
                if (callbacks != null) {
                    callbacks.positiveAction();
                }
            }
        });
        hBox.getChildren().add(yesBtn);
        if (negativeButtonTitle != null) {
            // negative button
            Button noBtn = new Button(negativeButtonTitle);
            noBtn.setOnAction((final ActionEvent e) -> {
                dialogStage.close();
                if (callbacks != null) {
                    callbacks.negativeAction();
                }
            });

            hBox.getChildren().add(noBtn);
        }

        // main vertical pane
        VBox vBox = new VBox();
        vBox.setSpacing(14);
        vBox.getChildren().addAll(content, hBox);
        vBox.setPadding(new Insets(15, 30, 15, 30));
        // final stage initialization
        dialogStage.setScene(new Scene(vBox));
        // show() returns immediately, unlike showAndWait, so no code after this call sees the
        // user's answer.
        dialogStage.show();

    }
}
