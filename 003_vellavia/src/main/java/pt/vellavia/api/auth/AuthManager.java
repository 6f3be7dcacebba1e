/*
 * Logs a client in and out of the REST service over HTTP. authenticate posts the request as JSON
 * to URL_AUTH. On an accepted status it condenses the Set-Cookie headers into one cookie string
 * through buildCookie, and logout later sends that string back. A failure in either call becomes
 * an OperationException with a localized message from this package's "auth" bundle.
 */
package pt.vellavia.api.auth;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.URLRouter;
import pt.vellavia.utils.RESTClient;
import pt.vellavia.utils.Utf8ResourceBundle;

public final class AuthManager {

    private static final ResourceBundle res = Utf8ResourceBundle.getBundle(AuthManager.class.getPackage().getName()+".auth");
    private static final String AUTH_FAILED = "auth.failed";
    private static final String LOGOUT_FAILED = "logout.failed";


    /**
     * Picks session cookies out of Set-Cookie values and joins them in a fixed order: JREPLICA,
     * JSESSIONIDVERSION, JSESSIONID. A later header for the same name overwrites an earlier one,
     * and an empty array yields "". For example, "JSESSIONID=ab; Path=/qos; HttpOnly" becomes
     * "JSESSIONID=ab; ", and the leftover "; " separates it from any value appended after it.
     */
    private static String buildCookie(Header[] headers) {
        String JREPLICA="JREPLICA";
        String JSESSIONID="JSESSIONID";
        String JSESSIONIDVERSION="JSESSIONIDVERSION";
        Map<String, String> cookieHeaderMap = new HashMap<>();

        for (Header header : headers) {
            if (header.getValue().contains(JSESSIONIDVERSION.concat("="))) {
                cookieHeaderMap.put(JSESSIONIDVERSION, header.getValue());
            } else if (header.getValue().contains(JSESSIONID.concat("="))) {
                cookieHeaderMap.put(JSESSIONID, header.getValue());
            } else if (header.getValue().contains(JREPLICA.concat("="))) {
                cookieHeaderMap.put(JREPLICA, header.getValue());
            }
        }
        StringBuilder resultBuilder = new StringBuilder();
        if (cookieHeaderMap.containsKey(JREPLICA)) resultBuilder.append(cookieHeaderMap.get(JREPLICA));
        if (cookieHeaderMap.containsKey(JSESSIONIDVERSION)) resultBuilder.append(cookieHeaderMap.get(JSESSIONIDVERSION));
        if (cookieHeaderMap.containsKey(JSESSIONID)) resultBuilder.append(cookieHeaderMap.get(JSESSIONID));
        return resultBuilder.toString().replace("Path=/qos; HttpOnly", "");
    }

    public static final AuthResponse authenticate(String server, AuthRequest authRequest) throws OperationException {

        try {
            HttpResponse httpResponse = RESTClient.doJSONPost(server+URLRouter.URL_AUTH, null, new Gson().toJson(authRequest));

            String cookie = null;
            // A 412 counts as accepted alongside 200 and also gets a cookie, so callers tell the
            // two apart only by the stored status code.
            boolean success = (httpResponse.getStatusLine().getStatusCode() == 200) ||
                    (httpResponse.getStatusLine().getStatusCode()==412);
            if(success) {
                cookie = buildCookie(httpResponse.getHeaders("Set-Cookie"));
                return new AuthResponse(success,cookie, httpResponse.getStatusLine().getStatusCode());
            } else {
                return new AuthResponse(success,cookie, httpResponse.getStatusLine().getStatusCode());
            }

        } catch (Exception e) {
            throw new OperationException(res.getString(AUTH_FAILED), e);
        }
    }

    public static final void logout(String server, String cookie) throws OperationException {

        try {
            // The response is never inspected, so any HTTP status returns normally; only an
            // exception thrown by the call becomes an OperationException.
            RESTClient.doHttpGet(server+URLRouter.URL_AUTH_LOGOUT, cookie, null);
        } catch (Exception e) {
            throw new OperationException(res.getString(LOGOUT_FAILED), e);
        }
    }
}
