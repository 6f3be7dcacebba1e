/*
 * Lets the user pick how they connect (router, Wi-Fi or mobile data) in a step-by-step
 * registration dialog, then moves on to the speed step. load() reshapes the progress circles and
 * buttons according to the source database in the settings singleton. Picking a button stores the
 * connection type in the settings and in the shared registration request, queues an ISP list
 * reload, preselects the measured download speed on the speed step and switches dialogs. The
 * picked button is kept so its highlight style can be removed on the next pick.
 */
package com.jalretro.umeter.controllers.menu.NavigationDialog.RegisterConnection;

import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.menu.NavigationDialog.Navigation;
import com.jalretro.umeter.controllers.navigation.DialogController;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.utils.SettingsManager;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.SourceDBType;

public class AccessController implements Navigation {

    @FXML
    Button btnRouter;
    @FXML
    Button btnWifi;
    @FXML
    Button btnMobile;

    @FXML
    GridPane gridCircles;

    @FXML
    HBox hBoxOperator;
    @FXML
    HBox hBoxLocation;

    @FXML
    Label circleLabelLocation;
    @FXML
    Label labelOperator;
    @FXML
    Label labelLocation;

    @FXML
    VBox buttonsBox;

    private Button selected;

    /**
     * With ANACOM_DB as the source, the operator step and the mobile button are dropped and
     * location becomes step 3 in column 2. Otherwise they are restored only when absent, so
     * repeated loads do not add the nodes twice.
     */
    public void load(){
        if(Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB){
            gridCircles.getChildren().remove(hBoxOperator);
            gridCircles.getChildren().remove(labelOperator);
            circleLabelLocation.setText("3");
            GridPane.setColumnIndex(hBoxLocation, 2);
            GridPane.setColumnIndex(labelLocation, 2);
            buttonsBox.getChildren().remove(btnMobile);
        } else if(!gridCircles.getChildren().contains(hBoxOperator)){
            gridCircles.getChildren().add(hBoxOperator);
            gridCircles.getChildren().add(labelOperator);
            circleLabelLocation.setText("4");
            GridPane.setColumnIndex(hBoxLocation, 3);
            GridPane.setColumnIndex(labelLocation, 3);
            buttonsBox.getChildren().add(btnMobile);
        }
    }

    public void handleSelectRouter(ActionEvent actionEvent) {
        setSelected(btnRouter, ConnectionType.FIXO_ROUTER);
    }

    public void handleSelectWifi(ActionEvent actionEvent) {
        setSelected(btnWifi, ConnectionType.FIXO_WIFI);
    }

    public void handleSelectMobile(ActionEvent actionEvent){
        setSelected(btnMobile, ConnectionType.DADOS_MOVEIS);
    }

    public void setSelected(Button selected, ConnectionType connectionType){
        Settings.getSingleton().setConnectionTypeObj(connectionType);
        SettingsManager.saveSettings();
        // The settings are saved first and the reload is deferred to the FX thread, so the ISP
        // list is fetched for the newly stored connection type.
        Platform.runLater(() -> {
            DialogController dc = DialogController.getSingleton();
            ISPController ic = (ISPController) dc.getController("isp");
            ic.load(true);
        });
        initializeNextDialog();
        RegistrationRequest.getSingleton().getRequest().setConnType(connectionType);
        handleNext();
        // Unhighlight the previous button before styling this one; the style class is the button's
        // id plus "Selected", e.g. id btnWifi gives btnWifiSelected.
        removeSelected();
        selected.getStyleClass().add(selected.getId()+"Selected");
        this.selected = selected;
    }

    @Override
    public void removeSelected(){
        // Nothing to clear before the first pick, when selected is still null.
        if((selected != null) && (selected.getStyleClass().size()>0)) {
            selected.getStyleClass().remove(selected.getId() + "Selected");
        }
    }

    @Override
    public void handleNext() {
        // The speed controller is loaded before its dialog is shown.
        SpeedController controller = (SpeedController)DialogController.getSingleton().getController("speed");
        controller.load();
        DialogController.getSingleton().setDialog("speed");
    }

    @Override
    public void handleBack(ActionEvent actionEvent) {
        // Going back is a no-op on this step.
        return;
    }

    @Override
    public void initializeNextDialog(){
        // Preselect only when a connection test has produced a network that has a measured
        // download speed.
        if(ConnectionTestController.getNetwork() != null){
            DialogController dc=DialogController.getSingleton();
            SpeedController sc = (SpeedController)dc.getController("speed");
            if(ConnectionTestController.getNetwork().getDownloadSpeed() != null) {
                sc.setSelected(ConnectionTestController.getNetwork().getDownloadSpeed());
            }
        }
    }
}
