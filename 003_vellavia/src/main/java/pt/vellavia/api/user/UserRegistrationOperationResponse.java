package pt.vellavia.api.user;

import java.util.Set;

import pt.vellavia.api.RESTResponse;

/**
 * User Registration Response
 * 
 *
 */
public class UserRegistrationOperationResponse extends RESTResponse {

	// errors set
	private Set<UserRegistrationError> errors;

	// opId
	private Long opId;

	// timeStamp
	private Long timestamp;

	/**
	 * Create a UserRegistrationOperationResponse with success
	 * 
	 * @param opId
	 *            operation id
	 * @param timestamp
	 *            operation timestamp
	 */
	public UserRegistrationOperationResponse(Long opId, Long timestamp) {
		// Success form. The errors set stays null here, so addError and setErrors need an instance
		// built with the error form.
		super(true);
		this.opId = opId;
		this.timestamp = timestamp;
	}

	/**
	 * Create an unsuccessful UserRegistrationOperationResponse with errors
	 * 
	 * @param errors
	 *            Set of UserRegistrationError
	 */
	public UserRegistrationOperationResponse(Set<UserRegistrationError> errors) {
		// Failure form. opId and timestamp stay null, so unboxing either of them to a long throws
		// NullPointerException.
		super(false);
		this.errors = errors;
	}

	/**
	 * Get Error set
	 * 
	 * @return Set of UserRegistrationError
	 */
	public Set<UserRegistrationError> getErrors() {
		return errors;
	}

	/**
	 * Set Errors
	 * 
	 * @param errors
	 */
	public void setErrors(Set<UserRegistrationError> errors) {
		// Replaces the contents in place. The set given at construction must be non-null and
		// mutable.
		this.errors.clear();
		this.errors.addAll(errors);
	}

	/**
	 * Add an error to Error set
	 * 
	 * @param error
	 *            UserRegistrationError
	 * @return true if add an Error
	 */
	public boolean addError(UserRegistrationError error) {
		return this.errors.add(error);
	}

	
	/**
	 * Get Operation id
	 * @return
	 */
	public Long getOpId() {
		return opId;
	}

	/**
	 * Set Operation id
	 * @param opId
	 */
	public void setOpId(Long opId) {
		this.opId = opId;
	}

	/**
	 * Get timeStamp
	 * @return
	 */
	public Long getTimestamp() {
		return timestamp;
	}

	/**
	 * Set timeStamp
	 * @param timestamp
	 */
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

}
