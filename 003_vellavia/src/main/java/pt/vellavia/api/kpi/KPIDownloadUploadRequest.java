package pt.vellavia.api.kpi;

import pt.vellavia.model.connection.Token;

/**
 * Body of the download/upload POST: the action asked for and the connection token.
 */
public class KPIDownloadUploadRequest {

	private KPIServiceAction action;
	private Token token;

	public KPIDownloadUploadRequest(KPIServiceAction action, Token token) {
		this.action = action;
		this.token = token;
	}

	public KPIServiceAction getAction() {
		return action;
	}

	public Token getToken() {
		return token;
	}

}
