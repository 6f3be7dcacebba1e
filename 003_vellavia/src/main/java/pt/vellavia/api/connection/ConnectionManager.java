/*
 * Talks to the REST server about connections: it checks whether a connection exists for a token,
 * creates and edits connections, and looks up connection configuration by IP address. Each method
 * builds a request, either a Gson JSON body or a path, and sends it through RESTClient with the
 * session cookie. It then maps the HTTP status to a return value or to UnauthorizedException,
 * PreconditionFailedException or OperationException. Create and edit share the
 * CreateConnectionResponse outcome, which holds either the saved NetworkDTO or the set of
 * validation errors from a 400 reply. Failure messages for exists, create and edit come from the
 * shared resource bundle.
 */
package pt.vellavia.api.connection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.URLRouter;
import pt.vellavia.api.kpi.PreconditionFailedException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.api.network.NetworkDTO;
import pt.vellavia.model.connection.Token;
import pt.vellavia.utils.RESTClient;
import pt.vellavia.utils.Utf8ResourceBundle;
import pt.vellavia.utils.linkConsultingRequest.LinkIspResponseDTO;

/**
 * Class that holds all connection management methods.
 */
public class ConnectionManager {
    /**
     * The bundle base name is the package name plus ".connection", i.e.
     * pt.vellavia.api.connection.connection. It is loaded once when the class initializes, and a
     * key missing from it makes getString throw MissingResourceException at the failure site.
     */
    private final static ResourceBundle res =
            Utf8ResourceBundle.getBundle(ConnectionManager.class.getPackage().getName() + ".connection");
    /**
     * Keys into that bundle. The registration message is reused for both create and edit failures.
     */
    private static final String CONNECTION_EXISTS_FAILED = "conn_exists.failed";
    private static final String CONNECTION_REGISTRATION_FAILED = "conn_registration.failed";

    /**
     * Checks on the REST server whether a connection exists.
     *
     * @param token Needed tokens to ensure it fulfills all rules to identify a connection/network.
     * @return NetworkDTO or null if connection doesn't exist.
     * @throws OperationException
     * @throws UnauthorizedException
     * @throws PreconditionFailedException
     */

    public static NetworkDTO doesConnectionExist(String server, String cookie, Token token)
            throws OperationException, UnauthorizedException, PreconditionFailedException {
        try {
            String json = new Gson().toJson(token, Token.class);
            // The server argument is used as the complete URL here; no router path is appended,
            // unlike in editNewConnection and getConnectionConfigByIP.
            HttpResponse httpResponse = RESTClient.doJSONPost(server, cookie, json);
            int status = httpResponse.getStatusLine().getStatusCode();
            NetworkDTO response;
            switch (status) {
                case 200:
                    response = new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()),
                          NetworkDTO.class);
                    break;
                // 204 No Content means no matching connection. It is reported as a null return
                // rather than an exception, so callers must null-check.
                case 204:
                    response = null;
                    break;
                case 401:
                    throw new UnauthorizedException("You should authenticate first!");
                // A forbidden reply reaches callers as the same UnauthorizedException as a missing
                // login.
                case 403:
                    throw new UnauthorizedException("You should authenticate first!");
                case 412:
                    throw new PreconditionFailedException("You must accept the latest Privacy Policy!");
                default:
                    throw new OperationException(res.getString(CONNECTION_EXISTS_FAILED));
            }
            return response;
        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so it must be caught first.
            // Both end as an OperationException that carries the exists-failed message and the
            // cause.
            throw new OperationException(res.getString(CONNECTION_EXISTS_FAILED), e);
        } catch (IOException e) {
            throw new OperationException(res.getString(CONNECTION_EXISTS_FAILED), e);
        }
    }

    /**
     * Creates a new connection on the REST server.
     *
     * @param cookie {@link String} a string representing the sessionID negotiated during authentication.
     * @param request {@link ConnectionRegistrationRequest} the connection to be created.
     * @return The new created connection.
     * @throws UnauthorizedException
     * @throws OperationException
     * @throws PreconditionFailedException
     */
    public static final CreateConnectionResponse createNewConnection(String server,
                                                                     String cookie,
                                                                     ConnectionRegistrationRequest request)
            throws UnauthorizedException, OperationException, PreconditionFailedException {
        CreateConnectionResponse response = null;
        try {
            String json = new Gson().toJson(request, ConnectionRegistrationRequest.class);
            // Creation is a PUT to the server argument exactly as given, again without a router
            // path.
            HttpResponse httpResponse = RESTClient.doJSONPut(server, cookie, json);
            switch (httpResponse.getStatusLine().getStatusCode()) {
                case 200:
                    // A 200 returns at once with a success response; only the 400 branch falls
                    // through to the shared return at the end.
                    return new CreateConnectionResponse(new Gson().fromJson(new
                                        InputStreamReader(httpResponse.getEntity().getContent()), NetworkDTO.class));
                case 400:
                    // On 400 the body is read as UTF-8 and parsed as a JSON array of error
                    // constant names, which Gson maps by name. For example,
                    // ["INVALID_DOWN_SPEED","INVALID_POSTAL_CODE"] becomes a two-element set
                    // wrapped in a response built with success false.
                    Set<ConnectionRegistrationError> errors = new Gson().fromJson(new
                                        InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"), new
                                        TypeToken<Set<ConnectionRegistrationError>>(){}.getType());
                    response = new CreateConnectionResponse(errors);
                    break;
                case 401:
                    throw new UnauthorizedException("You should authenticate first!");
                case 403:
                    throw new UnauthorizedException("You should authenticate first!");
                case 412:
                    throw new PreconditionFailedException("You must accept the latest Privacy Policy!");
                // Any status not listed, such as 500, yields null rather than an exception, so a
                // null result means the outcome is unknown.
                default:
                    return null;
            }
        } catch (ClientProtocolException e) {
            throw new OperationException(res.getString(CONNECTION_REGISTRATION_FAILED), e);
        } catch (IOException e) {
            throw new OperationException(res.getString(CONNECTION_REGISTRATION_FAILED), e);
        }
        return response;
    }

    /**
     * Edit a connection on the REST server.
     *
     * @param cookie {@link String} a string representing the sessionID negotiated during authentication.
     * @param id Id of connection that we wish to edit.
     * @param request {@link ConnectionEditRequest} updated connection.
     * @return The edited connection {@link CreateConnectionResponse}.
     * @throws UnauthorizedException
     * @throws OperationException
     * @throws PreconditionFailedException
     */
    public static final CreateConnectionResponse editNewConnection(String server,
                                                                     String cookie,
                                                                     long id,
                                                                     ConnectionEditRequest request)
            throws UnauthorizedException, OperationException, PreconditionFailedException {
        CreateConnectionResponse response = null;
        try {
            String json = new Gson().toJson(request, ConnectionEditRequest.class);
            // Edit targets the connection path followed by "/" and the id, e.g. id 15 gives server
            // + URL_MGMT_CONNECTION + "/15". It uses POST, while creation uses PUT.
            HttpResponse httpResponse = RESTClient.doJSONPost(
                    server.concat(URLRouter.URL_MGMT_CONNECTION).concat("/"+id),
                    cookie,
                    json);
            switch (httpResponse.getStatusLine().getStatusCode()) {
                case 200:
                    return new CreateConnectionResponse(new Gson().fromJson(new
                            InputStreamReader(httpResponse.getEntity().getContent()), NetworkDTO.class));
                // Errors are decoded exactly as in createNewConnection, so both calls report
                // validation failures through one error enum.
                case 400:
                    // bad request has wrong data
                    Set<ConnectionRegistrationError> errors = new Gson().fromJson(new
                            InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"), new
                            TypeToken<Set<ConnectionRegistrationError>>(){}.getType());
                    response = new CreateConnectionResponse(errors);
                    break;
                case 401:
                    throw new UnauthorizedException("You should authenticate first!");
                case 403:
                    throw new UnauthorizedException("You should authenticate first!");
                case 412:
                    throw new PreconditionFailedException("You must accept the latest Privacy Policy!");
                // Unlisted statuses return null here as well.
                default:
                    return null;
            }
        } catch (ClientProtocolException e) {
            throw new OperationException(res.getString(CONNECTION_REGISTRATION_FAILED), e);
        } catch (IOException e) {
            throw new OperationException(res.getString(CONNECTION_REGISTRATION_FAILED), e);
        }
        return response;
    }

    /**
     * Call method to get connection config by IP on the REST server.
     * @param cookie {@link String} a string representing the sessionID negotiated during authentication
     * @param ip IP to be showed the connection configurations, if avaliable
     * @throws UnauthorizedException
     * @throws OperationException
     * @throws PreconditionFailedException
     * @return {@link LinkIspResponseDTO}
     */
    public static final LinkIspResponseDTO getConnectionConfigByIP(String server, String cookie, String ip) throws
            OperationException, UnauthorizedException, PreconditionFailedException{
        try {
            HttpResponse httpResponse = RESTClient.doHttpGet(server
                            .concat(URLRouter.URL_MGMT_CONNECTION)
                            .concat("/ipinfo")
                            .concat("/" + ip),
                    cookie, null);

            LinkIspResponseDTO response;
            // Unlike the other calls, 403 is not singled out here and falls to the default branch
            // with an OperationException.
            switch (httpResponse.getStatusLine().getStatusCode()) {
                case 200:
                    Type type = new TypeToken<LinkIspResponseDTO>(){}.getType();
                    response = new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), type);
                    break;
                case 401:
                    throw new UnauthorizedException("You should authenticate first!");
                case 412:
                    throw new PreconditionFailedException("You must accept the latest Privacy Policy!");
                default:
                    throw new OperationException("Error");
            }
            return response;
        } catch (ClientProtocolException e) {
            // Transport failures here are wrapped with an empty message instead of a bundle
            // string.
            throw new OperationException("", e);
        } catch (IOException e) {
            throw new OperationException("", e);
        }
    }

}
