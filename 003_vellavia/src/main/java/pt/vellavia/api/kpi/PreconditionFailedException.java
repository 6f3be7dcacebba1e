/*
 * A checked exception that KPIManager raises when the server answers 412.
 */
package pt.vellavia.api.kpi;

public class PreconditionFailedException extends Exception {

	private static final long serialVersionUID = -8972202436174682589L;

	public PreconditionFailedException(String message) {
		super(message);
	}

}
