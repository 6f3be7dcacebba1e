/*
 * STAND-IN (stubs module): a local test double of the QoS service, not product code.
 * The stand-in's in-memory state: data files (ISPs, municipalities, address ranges, accounts), the
 * runtime settings, and everything the clients create (accounts, sessions, networks, connections, results).
 */
package pt.vellavia.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import pt.vellavia.api.connection.dto.ConnectionDTO;
import pt.vellavia.api.connection.dto.ISPDTO;
import pt.vellavia.api.network.MunicipalityDTO;
import pt.vellavia.api.network.NetworkDTO;
import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.ISP;
import pt.vellavia.model.connection.SourceDBType;
import pt.vellavia.model.kpi.Result;
import pt.vellavia.model.network.Municipality;
import pt.vellavia.model.network.NetworkType;
import pt.vellavia.model.user.User;

final class StubState {

    /** The program's password rule (RegistrationController). */
    static final Pattern PASSWORD = Pattern.compile(
            "(?=.*\\d)(?=.*[!\\\"#£€«»ºª$%&\\'()+,-.:\\/;<=>?@\\[\\]^_`´\\\\§{|}~*])(?=.*[a-z])(?=.*[A-Z]).{9,}");
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9._-]+");

    // settings, switchable at runtime through /stub/config
    volatile String loopbackIsp;
    volatile long termsVersion;
    volatile long latestVersion;
    volatile int availability = 200;
    final long privacyPolicyVersion = 1L;

    /** An address range of ranges.csv. */
    static final class Range {
        String netname, connectionType, loopback;
        long first, last, ispId;
        SourceDBType source;
    }

    /** A network: the model's Network entity has no id setter, so the stand-in keeps its own. */
    static final class Net {
        long id, created, speedUpdatedAt;
        String name, downloadSpeed, owner;
        Long ispId, municipalityId;
        NetworkType netType;
        final List<Connection> connections = new ArrayList<>();
    }

    final Map<Long, ISP> isps = new LinkedHashMap<>();
    final Map<Long, Municipality> municipalities = new LinkedHashMap<>();
    final List<Range> ranges = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();          // by lower-case user name
    final Map<String, String> sessions = new HashMap<>();           // session id -> user name
    final Map<String, String> activationCodes = new HashMap<>();    // code -> user name
    final Map<String, String> recoveryCodes = new HashMap<>();      // code -> user name
    final Map<Long, String> registrationOps = new HashMap<>();      // operation id -> user name
    final Map<String, String> otTokens = new HashMap<>();           // one-time token -> user name
    final Map<Long, Net> networks = new LinkedHashMap<>();
    final Map<Long, Connection> connections = new LinkedHashMap<>();
    final Map<Long, List<Result>> results = new HashMap<>();        // connection id -> stored results
    private final Map<Long, Long> connectionNetwork = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    StubState(String loopbackIsp, long termsVersion, long latestVersion) throws IOException {
        this.loopbackIsp = loopbackIsp;
        this.termsVersion = termsVersion;
        this.latestVersion = latestVersion;
        for (String[] r : rows("isps.csv")) {
            EnumSet<ConnectionType> types = EnumSet.noneOf(ConnectionType.class);
            for (String t : r[3].split("\\|")) types.add(ConnectionType.valueOf(t));
            ISP isp = new ISP(r[1], Boolean.parseBoolean(r[2]), types);
            isp.setId(Long.valueOf(r[0]));
            isps.put(isp.getId(), isp);
        }
        for (String[] r : rows("municipalities.csv")) municipalities.put(Long.valueOf(r[0]), new Municipality(Long.valueOf(r[0]), r[1]));
        for (String[] r : rows("ranges.csv")) {
            Range range = new Range();
            range.netname = r[0];
            range.first = ipv4(r[1]);
            range.last = ipv4(r[2]);
            range.ispId = Long.parseLong(r[3]);
            range.connectionType = r[4];
            range.source = SourceDBType.valueOf(r[5]);
            range.loopback = r[6];
            ranges.add(range);
        }
        for (String[] r : rows("accounts.csv")) {
            User u = newUser(r[0], r[1].toCharArray(), r[2], Boolean.parseBoolean(r[4]));
            u.setName(r[3]);
            if (Boolean.parseBoolean(r[5])) u.setPpAcceptedAt(System.currentTimeMillis());
        }
    }

    static List<String[]> rows(String resource) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StubState.class.getResourceAsStream("/" + resource), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split(";"));
            }
        }
        return rows;
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    String code() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    synchronized User newUser(String username, char[] password, String email, boolean active) {
        User u = new User(username, password, null, email, active, System.currentTimeMillis(), null, null, new ArrayList<>(), null);
        users.put(username.toLowerCase(), u);
        return u;
    }

    synchronized User findUser(String usernameOrEmail) {
        if (usernameOrEmail == null) return null;
        User u = users.get(usernameOrEmail.toLowerCase());
        return u != null ? u : byEmail(usernameOrEmail);
    }

    synchronized User byEmail(String email) {
        for (User u : users.values()) if (u.getEmail() != null && u.getEmail().equalsIgnoreCase(email)) return u;
        return null;
    }

    synchronized User sessionUser(String sessionId) {
        String name = sessionId == null ? null : sessions.get(sessionId);
        return name == null ? null : users.get(name.toLowerCase());
    }

    /** The range an address falls in; the 127.0.0.0/8 rows are chosen by the loopbackIsp setting. */
    Range lookup(String ip) {
        long addr;
        try {
            if (ip == null || !ip.matches("[0-9a-fA-F.:]+")) return null; // literals only, no name lookups
            InetAddress a = InetAddress.getByName(ip);
            addr = a.isLoopbackAddress() ? ipv4("127.0.0.1") : a.getAddress().length == 4 ? ipv4(a.getHostAddress()) : -1;
        } catch (IOException e) {
            return null;
        }
        for (Range r : ranges) {
            if (addr >= r.first && addr <= r.last && (r.loopback.equals("-") || r.loopback.equalsIgnoreCase(loopbackIsp))) return r;
        }
        return null;
    }

    static long ipv4(String ip) {
        long v = 0;
        for (String part : ip.split("\\.")) v = v * 256 + Integer.parseInt(part);
        return v;
    }

    synchronized Net networkOf(Connection c) {
        Long id = connectionNetwork.get(c.getId());
        return id == null ? null : networks.get(id);
    }

    synchronized void attach(Connection c, Net n) {
        Net old = networkOf(c);
        if (old != null) old.connections.remove(c);
        n.connections.add(c);
        connectionNetwork.put(c.getId(), n.id);
        c.setIsp(n.ispId == null ? null : isps.get(n.ispId));
    }

    /** The network as the client reads it, holding the given connections (all of its live ones when null). */
    synchronized NetworkDTO dto(Net n, List<Connection> only) {
        List<ConnectionDTO> conns = new ArrayList<>();
        for (Connection c : only != null ? only : n.connections) {
            if (!c.isDeleted()) conns.add(ConnectionDTO.createFromConnection(c));
        }
        Municipality m = n.municipalityId == null ? null : municipalities.get(n.municipalityId);
        return new NetworkDTO(n.id, n.created, n.name, m == null ? null : new MunicipalityDTO(m), n.downloadSpeed,
                n.speedUpdatedAt, conns, ISPDTO.createFromISP(n.ispId == null ? null : isps.get(n.ispId)), n.netType);
    }
}
