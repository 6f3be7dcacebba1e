/*
 * Calls the network REST endpoints under a base URL with the caller's cookie, using RESTClient for
 * the HTTP request and Gson for JSON. The two read methods map 200 to a parsed body, 401 and 403
 * to UnauthorizedException and 412 to PreconditionFailedException. Any other status, or a protocol
 * or I/O failure after its stack trace is printed, gives null. Update and delete instead return
 * the raw status code and wrap transport failures in OperationException.
 */
package pt.vellavia.api.network;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.kpi.PreconditionFailedException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.utils.RESTClient;

public class NetworkManager {
	public static final NetworkListResponse retrieveNetworkList(String tomcatUrl, String cookie) throws OperationException, UnauthorizedException, PreconditionFailedException {
		try {
			String uri = tomcatUrl.concat("/qos/rest/network");
			HttpResponse response = RESTClient.doHttpGet(uri, cookie, null);
			
			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				// Gson fills the private networkList field of NetworkListResponse by matching it
				// against the same-named key in the body's JSON.
				return new Gson().fromJson(new InputStreamReader(response.getEntity().getContent()), NetworkListResponse.class);
			case HttpStatus.SC_FORBIDDEN:
				throw new UnauthorizedException("You should authenticate first!");
			case HttpStatus.SC_UNAUTHORIZED:
				throw new UnauthorizedException("You should authenticate first!");
			case HttpStatus.SC_PRECONDITION_FAILED:
				throw new PreconditionFailedException("You must accept the latest Privacy Policy!");
			default:
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

    public static final NetworkDTO retrieveNetworkById(String tomcatUrl, String cookie, Long networkId) throws OperationException, UnauthorizedException, PreconditionFailedException {
        try {
            // Appends /qos/rest/network/ and the id to the base, so id 42 gives
            // …/qos/rest/network/42; a null id becomes the text null through String.valueOf.
            String uri = tomcatUrl.concat("/qos/rest/network").concat("/").concat(String.valueOf(networkId));
            HttpResponse response = RESTClient.doHttpGet(uri, cookie, null);

            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    return new Gson().fromJson(new InputStreamReader(response.getEntity().getContent()), NetworkDTO.class);
                case HttpStatus.SC_FORBIDDEN:
                    throw new UnauthorizedException("You should authenticate first!");
                case HttpStatus.SC_UNAUTHORIZED:
                    throw new UnauthorizedException("You should authenticate first!");
                case HttpStatus.SC_PRECONDITION_FAILED:
                    throw new PreconditionFailedException("You must accept the latest Privacy Policy!");
                default:
                    return null;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
	
	public static final Integer updateNetwork(String tomcatUrl, String cookie, NetworkEditRequest request, Long networkId) throws OperationException {
		try {
			String uri = tomcatUrl.concat("/qos/rest/network").concat("/").concat(String.valueOf(networkId));
			// The request is serialized with Gson's default settings, so its null fields are left
			// out of the JSON body. The status code is returned without interpretation, so callers
			// must check for success themselves.
			HttpResponse response = RESTClient.doJSONPut(uri, cookie, new Gson().toJson(request));
			return response.getStatusLine().getStatusCode();
		} catch (ClientProtocolException e) {
			throw new OperationException("", e);
		} catch (IOException e) {
			throw new OperationException("", e);
		}
	}
	
	/**
	 * Sends a DELETE to the same per-id path as updateNetwork and reports the raw status code.
	 */
	public static final Integer deleteNetwork(String tomcatUrl, String cookie, Long networkId) throws OperationException {
		try {
			String uri = tomcatUrl.concat("/qos/rest/network").concat("/").concat(String.valueOf(networkId));
			HttpResponse response = RESTClient.doHttpDelete(uri, cookie);
			return response.getStatusLine().getStatusCode();
		} catch (ClientProtocolException e) {
			throw new OperationException("", e);
		} catch (IOException e) {
			throw new OperationException("", e);
		}
	}

}
