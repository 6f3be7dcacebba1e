package pt.vellavia.api.user;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.URLRouter;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.api.user.dto.UserDTO;
import pt.vellavia.utils.RESTClient;
import pt.vellavia.utils.Utf8ResourceBundle;

/**
 * Static helpers for the management REST API. Each call appends a route from URLRouter to the
 * given server base URL. I/O failures become OperationException, with the message taken from the
 * bundle below.
 */
public class UserManager {

	/**
	 * The bundle base name is this package plus ".user", e.g. pt.vellavia.api.user.user.
	 */
	private static final ResourceBundle res = Utf8ResourceBundle.getBundle(UserManager.class.getPackage().getName() + ".user");

	// resource bundle message keys
	private static final String PW_RECOVERY_FAILED = "pw_recovery.failed";
	private static final String ACC_CREATION_FAILED = "account_creation.failed";
	private static final String PROFILE_FAILED = "profile.failed";
	private static final String PROFILE_CHANGE_FAILED = "profile_change.failed";

	public static final String PARAM_OPERATION_ID = "op_id";
	public static final String PARAM_OPERATION_EMAIL = "email";
	public static final String PARAM_OPERATION_TIMESTAMP = "op_timestamp";

	/**
	 * 
	 * Create a Account using RestClient PUT.
	 * 
	 * Throws an OperationException.
	 * 
	 * 
	 * @param server
	 * @param request
	 * @return
	 * @throws OperationException
	 */
	public final static UserRegistrationOperationResponse createAccount(String server, UserRegistrationOperationRequest request) throws OperationException {
		try {
			// Sent with no cookie. The body is parsed whatever the status code. A body Gson cannot
			// parse raises its unchecked exception, which the handlers below do not turn into
			// OperationException.
			HttpResponse httpResponse = RESTClient.doJSONPut(server + URLRouter.URL_MGMT_USER, null, new Gson().toJson(request));

			return new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), UserRegistrationOperationResponse.class);
		} catch (ClientProtocolException e) {
			throw new OperationException(res.getString(ACC_CREATION_FAILED), e);
		} catch (IOException e) {
			throw new OperationException(res.getString(ACC_CREATION_FAILED), e);
		}
	}

	/**
	 * 
	 * User Password Recovery
	 * 
	 * @param server
	 * @param request
	 * @return
	 * @throws OperationException
	 */
	public final static PasswordRecoveryResponse recoverPassword(String server, PasswordRecoveryRequest request) throws OperationException {
		try {
			// Sent with no cookie. As in createAccount, the response body is parsed without
			// checking the status code.
			HttpResponse httpResponse = RESTClient.doJSONPost(server + URLRouter.URL_PW_RECOVERY, null, new Gson().toJson(request));

			return new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), PasswordRecoveryResponse.class);
		} catch (ClientProtocolException e) {
			throw new OperationException(res.getString(PW_RECOVERY_FAILED), e);
		} catch (IOException e) {
			throw new OperationException(res.getString(PW_RECOVERY_FAILED), e);
		}

	}

	/**
	 * Retrieve user information
	 * 
	 * @param server
	 * @param cookie
	 * @return {@link UserDTO}
	 * @throws OperationException
	 * @throws UnauthorizedException
	 */
	public final static UserDTO retrieveUser(String server, String cookie) throws OperationException, UnauthorizedException {
		try {
			// Unlike the create and change calls, this one checks the status. Only a 200 body is
			// parsed, 401 and 403 throw UnauthorizedException, and anything else returns null.
			HttpResponse httpResponse = RESTClient.doHttpGet(server.concat(URLRouter.URL_MGMT_USER_PROFILE), cookie, null);

			switch (httpResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:

				return new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), UserDTO.class);
			case HttpStatus.SC_FORBIDDEN:
			case HttpStatus.SC_UNAUTHORIZED:
				// Not authenticated: the user has to log in
				throw new UnauthorizedException("You should authenticate first!");
			default:
				break;
			}

		} catch (ClientProtocolException e) {
			throw new OperationException(res.getString(PROFILE_FAILED), e);
		} catch (IOException e) {
			throw new OperationException(res.getString(PROFILE_FAILED), e);
		}
		return null;
	}

	/**
	 * Change the user profile
	 * 
	 * @param server
	 * @param cookie
	 * @param request
	 * @return
	 * @throws OperationException
	 */
	public final static UserProfileChangeResponse changeUserProfile(String server, String cookie, UserProfileChangeRequest request) throws OperationException {

		try {
			// Same route as retrieveUser, but a POST with the session cookie. There is no status
			// check here, so a 401 or 403 reaches Gson as a body and not as UnauthorizedException.
			HttpResponse httpResponse = RESTClient.doJSONPost(server + URLRouter.URL_MGMT_USER_PROFILE, cookie, new Gson().toJson(request));

			return new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), UserProfileChangeResponse.class);
		} catch (ClientProtocolException e) {
			throw new OperationException(res.getString(PROFILE_CHANGE_FAILED), e);
		} catch (IOException e) {
			throw new OperationException(res.getString(PROFILE_CHANGE_FAILED), e);
		}
	}

	/**
	 * Ask the server to resend the activation code, identified by email when
	 * given, otherwise by operation id and timestamp.
	 * 
	 * @param server
	 * @param userRegisterOperationId
	 * @param limitActivationDate
	 * @param email
	 * @return the HTTP status code of the response
	 */
	public final static Integer resubmitActivationCode(String server, final long userRegisterOperationId, final long limitActivationDate, final String email) throws OperationException {

		// The email takes precedence. When it is non-empty, the operation id and timestamp are not
		// sent at all. An empty string counts as absent.
		final Map<String, String> params = new HashMap<String, String>();
		if (email != null && !email.isEmpty()) {
			params.put(PARAM_OPERATION_EMAIL, email);
		} else {
			params.put(PARAM_OPERATION_ID, String.valueOf(userRegisterOperationId));
			params.put(PARAM_OPERATION_TIMESTAMP, String.valueOf(limitActivationDate));
		}

		try {
			// The route is the user management URL plus "/resubmit", sent without a cookie.
			final HttpResponse httpResponse = RESTClient.doHttpGet(server + URLRouter.URL_MGMT_USER + "/resubmit", null, params);
			// The body is never read. The raw status is returned for the caller to interpret, so
			// the result is never null.
			return httpResponse.getStatusLine().getStatusCode();
		} catch (ClientProtocolException e) {
			throw new OperationException("", e);
		} catch (IOException e) {
			throw new OperationException("", e);
		}

	}
}
