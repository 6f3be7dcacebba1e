package pt.vellavia.api.user;

/**
 * Body of the profile change POST. A null field is left out of the JSON and keeps its value.
 */
public class UserProfileChangeRequest {

	private String name;
	private String email;
	private char[] oldPassword;
	private char[] password;

	public UserProfileChangeRequest(String name, String email, char[] oldPassword, char[] password) {
		this.name = name;
		this.email = email;
		this.oldPassword = oldPassword;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public char[] getOldPassword() {
		return oldPassword;
	}

	public char[] getPassword() {
		return password;
	}

}
