/*
 * Fetches the latest software version for one operating system. It sends a GET with no cookie and
 * a single query parameter, os, holding the enum constant's name(). It then parses the JSON body
 * into a VersionRepresentation and returns its version.
 */
package pt.vellavia.api.config;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.URLRouter;
import pt.vellavia.model.config.OperatingSystem;
import pt.vellavia.utils.RESTClient;

public class VersionManager {


    /**
     * Returns null for any status other than 200 instead of throwing. Only IOException becomes an
     * OperationException, and a null os throws NullPointerException before any request is made.
     */
    public static Long getLastVersion(String server, OperatingSystem os) throws OperationException {

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("os", os.name());

        try {
            HttpResponse httpResponse = RESTClient.doHttpGet(server+URLRouter.REST_UPDATE, null, queryParams);

            boolean success = (httpResponse.getStatusLine().getStatusCode() == 200);
            Long version = null;
            if(success) {
                VersionRepresentation repr = new Gson().fromJson(
                        new InputStreamReader(httpResponse.getEntity().getContent()),
                        VersionRepresentation.class);
                version = repr.getVersion();
            }
            return version;

        } catch (IOException e) {
            throw new OperationException("Could not get latest software version", e);
        }
    }

  
}
