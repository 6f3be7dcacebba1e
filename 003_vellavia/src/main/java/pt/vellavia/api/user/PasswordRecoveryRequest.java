package pt.vellavia.api.user;

/**
 * Body of the password recovery POST. The first step carries only the e-mail of the account.
 */
public class PasswordRecoveryRequest {

	private String email;

	private PasswordRecoveryRequest(String email) {
		this.email = email;
	}

	public static PasswordRecoveryRequest createPasswordRecoveryRequestFirstStep(String email) {
		return new PasswordRecoveryRequest(email);
	}

	public String getEmail() {
		return email;
	}

}
