/*
 * Shows the ISPs for the current connection type as a grid of buttons, five per row, and records
 * the user's pick in the shared registration request. load clears the grid, fetches the list from
 * the server through IspManager with the session cookie, builds the buttons and reapplies the
 * remembered selection label. Clicking a button highlights it, stores the ISP id and names,
 * preselects the municipality from the last connection test on the location step and opens that
 * step. selected and selectedLabel keep the highlighted button and its text across reloads.
 */
package com.jalretro.umeter.controllers.menu.NavigationDialog.RegisterConnection;

import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.menu.NavigationDialog.Navigation;
import com.jalretro.umeter.controllers.navigation.DialogController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.OSUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.connection.IspManager;
import pt.vellavia.api.connection.dto.ISPDTO;
import pt.vellavia.api.kpi.UnauthorizedException;

public class ISPController implements Initializable, Navigation {

    private static final Logger LOG = LoggerFactory.getLogger(ISPController.class);

    @FXML
    VBox boxISPs;

    /**
     * Replaced on each load; the click handler searches it by name.
     */
    private List<ISPDTO>isps;
    /**
     * Buttons in grid order, cleared together with the grid so setSelected only matches buttons
     * that are shown.
     */
    private List<Button> boxes = new ArrayList<>();

    private Button selected;

    /**
     * Text of the chosen ISP, kept so load can highlight the same ISP after the buttons are
     * rebuilt.
     */
    private String selectedLabel;

    public ISPController(){}

    /**
     * Matches the clicked button's text against the ISP names and stops at the first match. The
     * network name takes the ISP name only when none is set yet, while the request name is always
     * overwritten with "O meu " plus the current OS. Navigation runs even if no name matched.
     */
    private EventHandler<ActionEvent> eventHandler = event -> {
        Button source = (Button)event.getSource();
        String selectedValue = source.getText();
        for (ISPDTO ispdto : isps) {
            if (ispdto.getName().equals(selectedValue)) {
                setSelected(ispdto.getName());
                RegistrationRequest.getSingleton().getRequest().getNetwork().setIspId(ispdto.getId());
                String defaultName = "O meu " + OSUtils.currentOs.toString();
                if(RegistrationRequest.getSingleton().getRequest().getNetwork().getName() == null) {
                    RegistrationRequest.getSingleton().getRequest().getNetwork().setName(selectedValue);
                }
                RegistrationRequest.getSingleton().getRequest().setName(defaultName);
                break;
            }
        }
        initializeNextDialog();
        handleNext();
    };

    /**
     * Buttons are built in load, not here, because the list depends on the connection type chosen
     * earlier.
     */
    public void initialize(URL url, ResourceBundle resourceBundle) {
    }

    public void load(Boolean displayError){
        // The grid and the button list are cleared together so they stay in step.
        boxISPs.getChildren().clear();
        boxes.clear();

        try {
            setIsps();
        } catch (OperationException e) {
            LOG.error("Error while collecting ISP list: " + e.getMessage(), e);
            // Without displayError, a fetch failure is only logged and the grid stays empty.
            if(displayError) {
                Platform.runLater(() -> DialogUtils.displayDialog("Ocorreu um erro a carregar a lista de ISP", "OK", null, true, null));
                NavigationController.getSingleton().setScreen("authentication");
            }
            return;
        } catch (UnauthorizedException e){
            // An authorization failure always returns to authentication, with no dialog, whatever
            // displayError is.
            NavigationController.getSingleton().setScreen("authentication");
            return;
        }

        // This first row is never added: at i = 0 the check below replaces it with a fresh row
        // that is, so an empty list adds no rows.
        HBox row = generateRow();

        for (int i = 0; i < isps.size(); i++) {

            // Every fifth ISP starts a new row: indexes 0-4 fill row one and 5-9 row two, so 12
            // ISPs give rows of 5, 5 and 2.
            if (i % 5 == 0) {
                row = generateRow();
                boxISPs.getChildren().add(row);
            }

            Button box = new Button();
            box.setAlignment(Pos.CENTER);
            box.getStyleClass().add("btn-grid-isp-choices");
            box.setOnAction(eventHandler);
            box.setText(isps.get(i).getName());
            box.setWrapText(true);

            row.getChildren().add(box);
            boxes.add(box);
        }

        // Reapply the earlier choice by name; if that ISP is not in the new list, nothing is
        // highlighted.
        setSelected(selectedLabel);
    }

    private void setIsps() throws OperationException, UnauthorizedException {
        // The list is filtered by the connection type saved in the settings, so it must be set
        // before load runs.
        isps = IspManager.listAllISPs(Constants.SERVER_ADDR, Settings.getSingleton().getCookie(), Settings.getSingleton().getConnectionTypeObj(), false);
    }

    private HBox generateRow(){
        HBox row = new HBox();
        row.setSpacing(6);
        VBox.setVgrow(row, Priority.ALWAYS);
        return row;
    }

    /**
     * Finds the first button whose text equals the name. Reselecting the highlighted button
     * returns early; otherwise the old highlight is removed and the style classes are swapped. A
     * null name, or a name with no button, leaves the state unchanged.
     */
    public void setSelected(String selected){
        if(selected == null){
            return;
        }

        for(Button box : boxes) {
            if (box.getText().equals(selected)) {
                if((this.selected != null) && (this.selected.equals(box))){
                    return;
                }
                removeSelected();
                this.selected = box;
                box.getStyleClass().remove("btn-grid-isp-choices");
                box.getStyleClass().add("btn-grid-isp-choices-selected");
                // Set after removeSelected, which clears the label.
                selectedLabel = selected;
                return;
            }
        }
    }

    @Override
    public void removeSelected(){
        // Nothing is highlighted yet.
        if(selected == null){
            return;
        }
        // Clearing the label stops a later load from reselecting this ISP.
        selectedLabel = null;
        selected.getStyleClass().remove("btn-grid-isp-choices-selected");
        selected.getStyleClass().add("btn-grid-isp-choices");
    }

    @Override
    public void handleNext() {
        // Location always follows the ISP step; it is loaded before its dialog is shown.
        LocationController controller = (LocationController)DialogController.getSingleton().getController("location");
        controller.load(true);
        DialogController.getSingleton().setDialog("location");
    }

    @Override
    public void handleBack(ActionEvent actionEvent) {
        // Back goes to the speed dialog.
        DialogController.getSingleton().setDialog("speed");
    }

    @Override
    public void initializeNextDialog(){
        // Preselect the municipality only when a connection test has produced a network.
        if(ConnectionTestController.getNetwork() != null){
            DialogController dc=DialogController.getSingleton();
            LocationController lc = (LocationController)dc.getController("location");
            lc.setSelected(ConnectionTestController.getNetwork().getMunicipality());
        }
    }

}
