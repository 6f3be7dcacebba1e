/*
 * Binds four time-window checkboxes to the Scheduler held by the Settings singleton. Each checkbox
 * listener writes its flag into the Scheduler, then validateSelection recomputes whether
 * scheduling is enabled. load copies the stored flags back into the checkboxes; since setSelected
 * fires a listener only when the value changes, each changed box also writes its value back and
 * re-runs validateSelection.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.model.Scheduler;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.utils.Constants;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class SchedulerController extends MenuController {

    @FXML
    CheckBox cBNightMorning;

    @FXML
    CheckBox cBMorningAfternoon;

    @FXML
    CheckBox cBAfternoonNight;

    @FXML
    CheckBox cBNight;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // MenuController's own setup runs before the listeners are attached.
        super.initialize(location, resources);

        cBNightMorning.selectedProperty().addListener((observable, oldValue, newValue) -> {
            Settings.getSingleton().getScheduler().setNightMorning(newValue);
            validateSelection();
        });

        cBMorningAfternoon.selectedProperty().addListener((observable, oldValue, newValue) -> {
            Settings.getSingleton().getScheduler().setMorningAfternoon(newValue);
            validateSelection();
        });

        cBAfternoonNight.selectedProperty().addListener((observable, oldValue, newValue) -> {
            Settings.getSingleton().getScheduler().setAfternoonNight(newValue);
            validateSelection();
        });

        cBNight.selectedProperty().addListener((observable, oldValue, newValue) -> {
            Settings.getSingleton().getScheduler().setNight(newValue);
            validateSelection();
        });

    }

    /**
     * With all four boxes cleared scheduling is disabled and periodicity is left as is; with any
     * one checked, e.g. only cBNight, periodicity is set to Constants.TEST_PERIODICITY as an int
     * and scheduling is enabled.
     */
    private void validateSelection() {

        if (!cBNightMorning.selectedProperty().getValue()
                && !cBMorningAfternoon.selectedProperty().getValue()
                && !cBAfternoonNight.selectedProperty().getValue()
                && !cBNight.selectedProperty().getValue()) {
            Settings.getSingleton().setSchedulerEnabled(false);
        }
        else {
            Settings.getSingleton().setPeriodicity(Constants.TEST_PERIODICITY.intValue());
            Settings.getSingleton().setSchedulerEnabled(true);
        }

    }

    /**
     * If every stored flag already matches its checkbox, no listener fires and the enabled state
     * is not recomputed.
     */
    public void load() {
        Scheduler scheduler = Settings.getSingleton().getScheduler();
        cBNightMorning.setSelected(scheduler.isNightMorning());
        cBMorningAfternoon.setSelected(scheduler.isMorningAfternoon());

        cBAfternoonNight.setSelected(scheduler.isAfternoonNight());

        cBNight.setSelected(scheduler.isNight());
    }
}
