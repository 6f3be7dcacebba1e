package pt.vellavia.api;

/**
 * Base of the REST replies. Gson reads and writes the flag under the key "success".
 */
public class RESTResponse {

	protected boolean success;

	public RESTResponse(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

}
