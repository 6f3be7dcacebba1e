package pt.vellavia.api.user;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import pt.vellavia.api.RESTResponse;

/**
 * UserProfileChangeResponse Object to change the profile.
 * 
 */
public class UserProfileChangeResponse extends RESTResponse {

	// errors set
	private Set<UserRegistrationError> errors;

	/**
	 * @param success
	 *            successful or not.
	 */
	public UserProfileChangeResponse(boolean success) {
		super(success);
		// A CopyOnWriteArraySet lets readers iterate while another thread adds errors, without
		// ConcurrentModificationException. Each write copies the backing array.
		errors = new CopyOnWriteArraySet<UserRegistrationError>();
	}

	/**
	 * Create a UserProfileChangeResponse with Errors
	 * 
	 * @param success
	 *            successful or not
	 * @param errors
	 *            Set of UserRegistrationError
	 */
	public UserProfileChangeResponse(boolean success, Set<UserRegistrationError> errors) {
		super(success);
		// The given set is kept as is, so Error and addError need it to be non-null and mutable.
		this.errors = errors;
	}

	/**
	 * Get Errors
	 * 
	 * @return errors set
	 */
	public Set<UserRegistrationError> getErrors() {
		return errors;
	}

	/**
	 * Clean and add errors
	 * @param errors
	 */
	public void Error(Set<UserRegistrationError> errors) {
		// Clears and refills the same set instance, so anyone holding it sees the change.
		this.errors.clear();
		this.errors.addAll(errors);
	}

	/**
	 * Add an error
	 * @param error
	 * @return true if the error was added
	 */
	public boolean addError(UserRegistrationError error) {
		return this.errors.add(error);
	}
}
