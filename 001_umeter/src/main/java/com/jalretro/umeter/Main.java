/*
 * Starts the JavaFX desktop client, shows a first screen and keeps the program alive in the system
 * tray. start() takes a single-instance lock and checks network access, loads every screen into
 * the NavigationController singleton and merges the saved configuration file into the Settings
 * singleton. It then chooses the tour, automatic login or the login form, and wires up the tray.
 * Login results come back through the AuthenticationCallbacks methods, and dialog buttons come
 * back through CallbackActions. The abort flag set by a failed start tells stop() to skip shutting
 * down a scheduler that was never set up.
 */
package com.jalretro.umeter;

import com.google.common.base.Strings;
import com.jalretro.umeter.controllers.NewConnectionTestController;
import com.jalretro.umeter.controllers.OtherSettingsController;
import com.jalretro.umeter.controllers.ServiceDetectionController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.CallbackActions;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.network.auth.AuthenticationCallbacks;
import com.jalretro.umeter.network.auth.AuthenticationUtils;
import com.jalretro.umeter.scheduler.TestsSchedulerManager;
import com.jalretro.umeter.utils.ArgumentHandler;
import com.jalretro.umeter.utils.ConfigUtils;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.OSUtils;
import com.jalretro.umeter.utils.SettingsManager;
import com.jalretro.umeter.utils.SingleInstanceLock;
import com.jalretro.umeter.utils.TermsConditiionsManager;
import com.jalretro.umeter.utils.TopExceptionHandler;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.UUID;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main extends Application implements CallbackActions, AuthenticationCallbacks {
    private static final Logger LOG = LoggerFactory.getLogger(Main.class);

    /**
     * Size of the window as first shown, recorded in start() after show(); the tray's open action
     * uses it to restore the window to that size.
     */
    private static Double stageWidth;
    private static Double stageHeight;

    /**
     * Each screen has a key paired with an FXML resource path; setupNavigationController registers
     * each pair with loadScreen, and setScreen/getController are then called with the key alone.
     */
    public static final String LOADING_SCREEN = "loading";
    public static final String LOADING_SCREEN_FXML = "/views/loading.fxml";

    public static final String AUTHENTICATION_SCREEN = "authentication";
    public static final String AUTHENTICATION_SCREEN_FXML = "/views/authentication.fxml";

    public static final String REGISTRATION_SCREEN = "registration";
    public static final String REGISTRATION_SCREEN_FXML = "/views/registration.fxml";

    public static final String TOUR_SCREEN = "tour";
    public static final String TOUR_SCREEN_FXML = "/views/tour.fxml";

    public static final String WELCOME_SCREEN = "welcome";
    public static final String WELCOME_SCREEN_FXML = "/views/welcome.fxml";

    public static final String PRIVACY_POLICY_SCREEN = "privacyPolicy";
    public static final String PRIVACY_POLICY_SCREEN_FXML = "/views/privacyPolicy.fxml";

    public static final String TERMS_AND_CONDITIONS_SCREEN = "termsAndConditions";
    public static final String TERMS_AND_CONDITIONS_SCREEN_FXML = "/views/termsAConditions.fxml";

    public static final String LATERAL_MENU_SCREEN = "lateralMenu";
    public static final String LATERAL_MENU_SCREEN_FXML = "/views/menu/ham.fxml";

    public static final String ABOUT_SCREEN = "about";
    public static final String ABOUT_SCREEN_FXML = "/views/about.fxml";

    public static final String SETTINGS_SCREEN = "settings";
    public static final String SETTINGS_SCREEN_FXML = "/views/otherSettings.fxml";

    public static final String SCHEDULER_SCREEN = "scheduler";
    public static final String SCHEDULER_SCREEN_FXML = "/views/scheduler.fxml";

    public static final String CONTACTS_SCREEN = "contacts";
    public static final String CONTACTS_SCREEN_FXML = "/views/contacts.fxml";

    public static final String CONNECTION_TEST_SCREEN = "connectionTest";
    public static final String CONNECTION_TEST_SCREEN_FXML = "/views/connectionTest.fxml";

    public static final String CONNECTION_TEST_RESULTS_SCREEN = "connectionTestResults";
    public static final String CONNECTION_TEST_RESULTS_SCREEN_FXML = "/views/connectionTestResults.fxml";

    public static final String SERVICE_DETECTION_SCREEN = "serviceDetection";
    public static final String SERVICE_DETECTION_SCREEN_FXML = "/views/serviceDetection.fxml";

    public static final String EDIT_CONNECTION_SCREEN = "editConnection";
    public static final String EDIT_CONNECTION_SCREEN_FXML = "/views/editConnection.fxml";

    public static final String RECOVER_PASSWORD_SCREEN = "recover";
    public static final String RECOVER_PASSWORD_SCREEN_FXML = "/views/recover.fxml";

    public static final String RECOVER_PASSWORD_MESSAGE_SCREEN = "recoverMessage";
    public static final String RECOVER_PASSWORD_MESSAGE_SCREEN_FXML = "/views/recoverMessage.fxml";

    public static final String APP_ICON = "/images/VellaVia/Icon.png";

    public static final String DIALOG_ICON = "/images/refactor/net-mede-about@1x.png";

    /**
     * Shared label for the tray menu's first, disabled item; createTrayIcon adds a listener so any
     * later change to this property relabels that item.
     */
    public static final StringProperty status = new SimpleStringProperty("Pronto a inicar testes.");

    private TrayIcon trayIcon;
    private MenuItem statusItem;
    /**
     * Set when the instance lock or the network check fails, so stop() knows the scheduler was
     * never set up.
     */
    private boolean abort = false;

    @Override
    public void start(Stage primaryStage) throws Exception {
        // Wraps the previous default handler rather than replacing it, so uncaught exceptions on
        // any thread reach TopExceptionHandler first.
        TopExceptionHandler teh = new TopExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(teh);

        primaryStage.getIcons().add(new Image(Main.class.getResourceAsStream(APP_ICON)));
        primaryStage.setTitle("NET.mede");

        // The && short-circuits, so a second instance shows only the "already running" dialog and
        // never runs the network check; either failure leaves the stage unshown, and the dialog's
        // positive button ends the program through positiveAction().
        if (checkSingleInstance() && hasInternetConnection()) {
            NavigationController navContainer = NavigationController.getSingleton();
            // The loading screen is registered and shown before the other screens, so it is on
            // display while the rest are loaded.
            navContainer.loadScreen(LOADING_SCREEN, LOADING_SCREEN_FXML);
            navContainer.setScreen(LOADING_SCREEN);

            // Returns the same singleton, now holding every other screen.
            navContainer = setupNavigationController();

            readSavedSettings();

            // Force UTF-8 as the default encoding
            System.setProperty("file.encoding", "UTF-8");
            System.setProperty("sun.jnu.encoding", "UTF-8");

            // null of the defaultCharset at Charset.class to force instantiation
            Field charset = Charset.class.getDeclaredField("defaultCharset");
            charset.setAccessible(true);
            charset.set(null, null);

            // The settings screen's controller is initialized again here, after readSavedSettings
            // has filled the Settings singleton from disk.
            OtherSettingsController settingsController = (OtherSettingsController) NavigationController.getSingleton().getController(SETTINGS_SCREEN);

            settingsController.initialize(null, null);

            Settings settings = Settings.getSingleton();
            String username = settings.getLogin();
            char[] password = settings.getPassword();

            // Screen choice: on a first run the tour is shown; with both a saved login and a
            // non-empty password, login starts in the background and this object receives the
            // result; otherwise the login form is shown.
            if (!settings.isTourDisplayed()) {
                navContainer.setScreen(TOUR_SCREEN);
            } else if (!Strings.isNullOrEmpty(username) && password != null && password.length > 0) {
                AuthenticationUtils.authenticateAsync(username, password, this);
            } else {
                navContainer.setScreen(AUTHENTICATION_SCREEN);
            }

            // Implicit exit is turned off so that hiding the only window to the tray does not end
            // the JavaFX runtime.
            Platform.setImplicitExit(false);
            createTrayIcon(primaryStage);
            Group root = new Group();
            root.getChildren().addAll(navContainer);
            Scene scene = new Scene(root);
            scene.getStylesheets().add("https://fonts.googleapis.com/css?family=Roboto:400,700");
            primaryStage.setScene(scene);
            primaryStage.setResizable(false);
            primaryStage.setFullScreen(false);
            primaryStage.sizeToScene();
            primaryStage.show();

            // Read after show() because the stage has no real size until it has been sized and
            // shown.
            stageHeight = primaryStage.getHeight();
            stageWidth = primaryStage.getWidth();
            TermsConditiionsManager.setPrimaryStage(primaryStage);
            // The terms check, the update check and the scheduler setup start only once the window
            // is visible.
            TermsConditiionsManager.checkTermsAcceptedAsync();
            SettingsManager.checkForUpdatesAsync(false);
            TestsSchedulerManager.setUp();
        } else {
            abort = true;
        }
    }

    private boolean hasInternetConnection() {
        // Shows the dialog later on the FX thread and returns false at once, so start() continues
        // straight to its abort branch.
        if (!NewConnectionTestController.netIsAvailable()) {
            Platform.runLater(() -> DialogUtils.displayDialog("Não está ligado à Internet, Por favor ligue-se à Internet e tente novamente.", "OK", null, true, this));
            return false;
        }
        return true;
    }

    private boolean checkSingleInstance() {
        boolean lockedWithSuccess = false;
        try {
            // An IOException while locking is logged and treated the same as failing to get the
            // lock.
            lockedWithSuccess = SingleInstanceLock.lock();
        } catch (IOException e) {
            LOG.error(null, e);
        }

        if (!lockedWithSuccess) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.displayDialog("A aplicação já está a correr.", "Ok", null, false, Main.this);
                }
            });
            return false;
        }
        return true;
    }

    private NavigationController setupNavigationController() {
        NavigationController navContainer = NavigationController.getSingleton();
        navContainer.loadScreen(TOUR_SCREEN, TOUR_SCREEN_FXML);
        navContainer.loadScreen(WELCOME_SCREEN, WELCOME_SCREEN_FXML);
        navContainer.loadScreen(PRIVACY_POLICY_SCREEN, PRIVACY_POLICY_SCREEN_FXML);
        navContainer.loadScreen(TERMS_AND_CONDITIONS_SCREEN, TERMS_AND_CONDITIONS_SCREEN_FXML);
        navContainer.loadScreen(AUTHENTICATION_SCREEN, AUTHENTICATION_SCREEN_FXML);
        navContainer.loadScreen(REGISTRATION_SCREEN, REGISTRATION_SCREEN_FXML);
        navContainer.loadScreen(RECOVER_PASSWORD_SCREEN, RECOVER_PASSWORD_SCREEN_FXML);
        navContainer.loadScreen(RECOVER_PASSWORD_MESSAGE_SCREEN, RECOVER_PASSWORD_MESSAGE_SCREEN_FXML);
        navContainer.loadScreen(LATERAL_MENU_SCREEN, LATERAL_MENU_SCREEN_FXML);
        navContainer.loadScreen(SCHEDULER_SCREEN, SCHEDULER_SCREEN_FXML);
        navContainer.loadScreen(SETTINGS_SCREEN, SETTINGS_SCREEN_FXML);
        navContainer.loadScreen(CONTACTS_SCREEN, CONTACTS_SCREEN_FXML);
        navContainer.loadScreen(ABOUT_SCREEN, ABOUT_SCREEN_FXML);
        navContainer.loadScreen(CONNECTION_TEST_SCREEN, CONNECTION_TEST_SCREEN_FXML);
        navContainer.loadScreen(CONNECTION_TEST_RESULTS_SCREEN, CONNECTION_TEST_RESULTS_SCREEN_FXML);
        navContainer.loadScreen(EDIT_CONNECTION_SCREEN, EDIT_CONNECTION_SCREEN_FXML);
        navContainer.loadScreen(SERVICE_DETECTION_SCREEN, SERVICE_DETECTION_SCREEN_FXML);
        return navContainer;
    }

    /**
     * Copies each saved field into the Settings singleton and rewrites the file only when
     * something had to be repaired or upgraded. A missing file, or one that readSettings returns
     * as null, is replaced through writeDefaultSettings.
     */
    private void readSavedSettings() {
        Path p = ConfigUtils.getConfigurationPath();
        if (p.toFile().exists()) {
            Settings defaults = Settings.getSingleton();
            Settings settings = SettingsManager.readSettings(p);
            if (settings == null) {
                writeDefaultSettings();
                return;
            }
            boolean needsUpdate = false;
            defaults.setName(settings.getName());
            defaults.setLogin(settings.getLogin());
            defaults.setPassword(settings.getPassword());
            defaults.setCookie(settings.getCookie());
            defaults.setScheduler(settings.getScheduler());
            defaults.setConnectionType(settings.getConnectionType());
            defaults.setTourDisplayed(settings.isTourDisplayed());
            String TandC = settings.getLocalTermsAndConditions();
            // Terms version rule: a missing or non-numeric saved version is replaced by the
            // installer's version; otherwise the larger number wins. For example, saved "3" and
            // installer "5" gives 5 > 3, so "5" is stored and the file rewritten, while saved "7"
            // is kept and causes no write.
            if (TandC == null) {
                defaults.setLocalTermsAndConditions(Constants.InstallerTandCVersion);
                needsUpdate = true;
            } else {
                try {
                    Long localSetting = Long.parseLong(settings.getLocalTermsAndConditions());
                    Long installerSetting = Long.parseLong(Constants.InstallerTandCVersion);
                    if (installerSetting > localSetting) {
                        defaults.setLocalTermsAndConditions(Constants.InstallerTandCVersion);
                        needsUpdate = true;
                    } else {
                        defaults.setLocalTermsAndConditions(settings.getLocalTermsAndConditions());
                    }
                } catch (NumberFormatException ex) {
                    defaults.setLocalTermsAndConditions(Constants.InstallerTandCVersion);
                    needsUpdate = true;
                }
            }
            // Periodicity always comes from the constant and is never read from the file; on its
            // own this change does not set needsUpdate, so it is not written back.
            defaults.setPeriodicity(Constants.TEST_PERIODICITY.intValue());
            defaults.setSchedulerEnabled(settings.isSchedulerEnabled());

            //RUN ON STARTUP
            defaults.setStartupEnabled(settings.isStartupEnabled());

            // Last results are kept only when their start timestamp is positive; a zero or
            // negative timestamp clears them.
            if (settings.getLastTestResults() != null && settings.getLastTestResults().getLastTestStartTimestamp() > 0L) {
                defaults.setLastTestResults(settings.getLastTestResults());
            } else {
                defaults.setLastTestResults(null);
            }

            String terminalId = settings.getTerminalID();
            // A missing or empty terminal ID gets a fresh random UUID, which is then saved so the
            // same ID is used on later starts.
            if (terminalId == null || terminalId.length() == 0) {
                UUID termId = UUID.randomUUID();
                defaults.setTerminalID(termId.toString());
                needsUpdate = true;
            } else {
                defaults.setTerminalID(settings.getTerminalID());
            }

            if (needsUpdate) {
                SettingsManager.writeSettings(defaults, p);
            }
        } else {
            writeDefaultSettings();
        }

    }

    /**
     * Writes the singleton's current values with the tour marked as not shown, a new random
     * terminal ID and the installer's terms version, so the next start opens on the tour.
     */
    private void writeDefaultSettings() {
        Path p = ConfigUtils.getConfigurationPath();
        Settings defaults = Settings.getSingleton();
        defaults.setTourDisplayed(false);
        UUID termId = UUID.randomUUID();
        defaults.setTerminalID(termId.toString());
        defaults.setLocalTermsAndConditions(Constants.InstallerTandCVersion);
        SettingsManager.writeSettings(defaults, p);
    }

    @Override
    public void stop() throws Exception {
        super.stop();

        // After an aborted start the scheduler was never set up, so only the JavaFX shutdown runs.
        if (abort) {
            return;
        }

        TestsSchedulerManager.stop();

    }



    public static void main(String[] args) {
        // The tuning values come from JVM system properties (-D options), not from args; each is
        // null when its property is absent, and the nulls are passed on and logged.
        ArgumentHandler.tcpBufferSize = System.getProperty("TCP_BUFFER_SIZE");
        ArgumentHandler.numberOfDownloadThreads = System.getProperty("NUMBER_OF_DOWNLOAD_THREADS");
        ArgumentHandler.numberOfUploadThreads = System.getProperty("NUMBER_OF_UPLOAD_THREADS");

        LOG.info("Recebi argumento de Buffer Size: " + ArgumentHandler.tcpBufferSize);
        LOG.info("Recebi argumento de Number of Download Threads: " + ArgumentHandler.numberOfDownloadThreads);
        LOG.info("Recebi argumento de Number of Upload Threads: " + ArgumentHandler.numberOfUploadThreads);

        launch(args);

    }

    @Override
    public void positiveAction() {
        // The dialogs shown for a failed start pass this object as their callback, so confirming
        // them ends the JavaFX runtime.
        Platform.exit();
    }

    @Override
    public void negativeAction() {
        //Intentionally left blank
    }

    public void createTrayIcon(final Stage stage) {
        // Without tray support closing the window goes through hide(), which ends the program
        // (implicit exit is off, so the default close would leave it running with no window).
        if (SystemTray.isSupported()) {
            // get the SystemTray instance
            SystemTray tray = SystemTray.getSystemTray();
            // load an image
            java.awt.Image image = Toolkit.getDefaultToolkit().getImage(Main.class.getResource("/images/refactor/tray/PNG/16x16.png"));

            // The tray is available, so closing the window only hides it; the program keeps
            // running behind the tray icon.
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent t) {
                    hide(stage); // hide to the tray instead of closing
                }
            });

            //MENU
            ActionListener closeListener = new ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Stops the scheduled tests before the JVM is terminated directly.
                    TestsSchedulerManager.stop();
                    System.exit(0);
                }
            };

            // AWT menu events arrive on the AWT thread, so the stage work is passed to the FX
            // thread; the size is restored from the values recorded in start(), and the terms
            // check runs again each time the window is reopened.
            ActionListener showListener = (ActionEvent e) -> {
                Platform.runLater(() -> {
                    stage.setWidth(stageWidth);
                    stage.setHeight(stageHeight);
                    stage.show();
                    TermsConditiionsManager.checkTermsAcceptedAsync();
                });
            };
            
            ActionListener historyListener  = new ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // The browser call is sent to the FX thread in the same way as the other menu
                    // actions.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            OSUtils.openUrlOnDefaultBrowser(Constants.PORTAL_URL);
                        }
                    });
                
                  
                }
            };

            PopupMenu popup = new PopupMenu();

            // The item starts with the property's current text and is disabled, so it serves as a
            // status line rather than an action.
            statusItem = new MenuItem(status.get());
            statusItem.setEnabled(false);
            status.addListener((observable, oldValue, newValue) -> statusItem.setLabel(newValue));
            popup.add(statusItem);
            //default menuItem - show Main interface
            MenuItem showItem = new MenuItem("Abrir");
            showItem.addActionListener(showListener);
            popup.add(showItem);
            
            MenuItem historyItem = new MenuItem("My NET.mede");
            historyItem.addActionListener(historyListener);
            popup.add(historyItem);

            MenuItem closeItem = new MenuItem("Fechar");
            closeItem.addActionListener(closeListener);
            popup.add(closeItem);

            trayIcon = new TrayIcon(image, "NET.mede", popup);
                    
            // Activating the icon itself (usually a double-click) opens the window, like the
            // "Abrir" menu item.
            trayIcon.addActionListener(showListener);

            // If the icon cannot be added, a hidden window could not be shown again, so closing
            // the window ends the program instead.
            try {
                tray.add(trayIcon);
            } catch (AWTException e) {
                System.err.println(e);
                // The close handler set above is replaced, so closing the window now ends the
                // program.
                stage.setOnCloseRequest(t -> Platform.exit());
            }
        } else {
            stage.setOnCloseRequest(t -> hide(stage));
        }
    }

    private void hide(final Stage stage) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Tray support is checked again at the moment of hiding; without it, hiding would
                // leave no way back to the window, so the runtime exits instead.
                if (SystemTray.isSupported()) {
                    stage.hide();
                } else {
                    Platform.exit();
                }
            }
        });
    }

    /**
     * Static so that code without this instance can run the same post-login steps: it shows the
     * service detection screen, loads its controller and starts the test scheduler.
     */
    public static void postAuthenticationSuccess() {
        NavigationController.getSingleton().setScreen(SERVICE_DETECTION_SCREEN);
        ServiceDetectionController controller = (ServiceDetectionController) NavigationController.getSingleton().getController(SERVICE_DETECTION_SCREEN);
        controller.load();
        TestsSchedulerManager.start();
    }

    @Override
    public void authenticationSuccess() {
        postAuthenticationSuccess();
    }

    @Override
    public void authenticationFailure() {
        // Failed background login falls back to the manual login form, whose screen was loaded in
        // setupNavigationController.
        NavigationController.getSingleton().setScreen(AUTHENTICATION_SCREEN);
    }

    @Override
    public void reload() {
        // A reload request is handled the same as a failed login and returns the user to the login
        // form.
        authenticationFailure();
    }

    @Override
    public void authenticationPrivacyFailed() {
        // Sends the user to the privacy policy screen when login needs privacy acceptance rather
        // than failing outright.
        NavigationController.getSingleton().setScreen(PRIVACY_POLICY_SCREEN);
    }
}
