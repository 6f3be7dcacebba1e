/*
 * Drives the speed-choice step of a connection registration flow. It rearranges the step indicator
 * at the top for the detected data source and connection type, highlights the chosen speed button,
 * and stores the choice on the shared registration request. A button press runs handleSelection,
 * which clears both stored speeds, marks the button through setSelected and preselects the next
 * dialog from the detected network. It then either opens the custom-speed dialog or saves the
 * button text and moves on through handleNext. The next step is the location dialog for the ANACOM
 * source and the ISP dialog otherwise, the same split that load uses, and all dialogs and their
 * controllers are looked up by name in the DialogController singleton.
 */
package com.jalretro.umeter.controllers.menu.NavigationDialog.RegisterConnection;

import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.menu.NavigationDialog.Navigation;
import com.jalretro.umeter.controllers.navigation.DialogController;
import com.jalretro.umeter.model.Settings;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;

import pt.vellavia.model.connection.SourceDBType;

public class SpeedController implements Navigation {

    @FXML
    Button btn1, btn2, btn6, btn10, btn12, btn20, btn24, btn30, btn40, btn50, btn60, btn100, btn120, btn150, btn200,
            btn250, btn300, btn400, btn500, btn1000, btnDontKnow, btnOther;

    /**
     * Button that currently carries a selected style class; removeSelected reads it to undo that
     * style, and it stays null until the first setSelected.
     */
    Button selected;

    @FXML
    GridPane gridCircles;

    @FXML
    HBox hBoxOperator, hBoxLocation, hBoxAccess, hBoxSpeed, hBoxTopMenu;

    @FXML
    Label labelOperator, circleLabelLocation, labelLocation, labelAccess,
            circleLabelSpeed, labelSpeed;

    @FXML
    Line leftLineSpeed;

    @FXML
    Button backButton;

    /**
     * Must run before the step is shown, because the step indicator is shared grid state that
     * earlier calls may have changed; every branch sets the grid's left margin, and the other
     * changes depend on which circles are already present.
     */
    public void load() {

        if (Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB) {

            // With the ANACOM source the operator circle and its label are dropped from the
            // indicator.
            gridCircles.getChildren().remove(hBoxOperator);
            gridCircles.getChildren().remove(labelOperator);

            // if it is a mobile connection and it is ANACOM
            if (Settings.getSingleton().getAutoDetectIspResponse().getConnectionType().equals("mobile")) {

                // A mobile connection also skips the access step, so speed becomes step 1 in
                // column 0 and location step 2 in column 1, and the back button, which leads to
                // the access dialog, is removed.
                gridCircles.getChildren().remove(hBoxAccess);
                gridCircles.getChildren().remove(labelAccess);

                hBoxTopMenu.getChildren().remove(backButton);
                circleLabelSpeed.setText("1");
                circleLabelLocation.setText("2");
                hBoxTopMenu.setAlignment(Pos.CENTER);

                leftLineSpeed.setStroke(Paint.valueOf("ffffff"));

                GridPane.setColumnIndex(hBoxSpeed, 0);
                GridPane.setColumnIndex(labelSpeed, 0);
                GridPane.setColumnIndex(hBoxLocation, 1);
                GridPane.setColumnIndex(labelLocation, 1);

                HBox.setMargin(gridCircles, new Insets(0, 0, 0, 0));

            } else {
                // Re-adds the access circle and back button only when an earlier mobile layout
                // took them out, so repeated loads do not add duplicate children.
                if (!gridCircles.getChildren().contains(hBoxAccess)) {

                    hBoxTopMenu.getChildren().add(0, backButton);

                    gridCircles.getChildren().add(hBoxAccess);
                    gridCircles.getChildren().add(labelAccess);
                }

                // Speed is step 2 and location step 3, after the access circle.
                circleLabelSpeed.setText("2");
                circleLabelLocation.setText("3");

                hBoxTopMenu.setAlignment(Pos.CENTER_LEFT);

                leftLineSpeed.setStroke(Paint.valueOf("455356"));

                GridPane.setColumnIndex(hBoxSpeed, 1);
                GridPane.setColumnIndex(labelSpeed, 1);
                GridPane.setColumnIndex(hBoxLocation, 2);
                GridPane.setColumnIndex(labelLocation, 2);


                HBox.setMargin(gridCircles, new Insets(0, 0, 0, 75));
            }

        } else {

            // Outside ANACOM the layout is rebuilt only when the operator circle is missing; if it
            // is already present, the existing numbers and columns are kept and only the margin
            // set at the end of this branch changes.
            if (!gridCircles.getChildren().contains(hBoxOperator)) {
                gridCircles.getChildren().add(hBoxOperator);
                gridCircles.getChildren().add(labelOperator);

                circleLabelSpeed.setText("2");
                circleLabelLocation.setText("4");

                hBoxTopMenu.setAlignment(Pos.CENTER_LEFT);

                leftLineSpeed.setStroke(Paint.valueOf("000000"));

                GridPane.setColumnIndex(hBoxSpeed, 1);
                GridPane.setColumnIndex(labelSpeed, 1);
                GridPane.setColumnIndex(hBoxLocation, 3);
                GridPane.setColumnIndex(labelLocation, 3);

                // Here too the access circle and back button are added together, keeping them
                // paired as in the other branches.
                if (!gridCircles.getChildren().contains(hBoxAccess)) {
                    gridCircles.getChildren().add(hBoxAccess);
                    gridCircles.getChildren().add(labelAccess);

                    hBoxTopMenu.getChildren().add(0, backButton);
                }
            }

            HBox.setMargin(gridCircles, new Insets(0, 0, 0, 35));
        }
    }

    public void handleSelection(ActionEvent event) {
        // The button's own label text is the selected value, so the values compared in setSelected
        // are the texts set on the buttons.
        Button source = (Button) event.getSource();
        String selectedValue = source.getText();

        //Init the downSpeed
        RegistrationRequest.getSingleton().getRequest().setDownSpeed(0L);
        RegistrationRequest.getSingleton().getRequest().setUpSpeed(0L);

        // Highlighting and preselecting the next dialog happen before the branch, so they also
        // apply when the custom-speed dialog is opened.
        setSelected(selectedValue);
        initializeNextDialog();

        // if it other, goes to the next dialog
        if (selectedValue.equals("Outro")) {
            // The custom dialog's controller is loaded before being shown; this path returns
            // without storing a download speed, leaving both speeds at 0.
            CustomSpeedController controller = (CustomSpeedController) DialogController.getSingleton().getController("customSpeed");
            controller.load();
            DialogController.getSingleton().setDialog(DialogController.CUSTOM_SPEED);
            return;
        }

        //Set download value
        RegistrationRequest.getSingleton().getRequest().getNetwork().setDownloadSpeed(selectedValue);

        handleNext();
    }

    public void setSelected(String value) {

        Button toSelect;

        String[] selected = value.split(" ");

        if (selected.length > 1 && selected[1].contains("Gbps")) {
            selected[0] = "1000";
        }

        switch (selected[0]) {

            case "1":
                toSelect = btn1;
                break;
            case "2":
                toSelect = btn2;
                break;
            case "6":
                toSelect = btn6;
                break;
            case "10":
                toSelect = btn10;
                break;
            case "12":
                toSelect = btn12;
                break;
            case "20":
                toSelect = btn20;
                break;
            case "24":
                toSelect = btn24;
                break;
            case "30":
                toSelect = btn30;
                break;
            case "40":
                toSelect = btn40;
                break;
            case "50":
                toSelect = btn50;
                break;
            case "60":
                toSelect = btn60;
                break;
            case "100":
                toSelect = btn100;
                break;
            case "120":
                toSelect = btn120;
                break;
            case "150":
                toSelect = btn150;
                break;
            case "200":
                toSelect = btn200;
                break;
            case "250":
                toSelect = btn250;
                break;
            case "300":
                toSelect = btn300;
                break;
            case "400":
                toSelect = btn400;
                break;
            case "500":
                toSelect = btn500;
                break;
            case "1000":
                toSelect = btn1000;
                break;
            case "Outro":
                toSelect = btnOther;
                break;
            case "N\u00e3o":
                toSelect = btnDontKnow;
                break;
            // Any unlisted first word, such as a custom value like "75 Mbps" or an empty string,
            // highlights the other button and passes the full, unsplit text to the custom-speed
            // controller's setSelected.
            default:
                toSelect = btnOther;
                CustomSpeedController csc = (CustomSpeedController) DialogController.getSingleton().getController("customSpeed");
                csc.setSelected(value);
                break;
        }

        // The previous button is restyled first, so only one button carries a selected class at a
        // time.
        removeSelected();
        // The other and don't-know buttons use a separate pair of style classes, chosen by
        // comparing the button's own text.
        if ((!toSelect.getText().equals("Outro")) && (!toSelect.getText().equals("N\u00e3o sei"))) {

            toSelect.getStyleClass().remove("btn-grid-speed-choices");
            toSelect.getStyleClass().add("btn-grid-speed-choices-selected");

        } else {

            toSelect.getStyleClass().remove("btn-grid-speed-choices-others");
            toSelect.getStyleClass().add("btn-grid-speed-choices-others-selected");
        }
        this.selected = toSelect;
    }

    @Override
    public void removeSelected() {
        // Nothing to undo before the first selection.
        if (selected == null) {
            return;
        }

        // Swaps the selected class back to the normal one from the same pair setSelected used; the
        // field itself is not cleared.
        if ((!selected.getText().equals("Outro")) && (!selected.getText().equals("N\u00e3o sei"))) {

            selected.getStyleClass().remove("btn-grid-speed-choices-selected");
            selected.getStyleClass().add("btn-grid-speed-choices");

        } else {

            selected.getStyleClass().remove("btn-grid-speed-choices-others-selected");
            selected.getStyleClass().add("btn-grid-speed-choices-others");
        }
    }

    @Override
    public void handleNext() {

        // Uses the same source check as load and initializeNextDialog, so the dialog opened here
        // is the one that was just preselected.
        if (Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB) {
            LocationController controller = (LocationController) DialogController.getSingleton().getController("location");
            controller.load(true);
            DialogController.getSingleton().setDialog(DialogController.LOCATION);
        } else {
            ISPController controller = (ISPController) DialogController.getSingleton().getController("isp");
            controller.load(true);
            DialogController.getSingleton().setDialog(DialogController.ISP);
        }
    }

    @Override
    public void handleBack(ActionEvent event) {
        // Returns to the access dialog; the mobile ANACOM layout removes the back button, so this
        // runs only from the other layouts.
        DialogController.getSingleton().setDialog(DialogController.ACCESS);
    }

    @Override
    public void initializeNextDialog() {

        // Without a detected network, nothing is preselected here.
        if (ConnectionTestController.getNetwork() != null) {

            DialogController dc = DialogController.getSingleton();

            if (Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB) {
                LocationController lc = (LocationController) dc.getController("location");
                // Preselects the detected municipality in the location dialog, or the detected ISP
                // name in the ISP dialog.
                lc.setSelected(ConnectionTestController.getNetwork().getMunicipality());
            } else {
                ISPController ic = (ISPController) dc.getController("isp");
                ic.setSelected(ConnectionTestController.getNetwork().getIsp().getName());
            }
        }
    }
}
