/*
 * The client side of the KPI service: it checks that the service is up, uploads measured test
 * results and asks the server for a download/upload test. Each call sends the session cookie to a
 * URL built from the server base and a URLRouter path. It then maps the HTTP status to a value or
 * a checked exception. User-facing messages come from a UTF-8 resource bundle looked up by the
 * keys below. Transport and I/O failures are wrapped in OperationException, except in
 * isServiceAvailable, which lets them propagate.
 */
package pt.vellavia.api.kpi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ResourceBundle;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.URLRouter;
import pt.vellavia.model.connection.Token;
import pt.vellavia.model.kpi.DownloadUploadResult;
import pt.vellavia.model.kpi.LatencyResult;
import pt.vellavia.model.kpi.Result;
import pt.vellavia.model.kpi.WebPageAccessResult;
import pt.vellavia.utils.RESTClient;
import pt.vellavia.utils.Utf8ResourceBundle;

public final class KPIManager {

	/**
	 * The bundle name is built from this package, e.g. "pt.vellavia.api.kpi" + ".kpi".
	 */
	private static final ResourceBundle res = Utf8ResourceBundle.getBundle(KPIManager.class.getPackage().getName() + ".kpi");
	
	/**
	 * These are bundle keys, not message text. Each must exist in the bundle, or getString throws
	 * MissingResourceException.
	 */
	private static final String RESULTS_UPLOAD_FAILED = "upload.failed";
	private static final String DOWN_UP_SUCCESS = "downup.success";
	private static final String DOWN_UP_FAILED = "downup.failed";
	
	/**
	 * True only for a 200 status; any other status, including redirects, gives false.
	 */
	public static final boolean isServiceAvailable(String server, String cookie) throws ClientProtocolException, IOException {
		HttpResponse httpResponse = RESTClient.doHttpGet(server + URLRouter.URL_AVAILABILITY, cookie, null);
		
		return httpResponse.getStatusLine().getStatusCode() == 200;		

	}


	/**
	 * Mutates the caller's request by clearing every result id before sending, so the server never
	 * receives client-side ids. The results go out as JSON in a PUT.
	 */
	public static final KPIResultsUploadResponse uploadTestResults(String server, String cookie, KPIResultsUploadRequest request) throws UnauthorizedException, OperationException, PreconditionFailedException {
		
		// Starts by removing the id from Result object
		for (Result result : request.getResults())
			result.setId(null);
		
		// Creates the GSON Adapter factory
		RuntimeTypeAdapterFactory<Result> resultAdapter = 
				RuntimeTypeAdapterFactory.of(Result.class)
				.registerSubtype(LatencyResult.class)
				.registerSubtype(DownloadUploadResult.class)
				.registerSubtype(WebPageAccessResult.class);
		
		// The results are typed as Result, so the runtime adapter is what lets each LatencyResult,
		// DownloadUploadResult or WebPageAccessResult be written with its own fields plus a type
		// label. A subtype not registered here fails to serialize.
		Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(resultAdapter)
                .create();
		
		try {
			HttpResponse httpResponse = RESTClient.doJSONPut(server + URLRouter.URL_KPI, cookie, gson.toJson(request));
			
			// 412 is checked first so that a missing policy acceptance is reported as
			// PreconditionFailedException rather than falling into the generic non-200 branch
			// below.
			if(httpResponse.getStatusLine().getStatusCode() == 412) {
				throw new PreconditionFailedException("You must accept the latest Privacy Policy!");
			}

			// Any other non-200 status, server errors included, is reported as
			// UnauthorizedException.
			if(httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new UnauthorizedException(res.getString(RESULTS_UPLOAD_FAILED));
			}

			return new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), KPIResultsUploadResponse.class);
			
		} catch (ClientProtocolException e) {
			throw new OperationException(res.getString(RESULTS_UPLOAD_FAILED), e);
		} catch (IOException e) {
			throw new OperationException(res.getString(RESULTS_UPLOAD_FAILED), e);
		}

	}
	
	/**
	 * Posts a REQUEST_DOWNLOAD_UPLOAD action with the given token to the same KPI URL the upload
	 * uses. 401 and 412 become exceptions. Any other non-200 status returns a response with
	 * success false and the failure message instead of throwing.
	 */
	public static final KPIDownloadUploadResponse requestDownloadUpload(String server, String cookie, Token token) throws UnauthorizedException, OperationException, PreconditionFailedException{
		
		try {

			KPIDownloadUploadRequest request = new KPIDownloadUploadRequest(KPIServiceAction.REQUEST_DOWNLOAD_UPLOAD, token);
			
			String jsonRequest = new Gson().toJson(request);
			
			HttpResponse httpResponse = RESTClient.doJSONPost(server + URLRouter.URL_KPI, cookie, jsonRequest);

			if(httpResponse.getStatusLine().getStatusCode() == 401) {
				throw new UnauthorizedException(res.getString(DOWN_UP_FAILED));
			}
			
			if(httpResponse.getStatusLine().getStatusCode() == 412) {
				throw new PreconditionFailedException("You must accept the latest Privacy Policy!");
			}
			
			boolean success = httpResponse.getStatusLine().getStatusCode() == 200;

			String message = success ? res.getString(DOWN_UP_SUCCESS) : res.getString(DOWN_UP_FAILED);

			KPIDownloadUploadResponse kpiResponse = new KPIDownloadUploadResponse(success, message);
			
			// On 200, the whole body is read line by line into one string and parsed, replacing
			// the response built above. Its fields, message included, therefore come from the
			// server's JSON rather than from the bundle's success text.
			if(success) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
	                
	                try {
	                    
	                    StringBuilder builder = new StringBuilder();
	                    
	                    String line = null;
	                    
	                   // Read Server Response
	                   while((line = reader.readLine()) != null) {
	                       // Append server response in string
	                       builder.append(line).append("\n");
	                   }
	                   
	                   kpiResponse = new Gson().fromJson(builder.toString(), KPIDownloadUploadResponse.class);
	                    
	                } finally {
	                    // Closing the reader in finally releases the response stream even if
	                    // reading or parsing fails.
	                    reader.close();
	                }
				
			}
			
			return kpiResponse;
			
		} catch (ClientProtocolException e) {
			throw new OperationException(res.getString(DOWN_UP_FAILED), e);
		} catch (IOException e) {
			throw new OperationException(res.getString(DOWN_UP_FAILED), e);
		}

	}

}
