package com.jalretro.umeter.network.auth;

/**
 * Callbacks for authentication events
 */
public interface AuthenticationCallbacks {

    /**
     * Authentication Success event callback
     */
    void authenticationSuccess();

    /**
     * Authentication Failure event callback
     */
    void authenticationFailure();
    
    
    /**
     * Authentication Privacy Failure event callback
     */
    void authenticationPrivacyFailed();
    
    /**
     * Called when authentication threw an exception, so the receiver can reset its screen state.
     */
    void reload();

}
