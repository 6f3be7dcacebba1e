/*
 * Asks the server, using the session cookie and a token, whether a connection is already
 * registered, and keeps the answer for the caller to read after run returns. Errors never leave
 * run. Each handled failure type sets its own flag instead. So the caller checks
 * getIsUnauthorized, isOperationError and isPolicyPrivacyAccepted before trusting
 * getConnectionExists or getNetwork.
 */
package com.jalretro.umeter.network.connection;

import com.jalretro.umeter.utils.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.connection.ConnectionManager;
import pt.vellavia.api.connection.dto.ConnectionDTO;
import pt.vellavia.api.kpi.PreconditionFailedException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.api.network.NetworkDTO;
import pt.vellavia.model.connection.Token;

public class DoesConnectionExistRunnable implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(DoesConnectionExistRunnable.class);
    private NetworkDTO network;
    private ConnectionDTO connection;
    private Token token;
    private String cookie;
    private boolean isUnauthorized = false;
    /**
     * Starts true, so it reads false only after the server answered with a precondition failure.
     */
    private boolean isPolicyPrivacyAccepted = true;
    private boolean operationError = false;

    public DoesConnectionExistRunnable(Token token, String cookie) {
        this.token = token;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        try {
            this.network = ConnectionManager.doesConnectionExist(Constants.SERVER_ADDR.concat("/qos/rest/connection"), this.cookie, this.token);

            // A null connection list leaves no connection, and a non-empty list takes its first
            // entry. An empty list leaves the field unchanged, which is null on a fresh instance.
            if (this.network != null && this.network.getConnections() == null) {
                this.connection = null;
            } else if (this.network != null && this.network.getConnections().size() > 0) {
                this.connection = this.network.getConnections().get(0);
            }

        } catch (UnauthorizedException ex) {
            LOG.info(ex.getMessage());
            this.isUnauthorized = true;
        } catch (OperationException ex) {
            this.operationError = true;
            LOG.error("Error while checking existing connection", ex);
        } catch (PreconditionFailedException e) {
            LOG.error("User must accept privacy policy");
            this.isPolicyPrivacyAccepted = false;
        }
    }

    /**
     * True only when a first connection was found and that connection carries a connection type.
     */
    public boolean getConnectionExists() {
        return this.connection != null && this.connection.getConnectionType() != null;
    }

    public NetworkDTO getNetwork() {
        return this.network;
    }

    public boolean getIsUnauthorized() {
        return this.isUnauthorized;
    }

    public boolean isOperationError() {
        return this.operationError;
    }

    public boolean isPolicyPrivacyAccepted() {
        return this.isPolicyPrivacyAccepted;
    }
}
