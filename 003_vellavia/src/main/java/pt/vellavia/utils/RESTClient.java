/*
 * Static helpers that build a GET, POST, PUT or DELETE request and add a JSON body where one is
 * needed. Every request then passes through execute, which sets the cookie and timeouts and runs
 * it on a new client. Calls share no state.
 */
package pt.vellavia.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Plain HTTP calls to the REST server. The Cookie header is sent only when a cookie is given, and
 * JSON bodies go as UTF-8. The caller reads the returned response.
 */
public final class RESTClient {

	private RESTClient() {
	}

	/**
	 * The values are URL-encoded as UTF-8 and appended after "?"; a null or empty map adds nothing.
	 */
	public static HttpResponse doHttpGet(String path, String cookie, Map<String, String> values) throws ClientProtocolException, IOException {
		if (values != null && !values.isEmpty()) {
			List<NameValuePair> params = new ArrayList<NameValuePair>(values.size());
			for (Map.Entry<String, String> entry : values.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			path = path + "?" + URLEncodedUtils.format(params, "utf-8");
		}
		return execute(new HttpGet(path), cookie);
	}

	public static HttpResponse doJSONPost(String path, String cookie, String json) throws ClientProtocolException, IOException {
		return execute(withJson(new HttpPost(path), json), cookie);
	}

	public static HttpResponse doJSONPut(String path, String cookie, String json) throws ClientProtocolException, IOException {
		return execute(withJson(new HttpPut(path), json), cookie);
	}

	public static HttpResponse doHttpDelete(String path, String cookie) throws ClientProtocolException, IOException {
		return execute(new HttpDelete(path), cookie);
	}

	private static HttpUriRequest withJson(HttpEntityEnclosingRequestBase request, String json) {
		request.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		// Accept asks for a JSON reply, while the Content-Type header comes from the entity's
		// content type.
		request.setHeader("Accept", "application/json");
		return request;
	}

	private static HttpResponse execute(HttpUriRequest request, String cookie) throws ClientProtocolException, IOException {
		if (cookie != null) {
			request.setHeader("Cookie", cookie);
		}
		// A connect or read that runs past its timeout reaches the caller as an IOException.
		HttpParams httpParams = new BasicHttpParams();
		// Connect and read timeouts are both 10000 ms, as in RIPESearch.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		// Since each call gets a new client, no cookies or pooled connections carry over between
		// calls, and the session travels only in the Cookie header.
		HttpClient client = new DefaultHttpClient(httpParams);
		// Error statuses such as 404 come back as an ordinary response, not an exception, so the
		// caller must check the status and consume the entity.
		return client.execute(request);
	}

}
