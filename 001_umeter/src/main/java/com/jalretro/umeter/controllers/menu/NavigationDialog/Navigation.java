/*
 * Dialog wizard step contract: advance, go back, clear highlight, and preselect the next step.
 */
package com.jalretro.umeter.controllers.menu.NavigationDialog;

import javafx.event.ActionEvent;

public interface Navigation {

    void handleNext();
    void handleBack(ActionEvent actionEvent);
    void removeSelected();
    void initializeNextDialog();

}
