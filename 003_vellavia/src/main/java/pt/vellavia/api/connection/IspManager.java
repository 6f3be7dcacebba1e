/*
 * Reads ISP data from the REST server, either listing ISPs with optional filters or fetching one
 * ISP by id. Each call sends a GET through RESTClient with the session cookie and parses a 200
 * body with Gson into ISPDTO objects. A 401 becomes UnauthorizedException. Every other status, as
 * well as transport failures, becomes OperationException with an empty message. There is no 412
 * branch here, so a privacy-policy refusal surfaces as a plain OperationException.
 */
package pt.vellavia.api.connection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.URLRouter;
import pt.vellavia.api.connection.dto.ISPDTO;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.utils.RESTClient;

/**
 * Class that holds Isp Management methods.
 */
public class IspManager {

    /**
     * Call method to list all ISPs.
     *
     * @param cookie {@link String} a string representing the sessionID negotiated during authentication.
     * @param connType Optional parameter to filter out ISPs by connection {@link ConnectionType}.
     * @return A list of all ISPs.
     * @throws OperationException
     * @throws UnauthorizedException
     */
    @Deprecated
    public static final List<ISPDTO> listAllISPs(String server, String cookie, ConnectionType connType)
            throws OperationException, UnauthorizedException {

        List<ISPDTO> response = new ArrayList<>();

        try {
            Map<String, String> params = new HashMap<>();
            // The connection type filter is sent by enum name and only when given, so a null type
            // sends no hasconntype parameter at all.
            if(connType != null){
                params.put("hasconntype", connType.name());
            }
            HttpResponse httpResponse = RESTClient.doHttpGet(server.concat(URLRouter.URL_MGMT_ISP), cookie, params);
            switch (httpResponse.getStatusLine().getStatusCode()) {
                case 200:
                    Type type = new TypeToken<List<ISPDTO>>(){}.getType();
                    response = new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), type);
                    break;
                case 401:
                    throw new UnauthorizedException("You should authenticate first!");
                default:
                    throw new OperationException("");
            }
        } catch (ClientProtocolException e) {
            throw new OperationException("", e);
        } catch (IOException e) {
            throw new OperationException("", e);
        }

        return response;
    }

    /**
     * Works like the three-argument call plus an optional showinactive flag. Passing null for both
     * filters sends an empty parameter map.
     */
    public static final List<ISPDTO> listAllISPs(String server, String cookie, ConnectionType connType, Boolean showInactive)
            throws OperationException, UnauthorizedException {

        List<ISPDTO> response = new ArrayList<>();

        try {
            Map<String, String> params = new HashMap<>();
            if(connType != null){
                params.put("hasconntype", connType.name());
            }
            // Boolean.toString sends "true" or "false"; a null flag omits the parameter.
            if(showInactive != null){
                params.put("showinactive", showInactive.toString());
            }
            HttpResponse httpResponse = RESTClient.doHttpGet(server.concat(URLRouter.URL_MGMT_ISP), cookie, params);
            switch (httpResponse.getStatusLine().getStatusCode()) {
                case 200:
                    // The TypeToken subclass keeps the List<ISPDTO> element type, so Gson creates
                    // ISPDTO elements instead of generic maps.
                    Type type = new TypeToken<List<ISPDTO>>(){}.getType();
                    response = new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), type);
                    break;
                case 401:
                    throw new UnauthorizedException("You should authenticate first!");
                default:
                    throw new OperationException("");
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException is an IOException subclass and must be caught first. Both
            // handlers wrap the cause with an empty message.
            throw new OperationException("", e);
        } catch (IOException e) {
            throw new OperationException("", e);
        }

        return response;
    }

    /**
     * Call method to retrieve an ISP by its id.
     *
     * @param cookie {@link String} a string representing the sessionID negotiated during authentication.
     * @param id ISP id.
     * @return ISP.
     * @throws OperationException
     * @throws UnauthorizedException
     */
    public static final ISPDTO retrieveIspById(String server, String cookie, Long id) throws OperationException, UnauthorizedException {

        ISPDTO response = null;

        try {
            // The id forms the last path segment, e.g. id 7 gives server + URL_MGMT_ISP + "/7",
            // and no query parameters are sent.
            HttpResponse httpResponse =
                    RESTClient.doHttpGet(server
                            .concat(URLRouter.URL_MGMT_ISP)
                            .concat("/")
                            .concat(String.valueOf(id)),
                            cookie,
                            null);
            // Any non-200 reply, a not-found status included, ends in an exception rather than a
            // null return.
            switch (httpResponse.getStatusLine().getStatusCode()) {
                case 200:
                    response = new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), ISPDTO.class);
                    break;
                case 401:
                    throw new UnauthorizedException("You should authenticate first!");
                default:
                    throw new OperationException("");
            }
        } catch (ClientProtocolException e) {
            throw new OperationException("", e);
        } catch (IOException e) {
            throw new OperationException("", e);
        }

        return response;
    }
}
