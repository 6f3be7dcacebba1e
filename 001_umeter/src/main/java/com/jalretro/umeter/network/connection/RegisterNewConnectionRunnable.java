/*
 * Sends a connection registration request to the server with the session cookie and stores the
 * response for the caller to collect after run. Failures never leave run. An operation or
 * authorization error sets the response to null, and a precondition failure clears the privacy
 * flag instead.
 */
package com.jalretro.umeter.network.connection;

import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.utils.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.connection.ConnectionManager;
import pt.vellavia.api.connection.ConnectionRegistrationRequest;
import pt.vellavia.api.connection.CreateConnectionResponse;
import pt.vellavia.api.kpi.PreconditionFailedException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.model.connection.Token;

public class RegisterNewConnectionRunnable implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(RegisterNewConnectionRunnable.class);
    private Token token;
    private String cookie;
    private ConnectionRegistrationRequest request;
    private CreateConnectionResponse connectionResponse;
    private boolean isPolicyPrivacyAccepted = true;

    public RegisterNewConnectionRunnable(Token token, String cookie, ConnectionRegistrationRequest request) {
        this.token = token;
        this.cookie = cookie;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            this.connectionResponse = ConnectionManager.createNewConnection(Constants.SERVER_ADDR.concat("/qos/rest/connection"), this.cookie, this.request);
        } catch (OperationException ex) {
            logger.error(ex.getMessage(), ex);
            this.connectionResponse = null;
        } catch (UnauthorizedException ex) {
            logger.error(ex.getMessage(), ex);
            this.connectionResponse = null;
            // An authorization failure also switches the app to the authentication screen, from
            // whichever thread is running this.
            NavigationController.getSingleton().setScreen("authentication");
        } catch (PreconditionFailedException e) {
            logger.error("User must accept privacy policy");
            // The response field is left as it was, which is null on a fresh instance. So only
            // this flag tells this case apart from the other failures.
            this.isPolicyPrivacyAccepted = false;
        }
    }

    public CreateConnectionResponse getConnectionResponse() {
        return this.connectionResponse;
    }

    public boolean isPolicyPrivacyAccepted() {
        return this.isPolicyPrivacyAccepted;
    }
}
