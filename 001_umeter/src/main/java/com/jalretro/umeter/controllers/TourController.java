/*
 * Steps through a four-page HTML tour in a web view, using Next and Previous buttons and four
 * circles that mark the current page. currentScreen starts at -1, so the handleNext call in
 * initialize moves it to page 0. Moving past the last page calls handleJump, which records in
 * saved settings that the tour was shown and opens authentication.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.ControlledScreen;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.SettingsManager;

import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.scene.web.WebView;

public class TourController implements ControlledScreen, Initializable {

    private NavigationController navigationController;

    /**
     * -1 means no page has been shown yet; the first handleNext makes it 0.
     */
    private int currentScreen = -1;
    private Circle circleSelected;
    /**
     * Keys must run without gaps from 0, because the handlers compare the index against size() - 1
     * to find the last page.
     */
    private static HashMap<Integer,String> TOUR_SCREEN = new HashMap<Integer, String>(){{
        put(0,"/views/tour/part_1/demo.html");
        put(1,"/views/tour/part_2/demo.html");
        put(2,"/views/tour/part_3/demo.html");
        put(3,"/views/tour/part_4/demo.html");
    }};

    @FXML
    Button btnPrevious;
    @FXML
    Circle circle1;
    @FXML
    Circle circle2;
    @FXML
    Circle circle3;
    @FXML
    Circle circle4;
    @FXML
    Button btnNext;
    @FXML
    WebView wvContent;

    @Override
    public void setScreenParent(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {


        handleNext(null);
    }


    private void loadScreen(int screen){

        if(screen > TOUR_SCREEN.size() -1 || screen < 0){
            DialogUtils.displayDialog("Erro ocorrido a carregar o tour", "OK", null, true,
                    null);
        }
        // The path starts with '/', so it is resolved from the classpath root rather than from
        // this class's package.
        URL url = getClass().getResource(TOUR_SCREEN.get(screen));
        wvContent.getEngine().load(url.toString());
    }

    private void selectCircle(int screen){
        Circle toSelect;
        // Any index other than 0, 1 or 2 selects the fourth circle.
        if(screen == 0){
            toSelect = circle1;

        } else if(screen == 1){
            toSelect = circle2;
        } else if(screen == 2){
            toSelect = circle3;
        } else {
            toSelect = circle4;
        }

        // Resets the previously selected circle to the unselected fill so that only one circle is
        // highlighted at a time.
        if(circleSelected != null){
            circleSelected.setFill(Paint.valueOf("E9E9E9"));
        }


        toSelect.setFill(Paint.valueOf("829448"));
        circleSelected = toSelect;

    }



    public void handleJump(ActionEvent event ) {

        // Saving the flag persists that the tour was displayed, whether the user skipped it or
        // finished it.
        Settings.getSingleton().setTourDisplayed(true);
        SettingsManager.saveSettings();
        navigationController.setScreen("authentication");

    }

    public void handleNext(ActionEvent event) {

        currentScreen++;

        // With four pages: at index 3 the button reads LOGIN; the next click makes it 4, which is
        // past 3, so handleJump runs and no page is loaded.
        if(currentScreen == TOUR_SCREEN.size() -1){
            btnNext.setText("LOGIN");
        }else if(currentScreen > TOUR_SCREEN.size() -1){
            handleJump(null);
            return;
        } else{
            btnNext.setText("PRÓXIMO");
        }


        if(currentScreen >0){
            btnPrevious.setVisible(true);
        }

        loadScreen(currentScreen);

        selectCircle(currentScreen);
    }

    public void handlePrevious(ActionEvent event) {

        currentScreen--;

        // Going back to page 0 hides Previous, since there is nothing before it.
        if(currentScreen == 0){
            btnPrevious.setVisible(false);
        }else{
            btnPrevious.setVisible(true);
        }

        // Leaving the last page turns the LOGIN label back into PRÓXIMO.
        if(currentScreen < TOUR_SCREEN.size() -1)
            btnNext.setText("PRÓXIMO");

        loadScreen(currentScreen);
        selectCircle(currentScreen);
    }



}
