/*
 * Keeps every overlay dialog of the app as a node loaded once from FXML, with its controller,
 * under a string name. It shows one dialog at a time in a StackPane laid over the current screen
 * of the NavigationController singleton. setDialog dims and disables the current screen, adds the
 * overlay pane when none is shown and fades the named dialog in; closeDialog fades and removes the
 * pane and restores the screen. A dialog counts as open when the navigation pane has more than one
 * child, so the screen sits at index 0 and the overlay above it. Controllers fetched through
 * getController let dialogs pass data to one another before switching.
 */
package com.jalretro.umeter.controllers.navigation;

import com.jalretro.umeter.interfaces.DialogControlled;

import java.io.IOException;
import java.util.HashMap;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class DialogController {

    /**
     * Package-visible so NavigationController.prepareDialog dims screens with the same value.
     */
    static final double BACKGROUND_OPACITY = 0.4;
    private static final double DEFAULT_OPACITY = 1;

    // Main Menu Dialogs
    // Register Connection Dialog
    public static final String ACCESS = "access";
    private static final String ACCESS_FXML = "/views/dialog/access.fxml";
    public static final String SPEED = "speed";
    private static final String SPEED_FXML = "/views/dialog/speed.fxml";
    public static final String CUSTOM_SPEED = "customSpeed";
    private static final String CUSTOM_SPEED_FXML = "/views/dialog/customSpeed.fxml";
    public static final String ISP = "isp";
    private static final String ISP_FXML = "/views/dialog/isp.fxml";
    public static final String LOCATION = "location";
    private static final String LOCATION_FXML = "/views/dialog/location.fxml";

    public static final String TEST_CONFIRMATION_ROUTER = "testConfirmationRouter";
    private static final String TEST_CONFIRMATION_ROUTER_FXML = "/views/dialog/testConfirmationRouter.fxml";
    public static final String TEST_CONFIRMATION_WIFI = "testConfirmationWifi";
    private static final String TEST_CONFIRMATION_WIFI_FXML = "/views/dialog/testConfirmationWifi.fxml";
    public static final String TEST_CONFIRMATION_MOBILE = "testConfirmationMobile";
    private static final String TEST_CONFIRMATION_MOBILE_FXML = "/views/dialog/testConfirmationMobileData.fxml";

    // Connection Test Confirmation Dialogs
    public static final String DOWNLOAD_DIALOG = "download";
    private static final String DOWNLOAD_DIALOG_FXML = "/views/dialog/dialogDownload.fxml";
    public static final String UPLOAD_DIALOG = "upload";
    private static final String UPLOAD_DIALOG_FXML = "/views/dialog/dialogUpload.fxml";
    public static final String LATENCY_DIALOG = "latency";
    private static final String LATENCY_DIALOG_FXML = "/views/dialog/dialogLatency.fxml";
    public static final String JITTER_DIALOG = "jitter";
    private static final String JITTER_DIALOG_FXML = "/views/dialog/dialogJitter.fxml";
    public static final String PACKET_LOSS_DIALOG = "packetLoss";
    private static final String PACKET_LOSS_DIALOG_FXML = "/views/dialog/dialogPacketLoss.fxml";
    public static final String WEB_LOADING_DIALOG = "webLoading";
    private static final String WEB_LOADING_DIALOG_FXML = "/views/dialog/dialogWebLoading.fxml";
    public static final String ADEQUATE_DIALOG = "adequate";
    private static final String ADEQUATE_DIALOG_FXML = "/views/dialog/dialogAdequate.fxml";

    /**
     * Dialog name to root node; the same names key the controllers map below.
     */
    private HashMap<String, Node> dialogs = new HashMap<String, Node>();

    private HashMap<String, Object> controllers = new HashMap<String, Object>();

    /**
     * Overlay pane currently or last placed on top of the screen; setDialog replaces it with a
     * fresh pane each time a dialog opens while none is shown.
     */
    private StackPane parent;

    private NavigationController navigationController;

    /**
     * The holder class creates the instance on the first call, so that call also loads every FXML
     * file listed in the constructor.
     */
    public static DialogController getSingleton() {
        return DialogControllerHolder.instance;
    }

    private static class DialogControllerHolder {
        public static DialogController instance = new DialogController();
    }

    /**
     * Each loadDialog that fails only prints its stack trace, leaving that name without a node or
     * controller, so later lookups of it return null.
     */
    private DialogController() {
        navigationController = NavigationController.getSingleton();

        parent = new StackPane();

        //Main Menu Dialogs
        // Register Dialog
        loadDialog(ACCESS, ACCESS_FXML);
        loadDialog(SPEED, SPEED_FXML);
        loadDialog(CUSTOM_SPEED, CUSTOM_SPEED_FXML);
        loadDialog(ISP, ISP_FXML);
        loadDialog(LOCATION, LOCATION_FXML);
        loadDialog(TEST_CONFIRMATION_WIFI, TEST_CONFIRMATION_WIFI_FXML);
        loadDialog(TEST_CONFIRMATION_ROUTER, TEST_CONFIRMATION_ROUTER_FXML);
        loadDialog(TEST_CONFIRMATION_MOBILE, TEST_CONFIRMATION_MOBILE_FXML);

        // Connection Test Dialogs
        loadDialog(DOWNLOAD_DIALOG, DOWNLOAD_DIALOG_FXML);
        loadDialog(UPLOAD_DIALOG, UPLOAD_DIALOG_FXML);
        loadDialog(LATENCY_DIALOG, LATENCY_DIALOG_FXML);
        loadDialog(JITTER_DIALOG, JITTER_DIALOG_FXML);
        loadDialog(PACKET_LOSS_DIALOG, PACKET_LOSS_DIALOG_FXML);
        loadDialog(WEB_LOADING_DIALOG, WEB_LOADING_DIALOG_FXML);
        loadDialog(ADEQUATE_DIALOG, ADEQUATE_DIALOG_FXML);

    }

    private void addScreen(String name, Node box) {
        dialogs.put(name, box);
    }

    private void addController(String name, Object controller) {
        controllers.put(name, controller);
    }

    /**
     * Clearing the children first lets one dialog replace another inside the pane already shown,
     * without dimming the screen again.
     */
    public void setDialog(String dialog) {

        parent.getChildren().clear();

        // When no overlay is on top, a new pane is created rather than reusing one that may still
        // be fading out from closeDialog.
        if (!isDialogDisplayed()) {
            parent = new StackPane();

            // Dims and disables background components
            navigationController.getScreen("connectionTest");
            getParentNode().setOpacity(BACKGROUND_OPACITY);
            getParentNode().setDisable(true);

            // Displays the new dialog
            navigationController.getChildren().add(parent);
        }

        fadeIn(dialog);
    }

    private void fadeIn(String dialog) {

        Node node = dialogs.get(dialog);

        // 250 ms fade from fully transparent to fully opaque, for example when the speed dialog
        // replaces the access dialog.
        FadeTransition transition = new FadeTransition(Duration.millis(250), node);
        transition.setFromValue(0);
        transition.setToValue(DEFAULT_OPACITY);
        transition.setInterpolator(Interpolator.EASE_IN);

        // Adds the component to the main component
        parent.getChildren().add(node);

        // Starts the animation
        transition.play();
    }

    private void fadeOut() {

        // Fades the overlay pane itself rather than the dialog node inside it. The pane is kept
        // here, since a dialog opened meanwhile puts a new pane in the field.
        final StackPane fading = parent;
        FadeTransition transition = new FadeTransition(Duration.millis(250), fading);
        transition.setFromValue(fading.getOpacity());
        transition.setToValue(0);
        transition.setInterpolator(Interpolator.EASE_OUT);
        transition.setOnFinished(event -> {
            // Once the animation has finished, removes the dialog
            navigationController.getChildren().remove(fading);
        });

        // Starts the animation
        transition.play();
    }

    /**
     * Closes any dialog before switching, so the new screen is not left dimmed or disabled.
     */
    public void setScreen(String screen) {
        closeDialog();
        navigationController.setScreen(screen);
    }

    /**
     * Unlike setDialog, this shows the named screen first and lets that screen's controller load
     * the dialog; the controller must implement DialogControlled or the cast fails.
     */
    public void startDialog(String name, String dialog) {

        Node node = navigationController.getScreen(name);
        navigationController.setScreen(name);
        node.setDisable(true);
        node.setOpacity(BACKGROUND_OPACITY);

        DialogControlled controller = (DialogControlled) navigationController.getController(name);
        controller.loadDialog(dialog);
    }

    /**
     * The pane is cleared and removed right away, so the screen becomes usable without waiting for
     * the 250 ms of fadeOut; the fade's finish handler then removes a pane that is already gone.
     */
    public void closeDialog() {

        // Fade out the current dialog
        fadeOut();

        parent.getChildren().clear();

        //Sets the background component as active
        Node node = navigationController.getScreen(navigationController.getCurrentScreen());
        node.setDisable(false);
        node.setOpacity(DEFAULT_OPACITY);

        // Removes the dialog
        navigationController.getChildren().remove(parent);
    }

    /**
     * The root node is aligned to the bottom centre, so each dialog sits at the bottom of the
     * overlay pane.
     */
    private void loadDialog(String name, String resource) {

        FXMLLoader myLoader = new FXMLLoader(getClass().getResource(resource));
        try {
            Node loadScreen = myLoader.load();
            Object controller = myLoader.getController();

            StackPane.setAlignment(loadScreen, Pos.BOTTOM_CENTER);
            addScreen(name, loadScreen);
            addController(name, controller);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The navigation pane holds only the screen until an overlay is added, so a second child means
     * a dialog is open.
     */
    private Boolean isDialogDisplayed() {
        return navigationController.getChildren().size() > 1;
    }

    private Node getParentNode() {
        return navigationController.getScreen(navigationController.getCurrentScreen());
    }

    public Object getController(String name) {
        return controllers.get(name);
    }
}
