/*
 * Finds the network name registered for an IP address by querying the RIPE database search over
 * HTTP and reading its XML reply. searchISPByIPAddress builds the query and sends it through
 * doXmlHttpGet. It then passes the response body to getIspFromXml, which pulls out the netname
 * with an XPath query. The last address looked up and its result are kept in two static fields, so
 * looking up the same address again sends no request.
 */
package pt.vellavia.utils.ripe;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;

import pt.vellavia.api.OperationException;

public class RIPESearch {

	/**
	 * Selects the netname value of inetnum objects; evaluating it as a string gives the first
	 * match, or an empty string rather than null when nothing matches.
	 */
	private static final String X_PATH = "/whois-resources/objects/object[@type='inetnum']/attributes/attribute[@name='netname']/@value";

	/**
	 * One-entry cache shared by every caller: the last address queried and the netname found for
	 * it, which may be null.
	 */
	private static String lastIpAddr;
	private static String lastResponse;

	public static String searchISPByIPAddress(final String ipAddress) throws OperationException {
		Preconditions.checkNotNull(ipAddress);
		// Try to avoid calling the API redundantly
		if (ipAddress.equalsIgnoreCase(lastIpAddr)) {
			return lastResponse;
		}
		String foundISP = null;
		// The search address is a setting, so that a run can point it at another host.
		final String RIPE = System.getProperty("ripe.search.url", "http://rest.db.ripe.net/search");
		final Map<String, String> params = new HashMap<>();
		params.put("query-string", ipAddress);
		params.put("source", "ripe");
		try {
			final HttpResponse response = doXmlHttpGet(RIPE, null, params);
			Preconditions.checkNotNull(response);
			// Any other status leaves foundISP null. That null is still cached below, so repeating
			// the same address returns null without sending a new request.
			if (response.getStatusLine().getStatusCode() == 200) {
				foundISP = getIspFromXml(response.getEntity().getContent());
			}
		} catch (final Exception e) {
			throw new OperationException("Couldn't query RIPE.", e);
		}
		lastIpAddr = ipAddress;
		lastResponse = foundISP;
		return foundISP;
	}

	public static String getIspFromXml(InputStream is) throws Exception {
		// create a DocumentBuilderFactory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// the response comes from the network, so refuse DTDs and external entities
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		// create a DocumentBuilder
		DocumentBuilder builder = factory.newDocumentBuilder();
		// parse the xml from the input stream
		Document doc = builder.parse(is);
		// create a XPathFactory
		XPathFactory xPathfactory = XPathFactory.newInstance();
		// create a XPath object
		XPath xpath = xPathfactory.newXPath();
		// compile the expression
		XPathExpression expr = xpath.compile(X_PATH);
		// run the query and get the netname as a string
		return expr.evaluate(doc);
	}

	private static HttpResponse doXmlHttpGet(String path, String cookie, Map<String, String> values) throws ClientProtocolException, IOException {
		if (values != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>(values.size());
			for(Map.Entry<String, String> entry : values.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			String query = URLEncodedUtils.format(params, "utf-8");
			path = path + "/?" + query;
		}
		HttpGet httpGet = new HttpGet(path);
		if(cookie != null) {
			httpGet.setHeader("Cookie", cookie);
		}
		HttpParams httpParams = new BasicHttpParams();
		// Both the connect and the read timeout are 10000 ms. A new client is built for every
		// request.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client.execute(httpGet);
	}
}
