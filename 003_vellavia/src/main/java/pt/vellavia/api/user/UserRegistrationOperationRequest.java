/*
 * Holds the user name, e-mail and password for a new account; it keeps the caller's password array
 * itself rather than a copy.
 */
package pt.vellavia.api.user;

/**
 * Body of the account creation PUT.
 */
public class UserRegistrationOperationRequest {

	private String username;
	private String email;
	private char[] password;

	public UserRegistrationOperationRequest(String username, String email, char[] password) {
		this.username = username;
		this.email = email;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public char[] getPassword() {
		return password;
	}

}
