package pt.vellavia.api.kpi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.vellavia.api.StandIn.SERVER;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.StandIn;
import pt.vellavia.api.URLRouter;
import pt.vellavia.api.connection.CharacterizationManager;
import pt.vellavia.api.connection.CharacterizationResponse;
import pt.vellavia.api.connection.ConnectionManager;
import pt.vellavia.api.connection.ConnectionRegistrationRequest;
import pt.vellavia.api.network.NetworkEditRequest;
import pt.vellavia.model.connection.CharacterizationEmun;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.CoverageType;
import pt.vellavia.model.connection.DeviceType;
import pt.vellavia.model.connection.Token;
import pt.vellavia.model.kpi.DownloadUploadResult;
import pt.vellavia.model.kpi.LatencyResult;
import pt.vellavia.model.kpi.TechnologyType;
import pt.vellavia.model.kpi.WebPageAccessResult;
import pt.vellavia.model.network.NetworkType;

/** Uploading test results and reading what they make a connection adequate for: KPIManager, CharacterizationManager. */
class MeasurementTest {

    static String cookie, pending;
    static Token token;
    static long connectionId;

    @BeforeAll
    static void registeredConnection() throws Exception {
        cookie = StandIn.newSession(true);
        pending = StandIn.newSession(false);
        token = new Token(null, null, null, null, null, StandIn.uniqueName(), "127.0.0.1");
        connectionId = ConnectionManager.createNewConnection(SERVER + URLRouter.URL_MGMT_CONNECTION, cookie, new ConnectionRegistrationRequest("casa", token,
                0L, 0L, new NetworkEditRequest("Casa", 118L, "100 Mbps", 1L, NetworkType.HOME), ConnectionType.FIXO_WIFI, DeviceType.WINDOWS))
                .getNetworkDTO().getConnections().get(0).getId();
    }

    static KPIResultsUploadRequest results(Token token, long at) {
        KPIResultsUploadRequest request = new KPIResultsUploadRequest(token);
        request.addResult(new LatencyResult(at, 12f, 2f, 0f));
        request.addResult(new WebPageAccessResult(at, 300L));
        request.addResult(new DownloadUploadResult(at, 8000L, 2000L));
        return request;
    }

    @Test
    @SuppressWarnings("deprecation")
    void uploadedResultsCharacterizeTheConnection() throws Exception {
        long at = System.currentTimeMillis();
        KPIResultsUploadResponse uploaded = KPIManager.uploadTestResults(SERVER, cookie, results(token, at));
        assertTrue(uploaded.isSuccess());
        assertEquals(at, uploaded.getResultTimestmap());

        // 8000 kbps, 12 ms, 2 ms jitter: everything but 4K streaming (25000 kbps)
        List<CharacterizationEmun> adequate = List.of(CharacterizationEmun.INTERACTIVE_NAVIGATION, CharacterizationEmun.MUSIC_STREAMING,
                CharacterizationEmun.VOICE_CALL, CharacterizationEmun.VIDEO_CALL, CharacterizationEmun.VIDEO_STREAMING,
                CharacterizationEmun.VIDEO_STREAMING_HD, CharacterizationEmun.ONLINE_GAMES);
        assertEquals(adequate, CharacterizationManager.CharacterizeConnection(SERVER, cookie, connectionId, at - 5000, at + 5000));
        CharacterizationResponse v2 = CharacterizationManager.CharacterizeWithSignalConnection(SERVER, cookie, connectionId, at - 5000, at + 5000,
                -90L, TechnologyType.TYPE_4G);
        assertEquals(CoverageType.BOA.getValue(), v2.getCoverageType());
        assertEquals(adequate, v2.getCharacterizationEnums());
        assertTrue(CharacterizationManager.CharacterizeWithSignalConnection(SERVER, cookie, connectionId, 0, 1, null, null).getCharacterizationEnums().isEmpty());
    }

    @Test
    @SuppressWarnings("deprecation")
    void refusals() throws Exception {
        Token unknown = new Token(null, null, null, null, null, StandIn.uniqueName(), "127.0.0.1");
        assertThrows(UnauthorizedException.class, () -> KPIManager.uploadTestResults(SERVER, cookie, results(unknown, 1L)));
        assertThrows(UnauthorizedException.class, () -> KPIManager.uploadTestResults(SERVER, null, results(token, 1L)));
        assertThrows(PreconditionFailedException.class, () -> KPIManager.uploadTestResults(SERVER, pending, results(token, 1L)));
        assertThrows(UnauthorizedException.class, () -> KPIManager.requestDownloadUpload(SERVER, null, token));
        assertThrows(PreconditionFailedException.class, () -> KPIManager.requestDownloadUpload(SERVER, pending, token));
        assertThrows(UnauthorizedException.class, () -> CharacterizationManager.CharacterizeConnection(SERVER, null, connectionId, 0, 1));
        assertThrows(PreconditionFailedException.class, () -> CharacterizationManager.CharacterizeConnection(SERVER, pending, connectionId, 0, 1));
        assertThrows(UnauthorizedException.class, () -> CharacterizationManager.CharacterizeWithSignalConnection(SERVER, null, connectionId, 0, 1, null, null));
        assertThrows(PreconditionFailedException.class, () -> CharacterizationManager.CharacterizeWithSignalConnection(SERVER, pending, connectionId, 0, 1, null, null));
        assertThrows(OperationException.class, () -> CharacterizationManager.CharacterizeWithSignalConnection(SERVER, cookie, -1, 0, 1, null, null));
    }

    @Test
    void downloadUploadRequestAndAvailability() throws Exception {
        KPIDownloadUploadResponse granted = KPIManager.requestDownloadUpload(SERVER, cookie, token);
        assertTrue(granted.isSuccess());
        assertTrue(granted.getDownloadUrl().startsWith(SERVER));
        assertTrue(granted.getDownloadFileSize() > 0);
        assertFalse(KPIManager.requestDownloadUpload(SERVER, cookie, new Token(null, null, null, null, null, "nenhum", null)).isSuccess());
        assertTrue(KPIManager.isServiceAvailable(SERVER, null));
    }
}
