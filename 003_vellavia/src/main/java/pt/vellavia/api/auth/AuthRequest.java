package pt.vellavia.api.auth;

/**
 * Body of the login POST. Gson writes the password as an array of one-character strings.
 */
public class AuthRequest {

    private String username;
    private char[] password;

    public AuthRequest(String username, char[] password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public char[] getPassword() {
        return password;
    }

}
