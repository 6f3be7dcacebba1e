/*
 * Fetches the municipality list from the management endpoint under the given base URL, sending the
 * caller's cookie, and turns the HTTP status into a result. A 200 response yields the JSON body
 * parsed into MunicipalityDTO objects, while 401 and 412 become checked exceptions. Any other
 * status gives null, and protocol or I/O failures are rethrown as OperationException.
 */
package pt.vellavia.api.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.URLRouter;
import pt.vellavia.api.kpi.PreconditionFailedException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.utils.RESTClient;

public class MunicipalityManager {
	public static final List<MunicipalityDTO> retrieveList(String tomcatUrl, String cookie) throws OperationException, UnauthorizedException, PreconditionFailedException {
		try {
			String uri = tomcatUrl.concat(URLRouter.URL_MGMT_MUNICIPALITY);
			HttpResponse response = RESTClient.doHttpGet(uri, cookie, null);
			
			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				// The anonymous TypeToken subclass keeps the List<MunicipalityDTO> element type,
				// so Gson builds MunicipalityDTO instances rather than generic maps.
				Type collectionType = new TypeToken<List<MunicipalityDTO>>(){}.getType();
				return new Gson().fromJson(new InputStreamReader(response.getEntity().getContent()), collectionType);
			case HttpStatus.SC_UNAUTHORIZED:
				throw new UnauthorizedException("You should authenticate first!");
			case HttpStatus.SC_PRECONDITION_FAILED:
				throw new PreconditionFailedException("You must accept the latest Privacy Policy!");
			default:
				return null;
			}
		} catch (ClientProtocolException e) {
			throw new OperationException("", e);
		} catch (IOException e) {
			throw new OperationException("", e);
		}
	}
}
