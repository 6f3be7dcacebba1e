/*
 * Holds the app's screens in one StackPane singleton. Each screen is loaded from FXML with its
 * controller under a name, and setScreen swaps the displayed screen at child index 0 with a short
 * fade while tracking the current and previous names. Dialog overlays added by DialogController
 * sit above index 0, and its open-dialog check depends on that layout.
 */
package com.jalretro.umeter.controllers.navigation;

import com.jalretro.umeter.interfaces.ControlledScreen;

import java.util.HashMap;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigationController extends StackPane {

    private static Logger LOG = LoggerFactory.getLogger(NavigationController.class);

    private static class NavigationControllerHolder {
        public static NavigationController instance = new NavigationController();
    }

    public static NavigationController getSingleton() {
        return NavigationControllerHolder.instance;
    }

    private NavigationController() {

    }

    private HashMap<String, Node> screens = new HashMap<>();

    private HashMap<String, Object> controllers = new HashMap<String, Object>();

    private String previousScreen;

    private String currentScreen;

    public void addScreen(String name, Node screen) {
        screens.put(name, screen);
    }

    public void addControler(String name, Object controller) {
        controllers.put(name, controller);
    }

    /**
     * Returns false instead of throwing when the resource fails to load or its controller does not
     * implement ControlledScreen, and logs the cause; the controller gets this pane as its parent
     * before it is registered.
     */
    public boolean loadScreen(String name, String resource) {
        try {
            FXMLLoader myLoader = new FXMLLoader(getClass().getResource(resource));
            Parent loadScreen = myLoader.load();
            ControlledScreen myScreenController = (ControlledScreen) myLoader.getController();
            myScreenController.setScreenParent(this);
            addScreen(name, loadScreen);
            addControler(name, myLoader.getController());
            return true;
        } catch (Exception e) {
            LOG.error(null, e);
            return false;
        }
    }

    public boolean setScreen(String name) {

        // The background style is reapplied on every call.
        setStyle("-fx-background-color: #CCCCCC;");

        // previousScreen is set before the name is checked, so an unknown name that returns false
        // still overwrites it with the current name.
        if (getCurrentScreen() != null) {
            previousScreen = currentScreen;
        }

        if (screens.get(name) != null) {   //screen loaded
            // The whole pane's opacity is animated, so any dialog overlay above the screen fades
            // with it.
            final DoubleProperty opacity = opacityProperty();
            if (!getChildren().isEmpty()) {    //if a screen is already displayed
                // Fades out for 100 ms, then replaces child 0 with the new screen and fades back
                // in for 100 ms, about 200 ms in total.
                Timeline fade = new Timeline(
                        new KeyFrame(Duration.ZERO,
                                new KeyValue(opacity, 1.0)),
                        new KeyFrame(new Duration(100), new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                getChildren().remove(0);                    //remove the displayed screen
                                getChildren().add(0, screens.get(name));     //add the screen
                                Timeline fadeIn = new Timeline(
                                        new KeyFrame(Duration.ZERO,
                                                new KeyValue(opacity, 0.0)),
                                        new KeyFrame(new Duration(100),
                                                new KeyValue(opacity, 1.0)));

                                fadeIn.play();

                            }
                        }, new KeyValue(opacity, 0.0)));

                fade.play();

            } else {
                // For the first screen there is nothing to remove, so it only fades in from 0.
                setOpacity(0.0);
                getChildren().add(screens.get(name));       //no one else been displayed, then just show
                Timeline fadeIn = new Timeline(
                        new KeyFrame(Duration.ZERO,
                                new KeyValue(opacity, 0.0)),
                        new KeyFrame(new Duration(100),
                                new KeyValue(opacity, 1.0)));

                fadeIn.play();
            }

            // Set before the fade finishes, so getCurrentScreen already names the new screen while
            // the old one is still displayed.
            currentScreen = name;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Throws NullPointerException if the screen was never loaded.
     */
    public void prepareDialog(String screen){
        // Applies the same dimming DialogController uses, without switching screens.
        screens.get(screen).setDisable(true);
        screens.get(screen).setOpacity(DialogController.BACKGROUND_OPACITY);
    }

    /**
     * Only the screens entry is removed; the controller stays registered, and a node already
     * displayed stays among the children.
     */
    public boolean unloadScreen(String name) {
        if (screens.remove(name) == null) {
            return false;
        } else {
            return true;
        }
    }

    public Object getController(String name) {
        return controllers.get(name);
    }

    public String getCurrentScreen() {
        return currentScreen;
    }

    public String getPreviousScreen() {
        return previousScreen;
    }

    public Node getScreen(String name) {
        return screens.get(name);
    }
}
