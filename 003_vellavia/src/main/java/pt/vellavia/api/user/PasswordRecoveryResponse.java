package pt.vellavia.api.user;

import com.google.common.base.MoreObjects;

import java.util.EnumSet;
import java.util.Set;

import pt.vellavia.api.RESTResponse;

/**
 * Only createPasswordRecoveryResponseSecondStep(Set) sets errors; every other factory leaves it
 * null. setErrors and addError start an empty set when there is none; a set given to the factory
 * must be mutable.
 */
public class PasswordRecoveryResponse extends RESTResponse {

	public static enum PasswordRecoveryError {
		UNKNOWN_USERNAME, UNKNOWN_EMAIL, PASSWORD_RECOVERY_EMAIL_ERROR, UNDEFINED_SECRET_QUESTION, WRONG_SECRET_ANSWER, PASSWORD_INVALID, INVALID_PASSWORD_RECOVERY_OPERATION, ERROR_SENDING_EMAIL
	}

	private String username;
	private String secretQuestion;
	private Set<PasswordRecoveryError> errors;

	/**
	 * Create PasswordRecoveryResponse
	 * 
	 * @param success
	 *            whether the operation succeeded
	 * @param errors
	 *            PasswordRecoveryError set
	 * @param username
	 *            username to be sent
	 * @param secretQuestion
	 *            secret question to be asked
	 */
	@Deprecated
	private PasswordRecoveryResponse(boolean success, Set<PasswordRecoveryError> errors, String username, String secretQuestion) {
		super(success);
		this.errors = errors;
		this.username = username;
		this.secretQuestion = secretQuestion;
	}
	
	
	private PasswordRecoveryResponse (boolean success, Set<PasswordRecoveryError> errors) {
		super(success);
		this.errors = errors;
	}

	@Deprecated
	public static PasswordRecoveryResponse createPasswordRecoveryResponseFirstStep(String username, String secretQuestion) {
		// Success response for the first step, carrying the username and the secret question to
		// put to the user.
		return new PasswordRecoveryResponse(true, null, username, secretQuestion);
	}
	
	@Deprecated
	public static PasswordRecoveryResponse createPasswordRecoveryResponseFirstStep(){
		return new PasswordRecoveryResponse(true,null,null,null);
	}
	

	@Deprecated
	public static PasswordRecoveryResponse createPasswordRecoveryResponseSecondStep(){
		return new PasswordRecoveryResponse(true,null,null,null);
	}
	
	/**
	 * Always a failure (success false). The caller's set is kept by reference, so later changes to
	 * it show in this response.
	 */
	public static PasswordRecoveryResponse createPasswordRecoveryResponseSecondStep(Set<PasswordRecoveryError> errors){
		return new PasswordRecoveryResponse(false,errors,null,null);
	}
	

	/**
	 * 
	 * Get Password recovery error set
	 * 
	 * @return Set<PasswordRecoveryError>
	 */
	public Set<PasswordRecoveryError> getErrors() {
		return errors;
	}

	
	/**
	 * Set Password recovery error code
	 * 
	 * @param errors
	 */
	public void setErrors(Set<PasswordRecoveryError> errors) {
		// Replaces the contents in place, keeping the same set instance, rather than swapping the
		// reference. A response with no set yet gets a new one.
		if (this.errors == null) this.errors = EnumSet.noneOf(PasswordRecoveryError.class);
		this.errors.clear();
		this.errors.addAll(errors);
	}

	
	/**
	 * Add an error
	 * 
	 * @param error
	 * @return boolean true or false indicating success of adding a new error
	 *         into errors Set
	 */
	public boolean addError(PasswordRecoveryError error) {
		if (errors == null) errors = EnumSet.noneOf(PasswordRecoveryError.class);
		return errors.add(error);
	}

	/**
	 * Get username
	 * 
	 * @return String username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Set username
	 * 
	 * @param username
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Get secret question
	 * 
	 * @return String secret question
	 */
	public String getSecretQuestion() {
		return secretQuestion;
	}

	/**
	 * Set secret question
	 * 
	 * @param secretQuestion
	 */
	public void setSecretQuestion(String secretQuestion) {
		this.secretQuestion = secretQuestion;
	}

	@Override
	public String toString() {
		// The output includes the username and the secret question text.
		return MoreObjects.toStringHelper(this).add("success", success).add("errors", errors).add("username", username)
				.add("secret question", secretQuestion).toString();
	}
}
