/*
 * The reply to a results upload: the success flag plus a timestamp the server returns. Gson fills
 * the field by name, so the JSON key must be spelled resultTimestmap.
 */
package pt.vellavia.api.kpi;

import pt.vellavia.api.RESTResponse;

public class KPIResultsUploadResponse extends RESTResponse {
	
	private Long resultTimestmap;
	
	public KPIResultsUploadResponse(boolean success) {
		super(success);
	}
	
	public KPIResultsUploadResponse(boolean success, Long resultTimestmap) {
		super(success);
		this.resultTimestmap = resultTimestmap;
	}

	public Long getResultTimestmap() {
		return resultTimestmap;
	}

}
