package pt.vellavia.model.terms;

/**
 * Reply of the terms endpoint when it gives no terms text.
 */
public class TermsResponse {

	private boolean success;

	public TermsResponse(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

}
