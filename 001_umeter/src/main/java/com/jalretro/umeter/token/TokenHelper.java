/*
 * Provides two helpers around the server session. generateToken delegates token creation to
 * TestServerChooser, and on any exception it logs, shows an error dialog on the JavaFX thread and
 * returns null. loadPage obtains a one-time token using the session cookie and opens a portal URL
 * in the default browser. That URL carries the issuer, the token, the first connection and network
 * ids of the stored network, and the requested page.
 */
package com.jalretro.umeter.token;

import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.scheduler.TestServerChooser;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.OSUtils;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.api.user.OtTokenManager;
import pt.vellavia.api.user.OtTokenResponse;
import pt.vellavia.model.connection.Token;

public class TokenHelper {
    private static final Logger logger = LoggerFactory.getLogger(TokenHelper.class.getName());

    /**
     * Never throws; callers must be ready for a null token.
     */
    public static Token generateToken(Logger log ,Boolean reAssignTestServer, boolean call_ip_info) {
        try {
            return TestServerChooser.tokenBuildWrapper(reAssignTestServer, call_ip_info);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            Platform.runLater(() -> {
                DialogUtils.displayDialog("Erro na comunica\u00e7\u00e3o com o servidor.", "Ok", null, false, null);
            });
            return null;
        }
    }

    public static void loadPage(String page) {
        if (page == null || page.equals(""))
            return;

        try {
            OtTokenResponse response = OtTokenManager.genereteOtToken(Constants.SERVER_ADDR, Settings.getSingleton().getCookie());

            // A response missing either the issuer or the token is treated as unusable, and no URL
            // is built.
            if (response.getIssuer() == null || response.getToken() == null) {
                logger.error("Server responded with an unknown response object");
                DialogUtils.displayDialog("Ocorreu um erro ao processar o pedido.", "Ok", null, false, null);
            } else {
                StringBuilder builder = new StringBuilder(Constants.PORTAL_URL);
                builder.append("/#/ottoken/?");
                builder.append("issuer=");
                builder.append(response.getIssuer());
                builder.append("&ott=");
                builder.append(response.getToken());
                builder.append("&connid=");

                // Uses the network stored through ConnectionTestController.setNetwork, so a
                // network with at least one connection must have been set before this call.
                builder.append(ConnectionTestController.getNetwork().getConnections().get(0).getId());
                builder.append("&ntwid=");
                builder.append(ConnectionTestController.getNetwork().getId());
                builder.append("&page=");
                builder.append(page);
				// The browser is opened on the JavaFX application thread.
				Platform.runLater(() -> {
					OSUtils.openUrlOnDefaultBrowser(builder.toString());
				});
            }

        } catch (OperationException e) {
            logger.error(e.getMessage(), e);
        } catch (UnauthorizedException e) {
            // An unauthorized session sends the user to the authentication screen instead of
            // opening the page.
            NavigationController.getSingleton().setScreen("authentication");
        }
    }
}
