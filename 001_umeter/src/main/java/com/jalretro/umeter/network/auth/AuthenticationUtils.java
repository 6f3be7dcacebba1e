/*
 * Logs a user in against the server and records the result in the shared Settings singleton. Both
 * public entry points lead into the private authenticate routine. The async one runs it on a new
 * single-thread executor, and the sync one runs it on the caller's thread. On success it stores
 * the login, password and cookie. When callbacks are given, it then reports a 412 status as a
 * privacy failure, or fetches the user's name before reporting success. Any exception calls
 * reload, or opens the authentication screen when there are no callbacks, and shows an error
 * dialog.
 */
package com.jalretro.umeter.network.auth;

import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.auth.AuthManager;
import pt.vellavia.api.auth.AuthRequest;
import pt.vellavia.api.auth.AuthResponse;
import pt.vellavia.api.user.UserManager;
import pt.vellavia.api.user.dto.UserDTO;

public final class AuthenticationUtils {

    private AuthenticationUtils() {
    }

    private static Logger LOG = LoggerFactory.getLogger(AuthenticationUtils.class);

    public static void authenticateAsync(final String username, final char[] password,
            final AuthenticationCallbacks callbacks) {

        // A new executor is made for each call. Calling shutdown right after execute lets the
        // queued task finish and then frees the thread, so this method returns at once.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            authenticate(username, password, callbacks);
        });
        executor.shutdown();
    }

    public static void authenticateSync(final String username, final char[] password) {
        // Without callbacks, success only updates Settings and a rejected login is silent. Only an
        // exception reaches the user, through the screen change and the dialog.
        authenticateSync(username, password, null);
    }

    public static void authenticateSync(final String username, final char[] password,
            final AuthenticationCallbacks callbacks) {
        authenticate(username, password, callbacks);
    }

    private static void authenticate(final String username, final char[] password,
            final AuthenticationCallbacks callbacks) {
        try {
            // authenticate
            final AuthRequest request = new AuthRequest(username, password);
            final AuthResponse response = AuthManager.authenticate(Constants.SERVER_ADDR, request);
            if (response.isSuccess()) {
                Settings settings = Settings.getSingleton();
                settings.setLogin(username);
                settings.setPassword(password);
                settings.setCookie(response.getCookie());

                if (callbacks != null) {
                	// A 412 response still passes isSuccess above, so the credentials and cookie
                	// are already stored before the privacy callback fires.
                	if(response.getStatusCode() == 412) {
                		callbacks.authenticationPrivacyFailed();
                	}else {
                		// get user name
                        final UserDTO user = UserManager.retrieveUser(Constants.SERVER_ADDR, response.getCookie());
                        settings.setName(user.getName());
                		callbacks.authenticationSuccess();
                	}
                }
            } else {
                if (callbacks != null) {
                    callbacks.authenticationFailure();
                }
            }
        } catch (Exception ex) {
            // Any exception lands here, including one from retrieving the user. The screen change
            // and the dialog go through Platform.runLater because this may run off the FX thread.
            LOG.error(ex.getMessage(), ex);
            if (callbacks != null) {
                callbacks.reload();
            } else {
                Platform.runLater(() -> NavigationController.getSingleton().setScreen("authentication"));
            }
            Platform.runLater(() -> {
                DialogUtils.displayDialog("Erro na comunica\u00e7\u00e3o com o servidor.", "Ok", null, false, null);
            });
        }
    }

}
