/*
 * Lets the user type a download speed in Mbps by hand as a step of the registration dialog.
 * initialize filters the field to digits and enables Continue only while it is non-empty. load
 * rearranges the progress circles into one of three layouts, depending on the source database and
 * the detected connection type. Continue writes the speed with its unit into the shared
 * registration request, preselects the next step from the last connection test, and opens either
 * the location step (ANACOM_DB source) or the ISP step. The order matters: the next step's
 * preselection is applied before its dialog is shown.
 */
package com.jalretro.umeter.controllers.menu.NavigationDialog.RegisterConnection;

import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.menu.NavigationDialog.Navigation;
import com.jalretro.umeter.controllers.navigation.DialogController;
import com.jalretro.umeter.model.Settings;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;

import pt.vellavia.model.connection.SourceDBType;

public class CustomSpeedController implements Initializable, Navigation {

    @FXML
    TextField inputSpeed;
    @FXML
    Button btnContinue;

    @FXML
    GridPane gridCircles;

    @FXML
    HBox hBoxAccess;
    @FXML
    HBox hBoxSpeed;
    @FXML
    HBox hBoxOperator;
    @FXML
    HBox hBoxLocation;

    @FXML
    Label labelAccess;
    @FXML
    Label labelSpeed;
    @FXML
    Label labelOperator;
    @FXML
    Label labelLocation;

    @FXML
    HBox hBoxTopMenu;

    @FXML
    Label circleLabelSpeed;
    @FXML
    Label circleLabelLocation;
    @FXML
    Line leftLineSpeed;

    /**
     * Three layouts: ANACOM_DB with a mobile connection shows two steps, ANACOM_DB otherwise shows
     * three, and any other source shows all four.
     */
    public void load(){
        if(Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB) {
            gridCircles.getChildren().remove(hBoxOperator);
            gridCircles.getChildren().remove(labelOperator);

            // Mobile under ANACOM_DB: access and operator are hidden, so speed becomes step 1 in
            // column 0 and location step 2 in column 1; the line left of the speed circle is
            // stroked white and the grid gets a 115 left margin.
            if(Settings.getSingleton().getAutoDetectIspResponse().getConnectionType().equals("mobile")){
                gridCircles.getChildren().remove(hBoxAccess);
                gridCircles.getChildren().remove(labelAccess);
                circleLabelSpeed.setText("1");
                circleLabelLocation.setText("2");
                leftLineSpeed.setStroke(Paint.valueOf("ffffff"));
                GridPane.setColumnIndex(hBoxSpeed, 0);
                GridPane.setColumnIndex(labelSpeed, 0);
                GridPane.setColumnIndex(hBoxLocation, 1);
                GridPane.setColumnIndex(labelLocation, 1);
                HBox.setMargin(gridCircles, new Insets(0,0,0,115));
            } else {
                // Fixed access under ANACOM_DB: only operator is removed, so location shifts to
                // column 2 as step 3, with a 75 left margin.
                circleLabelLocation.setText("3");
                GridPane.setColumnIndex(hBoxLocation, 2);
                GridPane.setColumnIndex(labelLocation, 2);
                HBox.setMargin(gridCircles, new Insets(0,0,0,75));
            }
        } else {
            // Restore the four-step layout only when operator is missing, so repeated loads do not
            // duplicate nodes; access is checked separately because the mobile layout may also
            // have removed it.
            if(!gridCircles.getChildren().contains(hBoxOperator)){
                gridCircles.getChildren().add(hBoxOperator);
                gridCircles.getChildren().add(labelOperator);
                circleLabelSpeed.setText("2");
                circleLabelLocation.setText("4");
                leftLineSpeed.setStroke(Paint.valueOf("000000"));
                GridPane.setColumnIndex(hBoxSpeed, 1);
                GridPane.setColumnIndex(labelSpeed, 1);
                GridPane.setColumnIndex(hBoxLocation, 3);
                GridPane.setColumnIndex(labelLocation, 3);
                if(!gridCircles.getChildren().contains(hBoxAccess)){
                    gridCircles.getChildren().add(hBoxAccess);
                    gridCircles.getChildren().add(labelAccess);
                }
            }
            // The 35 margin is set on every non-ANACOM load, undoing a margin left by an earlier
            // ANACOM layout.
            HBox.setMargin(gridCircles, new Insets(0,0,0,35));
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        inputSpeed.textProperty().addListener((observable, oldValue, newValue) ->
        {
            // Non-digits are stripped by setting the text again, which fires this listener a
            // second time with the cleaned value; e.g. typing "12a" leaves "12". The empty string
            // matches too, so clearing the field just disables Continue.
            if (!newValue.matches("\\d*")) {
                inputSpeed.setText(newValue.replaceAll("[^\\d]", ""));
            }
            btnContinue.setDisable(inputSpeed.getText().isEmpty());
        });
    }

    public void handleContinue(ActionEvent actionEvent){
        // The unit is appended for storage, e.g. 50 becomes "50 Mbps".
        RegistrationRequest.getSingleton().getRequest().getNetwork().setDownloadSpeed(inputSpeed.getText() + " Mbps");
        setSelected(inputSpeed.getText());
        initializeNextDialog();
        handleNext();
    }

    /**
     * Keeps only the first space-separated token, so "100 Mbps" puts "100" in the field; this
     * accepts the same form that handleContinue stores.
     */
    public void setSelected(String selected){
        String[] selectedValue = selected.split(" ");
        inputSpeed.setText(selectedValue[0]);
    }

    /**
     * Nothing is highlighted on this step; the text field holds the only state.
     */
    @Override
    public void removeSelected(){
    }

    @Override
    public void handleNext() {
        // Under ANACOM_DB the ISP step is skipped and location follows directly.
        if(Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB){
            LocationController controller = (LocationController)DialogController.getSingleton().getController("location");
            controller.load(true);
            DialogController.getSingleton().setDialog("location");
        } else {
            ISPController controller = (ISPController)DialogController.getSingleton().getController("isp");
            controller.load(true);
            DialogController.getSingleton().setDialog("isp");
        }
    }

    @Override
    public void handleBack(ActionEvent actionEvent) {
        // Back returns to the list of preset speeds.
        DialogController.getSingleton().setDialog("speed");
    }

    @Override
    public void initializeNextDialog(){
        // Preselect on whichever step handleNext opens: the municipality for location, or the ISP
        // name from the last test network.
        if(ConnectionTestController.getNetwork() != null){
            DialogController dc=DialogController.getSingleton();
            if(Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB){
                LocationController lc = (LocationController)dc.getController("location");
                lc.setSelected(ConnectionTestController.getNetwork().getMunicipality());
            } else {
                ISPController ic = (ISPController)dc.getController("isp");
                ic.setSelected(ConnectionTestController.getNetwork().getIsp().getName());
            }
        }
    }
}
