/*
 * Administrator sign-in states; User stores them by name, and the column defaults to UNKNOWN.
 */
package pt.vellavia.model.user;

public enum AdminAuthStatus {
    UNKNOWN, UPDATE_PASSWORD, DOUBLE_FACTOR_MISSING, OK
}
