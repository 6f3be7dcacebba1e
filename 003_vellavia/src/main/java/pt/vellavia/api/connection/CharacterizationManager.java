/*
 * Asks the REST server to characterize a connection over a time window. Both methods send the
 * connection id and the since/to timestamps as query parameters through RESTClient.doHttpGet with
 * the session cookie, then turn the HTTP status into a result or an exception. The first method
 * reads a bare JSON list of CharacterizationEmun values. The second calls the same path with "/v2"
 * appended, can add a signal reading, and reads a CharacterizationResponse that pairs a coverage
 * type with that list. Neither method keeps state between calls.
 */
package pt.vellavia.api.connection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.URLRouter;
import pt.vellavia.api.kpi.PreconditionFailedException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.model.connection.CharacterizationEmun;
import pt.vellavia.model.kpi.TechnologyType;
import pt.vellavia.utils.RESTClient;

public class CharacterizationManager {

    /**
     * @deprecated
     *
     * Call method to characterize the connection by the type of coverage.
     * @param id of the connection to characterize.
     * @param since timestamp.
     * @param to timestamp.
     * @return List of characterizationEmun.
     * @throws OperationException
     * @throws UnauthorizedException
     * @throws PreconditionFailedException
     */
    @Deprecated
    public static final List<CharacterizationEmun> CharacterizeConnection(String server, String cookie, long id,
                                                                                 long since, long to)
                                                                                 throws OperationException, UnauthorizedException, PreconditionFailedException
    {
        try {
            // Values are sent as decimal strings, e.g. id 42, since 1000 and to 2000 become "42",
            // "1000" and "2000".
            Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(id));
            params.put("since", String.valueOf(since));
            params.put("to", String.valueOf(to));

            HttpResponse httpResponse =
                    RESTClient.doHttpGet(server.concat(URLRouter.URL_MGMT_CHARACTERIZATION), cookie, params);
            switch (httpResponse.getStatusLine().getStatusCode()) {
                case 200:
                    // The anonymous TypeToken subclass keeps the generic element type that
                    // List.class would lose to erasure, so Gson builds CharacterizationEmun
                    // elements.
                    Type type = new TypeToken<List<CharacterizationEmun>>(){}.getType();
                    return new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), type);
                // 401 and 412 map to distinct exceptions, so callers can tell a missing login from
                // an unaccepted privacy policy. Any other status, including other 2xx codes, ends
                // in OperationException.
                case 401:
                    throw new UnauthorizedException("You should authenticate first!");
                case 412:
                    throw new PreconditionFailedException("You must accept the latest Privacy Policy!");
                default:
                    throw new OperationException("");
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so this handler must stay
            // before the IOException one. Both wrap the cause in an OperationException with an
            // empty message.
            throw new OperationException("", e);
        } catch (IOException e) {
            throw new OperationException("", e);
        }
    }

    /**
     * Method to characterize the connection by the type of coverage.
     * @param id of the connection to characterize
     * @param since timestamp
     * @param to timestamp
     * @param signalStrength strength of the signal
     * @param techType technology type of the signal, sent together with signalStrength
     * @return CharacterizationResponse
     * @throws OperationException
     * @throws UnauthorizedException
     * @throws PreconditionFailedException
     */
    public static final CharacterizationResponse CharacterizeWithSignalConnection(String server, String cookie, long id,
                                                                         long since, long to, Long signalStrength, TechnologyType techType)
            throws OperationException, UnauthorizedException, PreconditionFailedException
    {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(id));
            params.put("since", String.valueOf(since));
            params.put("to", String.valueOf(to));
            // signalStrength and techType travel as a pair and are added only when signalStrength
            // is non-null. techType must then be non-null, because its enum name is read. For
            // example, signalStrength -85 is sent as "-85".
            if(signalStrength != null){
                params.put("signalStrength", String.valueOf(signalStrength));
                params.put("techType", techType.name());
            }

            // The v2 endpoint is the characterization path plus "/v2". Its body is one JSON object
            // mapped onto CharacterizationResponse by field name, not a bare list.
            HttpResponse httpResponse =
                    RESTClient.doHttpGet(server.concat(URLRouter.URL_MGMT_CHARACTERIZATION + "/v2"), cookie, params);
            switch (httpResponse.getStatusLine().getStatusCode()) {
                case 200:
                    return new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), CharacterizationResponse.class);
                case 401:
                    throw new UnauthorizedException("You should authenticate first!");
                case 412:
                    throw new PreconditionFailedException("You must accept the latest Privacy Policy!");
                default:
                    throw new OperationException("");
            }
        } catch (ClientProtocolException e) {
            throw new OperationException("", e);
        } catch (IOException e) {
            throw new OperationException("", e);
        }
    }
}
