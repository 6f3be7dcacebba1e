/*
 * Checks VersionManager.getLastVersion against the latestVersion value that the server exposes at
 * /stub/config, and checks that a base without the REST root gives null.
 */
package pt.vellavia.api.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static pt.vellavia.api.StandIn.SERVER;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import pt.vellavia.api.StandIn;
import pt.vellavia.api.URLRouter;
import pt.vellavia.model.config.OperatingSystem;

class VersionManagerTest {

    @Test
    void latestVersionFromTheServiceRoot() throws Exception {
        // The expected value is read from the server's own config, so no version number is fixed
        // in the test.
        long configured = JsonParser.parseString(StandIn.get(SERVER + "/stub/config", null)).getAsJsonObject().get("latestVersion").getAsLong();
        assertEquals(configured, VersionManager.getLastVersion(SERVER + URLRouter.REST_ROOT, OperatingSystem.WINDOWS));
        // any status other than 200 (here a 404 outside the REST root) gives null
        assertNull(VersionManager.getLastVersion(SERVER, OperatingSystem.WINDOWS));
    }
}
