/*
 * Holds two mutable boolean flags, isAdmin and hasSecrets, set by the constructor and changeable
 * through setters; the second flag's getter is named isHasSecrets.
 */
package pt.vellavia.api.auth;

public class AuthenticationResponse {

    private boolean isAdmin;
    private boolean hasSecrets;

    public AuthenticationResponse(boolean isAdmin, boolean hasSecrets) {
        this.isAdmin = isAdmin;
        this.hasSecrets = hasSecrets;
    }


    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isHasSecrets() {
        return hasSecrets;
    }

    public void setHasSecrets(boolean hasSecrets) {
        this.hasSecrets = hasSecrets;
    }
}
