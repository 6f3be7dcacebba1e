package pt.vellavia.api.user;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.URLRouter;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.utils.RESTClient;

/**
 * Manager that handles one time token operations. A token retrieved here is
 * meant for a single authentication against the rest api.
 * 
 */
public class OtTokenManager {

	/**
	 * Generate a one time use token
	 * 
	 * @return the token response, or null when the server answers with an
	 *         unexpected status
	 * @throws OperationException when the request fails
	 * @throws UnauthorizedException when the server answers 401 or 403
	 */
	public final static OtTokenResponse genereteOtToken(final String server, String cookie) throws OperationException, UnauthorizedException {
		// Any status other than 200, 401 or 403 falls through the switch and the method returns
		// null. Transport and protocol failures become OperationException with an empty message.
		try {
			HttpResponse httpResponse = RESTClient.doHttpGet(server.concat(URLRouter.URL_MGMT_ONETIME_TOKEN), cookie, null);

			switch (httpResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:

				// The body is parsed as JSON only on a 200 answer.
				return new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), OtTokenResponse.class);
			// A 403 shares the 401 branch, so callers cannot tell the two apart.
			case HttpStatus.SC_FORBIDDEN:
			case HttpStatus.SC_UNAUTHORIZED:
				// Not authenticated: the user has to log in
				throw new UnauthorizedException("You should authenticate first!");
			default:
				break;
			}

		} catch (ClientProtocolException e) {
			throw new OperationException("", e);
		} catch (IOException e) {
			throw new OperationException("", e);
		}
		return null;
	}
}
