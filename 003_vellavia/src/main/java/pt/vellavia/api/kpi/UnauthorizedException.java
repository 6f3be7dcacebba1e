/*
 * A checked exception for 401 or 403 answers and for failed result uploads.
 */
package pt.vellavia.api.kpi;

public class UnauthorizedException extends Exception {

	private static final long serialVersionUID = -8972202436174682589L;

	public UnauthorizedException(String message) {
		super(message);
	}

}
