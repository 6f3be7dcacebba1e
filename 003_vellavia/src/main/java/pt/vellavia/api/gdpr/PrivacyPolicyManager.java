/*
 * Talks to the server's privacy-policy endpoint over HTTP GET. One call fetches the latest policy
 * and another records the user's acceptance. Both turn the HTTP status into a return value or an
 * exception. Both wrap transport and I/O failures in OperationException with an empty message.
 */
package pt.vellavia.api.gdpr;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.URLRouter;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.model.gdpr.DataProtectionPolicyInfo;
import pt.vellavia.utils.RESTClient;

public class PrivacyPolicyManager {
	
	/**
	 * Sent without a cookie. Only a 200 answer is parsed, as JSON, into a
	 * DataProtectionPolicyInfo; every other status returns null.
	 */
	public static final DataProtectionPolicyInfo retrieveLatestPrivacyPolicy(String server) throws OperationException, UnauthorizedException	
	{

		try {
			
			HttpResponse httpResponse = RESTClient.doHttpGet(server.concat(URLRouter.URL_PRIVACY_POLICY), null, null);
			
					
			switch (httpResponse.getStatusLine().getStatusCode())
			{
				case 200:
				{
					// The latest privacy policy is available
					return new Gson().fromJson(
							new InputStreamReader(httpResponse.getEntity().getContent()), DataProtectionPolicyInfo.class);
					
				}
				
				default:
				{		
					return null;					
				}
			}

		} catch (ClientProtocolException e) {
			throw new OperationException("", e);
		} catch (IOException e) {
			throw new OperationException("", e);
		}		

	}
	
	
	/**
	 * Sends the session cookie to the policy URL with "/accept" appended. 401 and 403 both raise
	 * UnauthorizedException, 200 returns the integer 200, and any other status returns null, so
	 * callers must check for null.
	 */
	public static final Integer acceptPrivacyPolicy(String server, String cookie) throws OperationException, UnauthorizedException	{

		try {
			
			HttpResponse httpResponse = RESTClient.doHttpGet(server.concat(URLRouter.URL_PRIVACY_POLICY).concat("/accept"), cookie, null);	
					
			switch (httpResponse.getStatusLine().getStatusCode())
			{
				case 401:
				{
					throw new UnauthorizedException("You should authenticate first!");
				}
				case 403:
				{
					throw new UnauthorizedException("You should authenticate first!");
				}
				
				case 200:
				{
									
					return httpResponse.getStatusLine().getStatusCode();					
				}
				
				default:
				{		
					return null;					
				}
			}

		} catch (ClientProtocolException e) {
			throw new OperationException("", e);
		} catch (IOException e) {
			throw new OperationException("", e);
		}		

	}

}
