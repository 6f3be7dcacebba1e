package pt.vellavia.api.user;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Codes are grouped by tens: 0s username, 10s password, 20s email, 40 activation, 50s secret
 * question and postal code. Each code must stay unique.
 */
public enum UserRegistrationError {
	
	USERNAME_EXISTS(0),
	USERNAME_INVALID(1),
	USERNAME_TOO_LONG(2),
	USERNAME_TOO_SHORT(3),
	PASSWORD_INVALID(10),
	OLD_PASSWORD_INVALID(11),
	OLD_PASSWORD_REQUIRED(12),
	EMAIL_EXISTS(20),
	EMAIL_INVALID(21),
	SECONDARY_EMAIL_INVALID(22),
	ACTIVATION_EMAIL_ERROR(40),
	INVALID_SECRET_QUESTION(50),
	INVALID_SECRET_ANSWER(51),
	INVALID_POSTAL_CODE(52);

	/* Lookup table */
	private final static Map<Integer, UserRegistrationError> lookup = new HashMap<Integer, UserRegistrationError>();

	/* Populate the lookup table on loading time */
	static {
		// A duplicate code would overwrite the earlier entry, and get would return only the later
		// constant.
		for (UserRegistrationError s : EnumSet.allOf(UserRegistrationError.class))
			lookup.put(s.getCode(), s);
	}

	private int code;

	UserRegistrationError(int code) {
		this.code = code;
	}

	/**
	 * Get code
	 * @return error code
	 */
	public int getCode() {
		return this.code;
	}

	/**
	 * @param code
	 * @return the error with that code, or null if none
	 */
	public static UserRegistrationError get(int code) {
		// An unused code such as 30 returns null.
		return lookup.get(code);
	}

	
}
