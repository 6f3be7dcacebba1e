/*
 * Runs the manager calls with one session, made once with the privacy policy accepted. Each
 * connection gets a fresh terminal name from uniqueName, so tests and repeated runs never find
 * each other's connections. The assertions rely on fixed server data, such as municipality ids
 * 111, 118 and 126 being Coimbra, Lisboa and Porto.
 */
package pt.vellavia.api.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.vellavia.api.StandIn.SERVER;

import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.StandIn;
import pt.vellavia.api.URLRouter;
import pt.vellavia.api.connection.dto.ConnectionDTO;
import pt.vellavia.api.connection.dto.ISPDTO;
import pt.vellavia.api.kpi.PreconditionFailedException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.api.network.MunicipalityManager;
import pt.vellavia.api.network.NetworkDTO;
import pt.vellavia.api.network.NetworkEditRequest;
import pt.vellavia.api.network.NetworkManager;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.DeviceType;
import pt.vellavia.model.connection.SourceDBType;
import pt.vellavia.model.connection.Token;
import pt.vellavia.model.network.NetworkType;
import pt.vellavia.utils.linkConsultingRequest.LinkIspResponseDTO;

/**
 * Registering a connection against the stand-in and its data (ISPs, municipalities, address ranges):
 * ConnectionManager, IspManager, MunicipalityManager, NetworkManager.
 */
class ConnectionRegistrationTest {

    /** The program passes this full endpoint to doesConnectionExist and createNewConnection. */
    static final String CONNECTION = SERVER + URLRouter.URL_MGMT_CONNECTION;
    /**
     * Used by every test except sessionAndPrivacyPolicyRequired, and set once in session() before
     * any test runs.
     */
    static String cookie;

    @BeforeAll
    static void session() throws Exception {
        // Passing true accepts the privacy policy; without it, the calls throw
        // PreconditionFailedException, as sessionAndPrivacyPolicyRequired shows.
        cookie = StandIn.newSession(true);
    }

    /**
     * The other token fields stay null, so only the terminal name tells one test's connection from
     * another's.
     */
    static Token token(String terminal) {
        return new Token(null, null, null, null, null, terminal, "127.0.0.1");
    }

    /**
     * Builds a home network named Casa at 100 Mbps for a Windows device, with zero for both longs;
     * ispId and municipalityId pick the ISP and municipality rows on the server.
     */
    static ConnectionRegistrationRequest request(String terminal, long ispId, long municipalityId, ConnectionType type) {
        return new ConnectionRegistrationRequest("casa", token(terminal), 0L, 0L,
                new NetworkEditRequest("Casa", municipalityId, "100 Mbps", ispId, NetworkType.HOME), type, DeviceType.WINDOWS);
    }

    @Test
    void registerFindAndEditConnection() throws Exception {
        String terminal = StandIn.uniqueName();
        // A fresh terminal has no connection yet, so the lookup gives null rather than throwing.
        assertNull(ConnectionManager.doesConnectionExist(CONNECTION, cookie, token(terminal)));

        // ISP 1 with municipality 118 and FIXO_WIFI is a valid mix, and the reply carries the new
        // network with its connection at index 0.
        CreateConnectionResponse created = ConnectionManager.createNewConnection(CONNECTION, cookie, request(terminal, 1, 118, ConnectionType.FIXO_WIFI));
        assertTrue(created.isSuccess());
        NetworkDTO network = created.getNetworkDTO();
        assertEquals("Lisboa", network.getMunicipality().getName());
        assertEquals(1L, network.getIsp().getId());
        ConnectionDTO connection = network.getConnections().get(0);
        assertEquals(ConnectionType.FIXO_WIFI, connection.getConnectionType());

        // The same token now finds the network just made, with the same connection id.
        NetworkDTO found = ConnectionManager.doesConnectionExist(CONNECTION, cookie, token(terminal));
        assertEquals(network.getId(), found.getId());
        assertEquals(connection.getId(), found.getConnections().get(0).getId());

        // Edits take the server root and the connection id, while create and lookup take the full
        // CONNECTION endpoint. Here the ISP becomes 2, and the nested request moves the network to
        // municipality 126.
        CreateConnectionResponse edited = ConnectionManager.editNewConnection(SERVER, cookie, connection.getId(), new ConnectionEditRequest("escritorio",
                null, null, 2L, ConnectionType.FIXO_ROUTER, null, new NetworkEditRequest(network.getId(), null, 126L, null, null, null), DeviceType.WINDOWS));
        assertTrue(edited.isSuccess());
        assertEquals("escritorio", edited.getNetworkDTO().getConnections().get(0).getName());
        assertEquals("Porto", edited.getNetworkDTO().getMunicipality().getName());
        assertEquals(2L, edited.getNetworkDTO().getIsp().getId());

        // ISP 4 rejects FIXO_ROUTER, so the edit is refused with that one error alone.
        CreateConnectionResponse refused = ConnectionManager.editNewConnection(SERVER, cookie, connection.getId(),
                new ConnectionEditRequest(null, null, null, 4L, ConnectionType.FIXO_ROUTER, null));
        assertFalse(refused.isSuccess());
        assertEquals(Set.of(ConnectionRegistrationError.CONN_TYPE_INVALID_IN_ISP), refused.getErrors());
    }

    @Test
    void registrationErrors() throws Exception {
        // Unknown ISP 99 and unknown municipality 9999 are reported together in one reply, so the
        // errors are gathered rather than stopping at the first.
        CreateConnectionResponse unknown = ConnectionManager.createNewConnection(CONNECTION, cookie, request(StandIn.uniqueName(), 99, 9999, ConnectionType.FIXO_WIFI));
        assertFalse(unknown.isSuccess());
        assertEquals(EnumSet.of(ConnectionRegistrationError.ISP_DOESNT_EXIST, ConnectionRegistrationError.MUNICIPALITY_DOESNT_EXIST), unknown.getErrors());
        // ISP 4 exists but rejects FIXO_WIFI, so only the type error comes back.
        CreateConnectionResponse wrongType = ConnectionManager.createNewConnection(CONNECTION, cookie, request(StandIn.uniqueName(), 4, 118, ConnectionType.FIXO_WIFI));
        assertEquals(Set.of(ConnectionRegistrationError.CONN_TYPE_INVALID_IN_ISP), wrongType.getErrors());
    }

    @Test
    void sessionAndPrivacyPolicyRequired() throws Exception {
        String pending = StandIn.newSession(false);
        Token token = token(StandIn.uniqueName());
        ConnectionRegistrationRequest request = request(StandIn.uniqueName(), 1, 118, ConnectionType.FIXO_WIFI);
        ConnectionEditRequest edit = new ConnectionEditRequest("x", null, null, null, null, null);
        // Each call runs twice: with no cookie it must throw UnauthorizedException, and with a
        // session whose policy is still pending it must throw PreconditionFailedException.
        for (String session : new String[] {null, pending}) {
            Class<? extends Exception> expected = session == null ? UnauthorizedException.class : PreconditionFailedException.class;
            assertThrows(expected, () -> ConnectionManager.doesConnectionExist(CONNECTION, session, token));
            assertThrows(expected, () -> ConnectionManager.createNewConnection(CONNECTION, session, request));
            assertThrows(expected, () -> ConnectionManager.editNewConnection(SERVER, session, 1L, edit));
            assertThrows(expected, () -> ConnectionManager.getConnectionConfigByIP(SERVER, session, "10.0.0.1"));
            assertThrows(expected, () -> MunicipalityManager.retrieveList(SERVER, session));
            assertThrows(expected, () -> NetworkManager.retrieveNetworkList(SERVER, session));
            assertThrows(expected, () -> NetworkManager.retrieveNetworkById(SERVER, session, 1L));
        }
        // The ISP calls are checked here only without a session.
        assertThrows(UnauthorizedException.class, () -> IspManager.listAllISPs(SERVER, null, null, null));
        assertThrows(UnauthorizedException.class, () -> IspManager.retrieveIspById(SERVER, null, 1L));
    }

    @Test
    void addressInformation() throws Exception {
        // The mobile address comes from ANACOM_DB as ISP 4, the private address comes from
        // EXTERNAL_DB, and the public address gets no answer, so it throws OperationException.
        LinkIspResponseDTO mobile = ConnectionManager.getConnectionConfigByIP(SERVER, cookie, "100.64.1.2");
        assertEquals(4L, mobile.getIspId());
        assertEquals("mobile", mobile.getConnectionType());
        assertEquals(SourceDBType.ANACOM_DB, mobile.getSourceDBType());
        assertEquals(SourceDBType.EXTERNAL_DB, ConnectionManager.getConnectionConfigByIP(SERVER, cookie, "192.168.1.10").getSourceDBType());
        assertThrows(OperationException.class, () -> ConnectionManager.getConnectionConfigByIP(SERVER, cookie, "8.8.8.8"));
    }

    @Test
    @SuppressWarnings("deprecation")
    void ispsAndMunicipalities() throws Exception {
        // For DADOS_MOVEIS, the three-argument form and the four-argument form with false both
        // list ISPs 4, 5 and 9.
        assertEquals(Set.of(4L, 5L, 9L), ids(IspManager.listAllISPs(SERVER, cookie, ConnectionType.DADOS_MOVEIS, false)));
        assertEquals(Set.of(4L, 5L, 9L), ids(IspManager.listAllISPs(SERVER, cookie, ConnectionType.DADOS_MOVEIS)));
        // With the last argument true, the list includes ISPs 11 and 12; with false, 11 is left
        // out.
        assertTrue(ids(IspManager.listAllISPs(SERVER, cookie, null, true)).containsAll(Set.of(11L, 12L)));
        assertFalse(ids(IspManager.listAllISPs(SERVER, cookie, null, false)).contains(11L));
        assertEquals("Douro Net", IspManager.retrieveIspById(SERVER, cookie, 3L).getName());
        // An unknown ISP id throws OperationException, whereas retrieveNetworkById gives null for
        // a deleted network.
        assertThrows(OperationException.class, () -> IspManager.retrieveIspById(SERVER, cookie, 999L));
        assertTrue(MunicipalityManager.retrieveList(SERVER, cookie).stream().anyMatch(m -> m.getName().equals("Lisboa")));
    }

    /**
     * Comparing id sets means the order of the reply and any repeated entries do not matter.
     */
    static Set<Long> ids(java.util.List<ISPDTO> isps) {
        return isps.stream().map(ISPDTO::getId).collect(Collectors.toSet());
    }

    @Test
    void editAndDeleteNetwork() throws Exception {
        // Creates a network of its own with ISP 3 and FIXO_ROUTER, so the edit and delete below
        // touch no other test's data.
        long id = ConnectionManager.createNewConnection(CONNECTION, cookie, request(StandIn.uniqueName(), 3, 118, ConnectionType.FIXO_ROUTER)).getNetworkDTO().getId();
        assertTrue(NetworkManager.retrieveNetworkList(SERVER, cookie).getNetworkList().stream().anyMatch(n -> n.getId() == id));

        // updateNetwork returns the HTTP status rather than throwing: 200 when the change is
        // applied, and 400 below when municipality 5 is given.
        assertEquals(200, NetworkManager.updateNetwork(SERVER, cookie, new NetworkEditRequest(id, "Renomeada", 111L, "200 Mbps", null, NetworkType.WORK), id));
        NetworkDTO updated = NetworkManager.retrieveNetworkById(SERVER, cookie, id);
        assertEquals("Renomeada", updated.getName());
        assertEquals("Coimbra", updated.getMunicipality().getName());
        assertEquals(NetworkType.WORK, updated.getNetType());
        assertEquals(400, NetworkManager.updateNetwork(SERVER, cookie, new NetworkEditRequest(id, null, 5L, null, null, null), id));

        assertEquals(200, NetworkManager.deleteNetwork(SERVER, cookie, id));
        // Once the network is deleted, the lookup gives null rather than throwing.
        assertNull(NetworkManager.retrieveNetworkById(SERVER, cookie, id));
    }
}
