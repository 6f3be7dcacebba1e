package pt.vellavia.api.user;

/**
 * One-time token and its issuer, read from the JSON keys "issuer" and "token".
 */
public class OtTokenResponse {

	private String issuer;
	private String token;

	public OtTokenResponse(String issuer, String token) {
		this.issuer = issuer;
		this.token = token;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getToken() {
		return token;
	}

}
