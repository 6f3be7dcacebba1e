package com.jalretro.umeter.controllers;

import com.jalretro.umeter.FxTest;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.utils.ConfigUtils;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.FileEncrypte;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import pt.vellavia.api.auth.AuthManager;
import pt.vellavia.api.auth.AuthRequest;
import pt.vellavia.api.user.UserManager;
import pt.vellavia.api.user.UserRegistrationOperationRequest;

/**
 * What the account-screen tests share: starting the program from given stored settings, the
 * screens and controllers as Main joined them, the program's dialogs, and the stand-in's outbox.
 */
public final class Screens {

    public static final Path CONFIG = ConfigUtils.getConfigurationPath();
    /** Stored settings of a machine past the tour and the terms, with nobody signed in. */
    public static final String SIGNED_OUT = "{\"tourDisplayed\":true,\"terminalID\":\"t-5\",\"localTermsAndConditions\":\"99\"}";

    private Screens() {
    }

    /** Closes what earlier tests left open, writes the settings file and starts the program. */
    public static Stage start(String settingsJson) throws Exception {
        FxTest.runFx(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
        Files.createDirectories(CONFIG.getParent());
        new FileEncrypte(Constants.PASSWORD_SECRET).encrypt(settingsJson.getBytes(StandardCharsets.UTF_8), CONFIG);
        return FxTest.startMain();
    }

    @SuppressWarnings("unchecked")
    public static <T> T controller(String screen) {
        return (T) NavigationController.getSingleton().getController(screen);
    }

    public static void waitScreen(String name) {
        FxTest.waitFor("screen " + name, 20000, () -> name.equals(NavigationController.getSingleton().getCurrentScreen()));
    }

    /** The shown DialogUtils dialogs (window-modal stages) holding a label that starts with this text. */
    public static List<Stage> dialogs(String text) {
        return FxTest.onFx(() -> {
            List<Stage> found = new ArrayList<>();
            for (Window w : Window.getWindows()) {
                if (w instanceof Stage && w.isShowing() && ((Stage) w).getModality() == Modality.WINDOW_MODAL) {
                    for (Node n : w.getScene().getRoot().lookupAll(".label")) {
                        if (n instanceof Label && ((Label) n).getText().startsWith(text)) {
                            found.add((Stage) w);
                        }
                    }
                }
            }
            return found;
        });
    }

    /** Waits for the dialog with this text and presses its first button. */
    public static void answerDialog(String text) {
        FxTest.waitFor("dialog \"" + text + "\"", 20000, () -> !dialogs(text).isEmpty());
        Stage dialog = dialogs(text).get(0);
        FxTest.runFx(() -> ((Button) dialog.getScene().getRoot().lookup(".button")).fire());
    }

    /** A shown button with this text in any window, or null. */
    public static Button button(String text) {
        return FxTest.onFx(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w.getScene() != null) {
                    for (Node n : w.getScene().getRoot().lookupAll(".button")) {
                        if (n instanceof Button && text.equals(((Button) n).getText())) {
                            return (Button) n;
                        }
                    }
                }
            }
            return null;
        });
    }

    public static String get(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /** The links of this kind (ativar, recuperar) in the stand-in's e-mails to this address, oldest first. */
    public static List<String> mailedLinks(String to, String kind) throws Exception {
        Matcher m = Pattern.compile("http://localhost/portal/" + kind + "\\?codigo=[0-9a-f]+").matcher(get("http://localhost/stub/outbox?to=" + to));
        List<String> links = new ArrayList<>();
        while (m.find()) {
            links.add(m.group());
        }
        return links;
    }

    /** A user name and e-mail no run has used yet. */
    /** Creates the account, activates it through the mailed link and accepts the privacy policy; returns the session cookie. */
    public static String activeAccount(String email, String password) throws Exception {
        UserManager.createAccount(Constants.SERVER_ADDR, new UserRegistrationOperationRequest(email.split("@")[0], email, password.toCharArray()));
        get(mailedLinks(email, "ativar").get(0));
        String cookie = AuthManager.authenticate(Constants.SERVER_ADDR, new AuthRequest(email, password.toCharArray())).getCookie();
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Constants.REST_URL + "/privacypolicy/accept"))
                .header("Cookie", cookie).build(), HttpResponse.BodyHandlers.discarding());
        return cookie;
    }

    public static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 1_000_000_000L, 36);
    }
}
