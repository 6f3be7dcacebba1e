/*
 * Carries an authentication outcome: the success flag kept by RESTResponse, the session cookie
 * (null when not accepted) and the HTTP status code.
 */
package pt.vellavia.api.auth;

import pt.vellavia.api.RESTResponse;

public class AuthResponse extends RESTResponse {

    private String cookie;
    private int statusCode;

    public AuthResponse(boolean success, String cookie, int statusCode) {
        super(success);
        this.cookie = cookie;
        this.statusCode = statusCode;
    }

    public String getCookie() {
        return cookie;
    }

    public int getStatusCode() { return statusCode;}

}
