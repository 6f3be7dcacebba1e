/*
 * STAND-IN (stubs module): a local test double of the QoS service, not product code.
 * The REST service under /qos/rest, as 003_vellavia's managers call it: same paths, methods, status
 * codes and JSON (the project's own request/response classes, read and written with Gson).
 */
package pt.vellavia.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.vellavia.api.auth.AuthRequest;
import pt.vellavia.api.auth.AuthenticationResponse;
import pt.vellavia.api.config.VersionRepresentation;
import pt.vellavia.api.connection.CharacterizationResponse;
import pt.vellavia.api.connection.ConnectionEditRequest;
import pt.vellavia.api.connection.ConnectionRegistrationError;
import pt.vellavia.api.connection.ConnectionRegistrationRequest;
import pt.vellavia.api.connection.dto.ISPDTO;
import pt.vellavia.api.kpi.KPIDownloadUploadRequest;
import pt.vellavia.api.kpi.KPIDownloadUploadResponse;
import pt.vellavia.api.kpi.KPIResultsUploadRequest;
import pt.vellavia.api.kpi.KPIResultsUploadResponse;
import pt.vellavia.api.network.MunicipalityDTO;
import pt.vellavia.api.network.NetworkDTO;
import pt.vellavia.api.network.NetworkEditRequest;
import pt.vellavia.api.network.NetworkListResponse;
import pt.vellavia.api.user.OtTokenResponse;
import pt.vellavia.api.user.PasswordRecoveryRequest;
import pt.vellavia.api.user.PasswordRecoveryResponse;
import pt.vellavia.api.user.PasswordRecoveryResponse.PasswordRecoveryError;
import pt.vellavia.api.user.UserProfileChangeRequest;
import pt.vellavia.api.user.UserProfileChangeResponse;
import pt.vellavia.api.user.UserRegistrationError;
import pt.vellavia.api.user.UserRegistrationOperationRequest;
import pt.vellavia.api.user.UserRegistrationOperationResponse;
import pt.vellavia.api.user.dto.UserDTO;
import pt.vellavia.model.config.OperatingSystem;
import pt.vellavia.model.connection.CharacterizationEmun;
import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.CoverageType;
import pt.vellavia.model.connection.ISP;
import pt.vellavia.model.connection.Token;
import pt.vellavia.model.gdpr.DataProtectionPolicyInfo;
import pt.vellavia.model.kpi.DownloadUploadResult;
import pt.vellavia.model.kpi.LatencyResult;
import pt.vellavia.model.kpi.Result;
import pt.vellavia.model.kpi.WebPageAccessResult;
import pt.vellavia.model.network.NetworkType;
import pt.vellavia.model.terms.TermsInfo;
import pt.vellavia.model.user.User;
import pt.vellavia.stubs.StubState.Net;
import pt.vellavia.stubs.StubState.Range;
import pt.vellavia.utils.linkConsultingRequest.LinkIspResponseDTO;

final class RestApi implements HttpHandler {

    static final String ROOT = "/qos/rest";
    static final String TERMS_TEXT = "<h2>Termos e Condições</h2><p>Ao utilizar a aplicação de medição aceita que os resultados"
            + " dos testes sejam enviados para o servidor e associados à sua ligação registada.</p>"
            + "<p>Os testes consomem tráfego de dados; em ligações móveis pode haver custos.</p>";
    static final String POLICY_TEXT = "<h2>Política de Privacidade</h2><p>Os dados pessoais (nome de utilizador, e-mail,"
            + " endereço IP e localização indicada) servem apenas para apresentar os resultados das suas medições.</p>";

    /**
     * The stated thresholds per application: minimum download speed (kbps), maximum latency and
     * maximum jitter (ms, -1 when the application does not depend on it).
     */
    private static final Map<CharacterizationEmun, long[]> THRESHOLDS = new LinkedHashMap<>();
    static {
        THRESHOLDS.put(CharacterizationEmun.INTERACTIVE_NAVIGATION, new long[] {1000, 200, -1});
        THRESHOLDS.put(CharacterizationEmun.MUSIC_STREAMING, new long[] {512, 300, -1});
        THRESHOLDS.put(CharacterizationEmun.VOICE_CALL, new long[] {128, 150, 30});
        THRESHOLDS.put(CharacterizationEmun.VIDEO_CALL, new long[] {1500, 150, 30});
        THRESHOLDS.put(CharacterizationEmun.VIDEO_STREAMING, new long[] {3000, 300, -1});
        THRESHOLDS.put(CharacterizationEmun.VIDEO_STREAMING_HD, new long[] {5000, 300, -1});
        THRESHOLDS.put(CharacterizationEmun.VIDEO_STREAMING_4K, new long[] {25000, 300, -1});
        THRESHOLDS.put(CharacterizationEmun.ONLINE_GAMES, new long[] {3000, 50, 15});
    }

    private final StubState s;
    private final MailSink mail;
    private final Gson kpiGson = new GsonBuilder().registerTypeAdapterFactory(RuntimeTypeAdapterFactory.of(Result.class)
            .registerSubtype(LatencyResult.class).registerSubtype(DownloadUploadResult.class)
            .registerSubtype(WebPageAccessResult.class)).create();

    RestApi(StubState state, MailSink mail) {
        this.s = state;
        this.mail = mail;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex);
            synchronized (s) {
                route(c, c.path.substring(ROOT.length()), c.method);
            }
            System.out.println("[rest] " + c.method + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
        } catch (RuntimeException e) {
            // unreadable JSON, a number that is no number, an unknown enum name: the client sent bad data
            System.out.println("[rest] 400 " + ex.getRequestURI() + ": " + e);
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    private void route(Call c, String p, String m) throws IOException {
        String[] seg = p.split("/");
        String id = seg.length == 3 && seg[2].matches("\\d+") ? seg[2] : null;
        if (p.equals("/auth") && m.equals("POST")) login(c);
        else if (p.equals("/auth/logout")) { s.sessions.remove(c.session); c.empty(200); }
        else if (p.equals("/user") && m.equals("PUT")) register(c);
        else if (p.equals("/user/resubmit")) resubmit(c);
        else if (p.equals("/user/recovery") && m.equals("POST")) recovery(c);
        else if (p.equals("/user/profile") && m.equals("GET")) { User u = user(c, false); if (u != null) c.json(200, UserDTO.createFromUserWithConnections(u, false, false)); }
        else if (p.equals("/user/profile") && m.equals("POST")) changeProfile(c);
        else if (p.equals("/ottoken")) otToken(c);
        else if (p.equals("/privacypolicy")) c.json(200, new DataProtectionPolicyInfo(s.privacyPolicyVersion, POLICY_TEXT, 0L));
        else if (p.equals("/privacypolicy/accept")) { User u = user(c, false); if (u != null) { u.setPpAcceptedAt(System.currentTimeMillis()); c.empty(200); } }
        else if (p.equals("/terms")) c.json(200, new TermsInfo(s.termsVersion, TERMS_TEXT));
        else if (p.equals("/update")) { OperatingSystem.valueOf(String.valueOf(c.q("os"))); c.json(200, new VersionRepresentation(s.latestVersion)); }
        else if (p.equals("/availability")) c.empty(s.availability);
        else if (p.startsWith("/connection/ipinfo/")) ipInfo(c, p.substring("/connection/ipinfo/".length()));
        else if (p.equals("/isp")) isps(c);
        else if (seg.length == 3 && seg[1].equals("isp") && id != null) isp(c, Long.valueOf(id));
        else if (p.equals("/municipality")) municipalities(c);
        else if (p.equals("/connection") && m.equals("POST")) connectionExists(c);
        else if (p.equals("/connection") && m.equals("PUT")) createConnection(c);
        else if (seg.length == 3 && seg[1].equals("connection") && id != null && m.equals("POST")) editConnection(c, Long.valueOf(id));
        else if (p.equals("/network") && m.equals("GET")) networks(c);
        else if (seg.length == 3 && seg[1].equals("network") && id != null) network(c, Long.valueOf(id), m);
        else if (p.equals("/kpi") && m.equals("PUT")) uploadResults(c);
        else if (p.equals("/kpi") && m.equals("POST")) downloadUpload(c);
        else if (p.equals("/characterization") || p.equals("/characterization/v2")) characterize(c, p.endsWith("/v2"));
        else c.empty(404);
    }

    /** The session's user; answers 401 without a session, 412 (when asked) without privacy policy acceptance. */
    private User user(Call c, boolean policy) throws IOException {
        User u = s.sessionUser(c.session);
        if (u == null) c.empty(401);
        else if (policy && u.getPpAcceptedAt() == null) c.empty(412);
        else return u;
        return null;
    }

    // ---- accounts

    private void login(Call c) throws IOException {
        AuthRequest r = c.body(AuthRequest.class);
        User u = r == null ? null : s.findUser(r.getUsername());
        if (u == null || !u.isActive() || !Arrays.equals(u.getPassword(), r.getPassword())) {
            c.empty(401);
            return;
        }
        String session = s.code().toUpperCase();
        s.sessions.put(session, u.getUsername());
        c.header("Set-Cookie", "JSESSIONID=" + session + "; Path=/qos; HttpOnly");
        c.json(u.getPpAcceptedAt() == null ? 412 : 200, new AuthenticationResponse(false, false));
    }

    private void register(Call c) throws IOException {
        UserRegistrationOperationRequest r = c.body(UserRegistrationOperationRequest.class);
        String name = r.getUsername() == null ? "" : r.getUsername();
        Set<UserRegistrationError> errors = EnumSet.noneOf(UserRegistrationError.class);
        if (s.users.containsKey(name.toLowerCase())) errors.add(UserRegistrationError.USERNAME_EXISTS);
        if (!StubState.USERNAME.matcher(name).matches()) errors.add(UserRegistrationError.USERNAME_INVALID);
        if (name.length() < 5) errors.add(UserRegistrationError.USERNAME_TOO_SHORT);
        if (name.length() > 30) errors.add(UserRegistrationError.USERNAME_TOO_LONG);
        if (r.getPassword() == null || !StubState.PASSWORD.matcher(new String(r.getPassword())).matches()) errors.add(UserRegistrationError.PASSWORD_INVALID);
        emailErrors(r.getEmail(), errors);
        if (!errors.isEmpty()) {
            c.json(400, new UserRegistrationOperationResponse(errors));
            return;
        }
        User u = s.newUser(name, r.getPassword(), r.getEmail(), false);
        long op = s.nextId();
        s.registrationOps.put(op, name);
        sendActivation(c, u);
        c.json(200, new UserRegistrationOperationResponse(op, System.currentTimeMillis() + 48 * 3600 * 1000L));
    }

    private void emailErrors(String email, Set<UserRegistrationError> errors) {
        if (email == null || !StubState.EMAIL.matcher(email).matches()) errors.add(UserRegistrationError.EMAIL_INVALID);
        else if (s.byEmail(email) != null) errors.add(UserRegistrationError.EMAIL_EXISTS);
    }

    private void sendActivation(Call c, User u) {
        String code = s.code();
        s.activationCodes.put(code, u.getUsername());
        mail.send(u.getEmail(), "Ativação da sua conta", "Olá " + u.getUsername() + ",\n\nPara ativar a sua conta abra o endereço:\n"
                + c.base() + "/portal/ativar?codigo=" + code + "\n");
    }

    private void resubmit(Call c) throws IOException {
        String email = c.q("email");
        User u = email != null && !email.isEmpty() ? s.byEmail(email)
                : c.q("op_id") == null ? null : s.findUser(s.registrationOps.get(Long.valueOf(c.q("op_id"))));
        if (u == null) c.empty(404);
        else if (u.isActive()) c.empty(400);
        else { sendActivation(c, u); c.empty(200); }
    }

    @SuppressWarnings("deprecation")
    private void recovery(Call c) throws IOException {
        PasswordRecoveryRequest r = c.body(PasswordRecoveryRequest.class);
        User u = r == null || r.getEmail() == null ? null : s.byEmail(r.getEmail());
        if (u == null) {
            c.json(400, PasswordRecoveryResponse.createPasswordRecoveryResponseSecondStep(EnumSet.of(PasswordRecoveryError.UNKNOWN_EMAIL)));
            return;
        }
        String code = s.code();
        s.recoveryCodes.put(code, u.getUsername());
        mail.send(u.getEmail(), "Recuperação da palavra-passe", "Olá " + u.getUsername() + ",\n\nPara definir uma nova palavra-passe abra o endereço:\n"
                + c.base() + "/portal/recuperar?codigo=" + code + "\n");
        c.json(200, PasswordRecoveryResponse.createPasswordRecoveryResponseFirstStep());
    }

    private void changeProfile(Call c) throws IOException {
        User u = s.sessionUser(c.session);
        if (u == null) {
            c.json(401, new UserProfileChangeResponse(false));
            return;
        }
        UserProfileChangeRequest r = c.body(UserProfileChangeRequest.class);
        Set<UserRegistrationError> errors = EnumSet.noneOf(UserRegistrationError.class);
        boolean newEmail = r.getEmail() != null && !r.getEmail().equalsIgnoreCase(u.getEmail());
        if (newEmail) emailErrors(r.getEmail(), errors);
        boolean newPassword = r.getPassword() != null && r.getPassword().length > 0;
        if (newPassword) {
            if (r.getOldPassword() == null || r.getOldPassword().length == 0) errors.add(UserRegistrationError.OLD_PASSWORD_REQUIRED);
            else if (!Arrays.equals(r.getOldPassword(), u.getPassword())) errors.add(UserRegistrationError.OLD_PASSWORD_INVALID);
            if (!StubState.PASSWORD.matcher(new String(r.getPassword())).matches()) errors.add(UserRegistrationError.PASSWORD_INVALID);
        }
        if (!errors.isEmpty()) {
            c.json(400, new UserProfileChangeResponse(false, errors));
            return;
        }
        if (r.getName() != null) u.setName(r.getName());
        if (newEmail) u.setEmail(r.getEmail());
        if (newPassword) u.setPassword(r.getPassword());
        c.json(200, new UserProfileChangeResponse(true));
    }

    private void otToken(Call c) throws IOException {
        User u = user(c, false);
        if (u == null) return;
        String token = s.code();
        s.otTokens.put(token, u.getUsername());
        c.json(200, new OtTokenResponse(u.getUsername(), token));
    }

    // ---- ISPs, municipalities, address information

    private void ipInfo(Call c, String ip) throws IOException {
        if (user(c, true) == null) return;
        Range r = s.lookup(ip);
        if (r == null) c.empty(404);
        else c.json(200, new LinkIspResponseDTO(r.ispId, s.isps.get(r.ispId).getName(), r.connectionType, r.source));
    }

    private void isps(Call c) throws IOException {
        if (user(c, false) == null) return;
        ConnectionType type = c.q("hasconntype") == null ? null : ConnectionType.valueOf(c.q("hasconntype"));
        boolean inactive = Boolean.parseBoolean(c.q("showinactive"));
        List<ISPDTO> list = new ArrayList<>();
        for (ISP isp : s.isps.values()) {
            if ((inactive || isp.isActive()) && (type == null || isp.getConnTypes().contains(type))) list.add(ISPDTO.createFromISP(isp));
        }
        c.json(200, list);
    }

    private void isp(Call c, Long id) throws IOException {
        if (user(c, false) == null) return;
        ISP isp = s.isps.get(id);
        if (isp == null) c.empty(404);
        else c.json(200, ISPDTO.createFromISP(isp));
    }

    private void municipalities(Call c) throws IOException {
        if (user(c, true) == null) return;
        List<MunicipalityDTO> list = new ArrayList<>();
        s.municipalities.values().forEach(m -> list.add(new MunicipalityDTO(m)));
        c.json(200, list);
    }

    // ---- networks and connections

    /** The user's live connection registered with this terminal id (the latest one). */
    private Connection byTerminal(User u, Token token) {
        Connection found = null;
        for (Connection conn : s.connections.values()) {
            if (!conn.isDeleted() && conn.getOwner() == u && token != null && token.getTerminalId() != null
                    && conn.getToken() != null && token.getTerminalId().equals(conn.getToken().getTerminalId())) found = conn;
        }
        return found;
    }

    private Net ownNetwork(User u, Long id) {
        Net n = id == null ? null : s.networks.get(id);
        return n != null && u.getUsername().equals(n.owner) ? n : null;
    }

    private void connectionExists(Call c) throws IOException {
        User u = user(c, true);
        if (u == null) return;
        Connection conn = byTerminal(u, c.body(Token.class));
        if (conn == null) c.empty(204);
        else c.json(200, s.dto(s.networkOf(conn), List.of(conn)));
    }

    /** Checks the ISP, connection type, municipality and speeds of a registration or an edit. */
    private Set<ConnectionRegistrationError> check(Long ispId, ConnectionType type, Long municipalityId, Long down, Long up) {
        Set<ConnectionRegistrationError> errors = EnumSet.noneOf(ConnectionRegistrationError.class);
        ISP isp = ispId == null ? null : s.isps.get(ispId);
        if (isp == null) errors.add(ConnectionRegistrationError.ISP_DOESNT_EXIST);
        else if (type != null && !isp.getConnTypes().contains(type)) errors.add(ConnectionRegistrationError.CONN_TYPE_INVALID_IN_ISP);
        // no municipality is fine: the program offers not to share the location
        if (municipalityId != null && !s.municipalities.containsKey(municipalityId)) errors.add(ConnectionRegistrationError.MUNICIPALITY_DOESNT_EXIST);
        if (down != null && down < 0) errors.add(ConnectionRegistrationError.INVALID_DOWN_SPEED);
        if (up != null && up < 0) errors.add(ConnectionRegistrationError.INVALID_UP_SPEED);
        return errors;
    }

    private static <T> T either(T given, T kept) {
        return given != null ? given : kept;
    }

    private void applyNetwork(Net n, NetworkEditRequest e) {
        if (e == null) return;
        if (e.getName() != null && !e.getName().isEmpty()) n.name = e.getName();
        if (e.getDownloadSpeed() != null && !e.getDownloadSpeed().equals(n.downloadSpeed)) {
            n.downloadSpeed = e.getDownloadSpeed();
            n.speedUpdatedAt = System.currentTimeMillis();
        }
        n.ispId = either(e.getIspId(), n.ispId);
        n.municipalityId = e.getMunicipalityId(); // as the model's Network.editNetwork: null clears it ("do not share")
        n.netType = either(e.getNetType(), n.netType == null ? NetworkType.DEFAULT : n.netType);
        for (Connection conn : n.connections) conn.setIsp(s.isps.get(n.ispId));
    }

    private void createConnection(Call c) throws IOException {
        User u = user(c, true);
        if (u == null) return;
        ConnectionRegistrationRequest r = c.body(ConnectionRegistrationRequest.class);
        NetworkEditRequest e = r.getNetwork();
        Net existing = e == null ? null : ownNetwork(u, e.getId());
        Set<ConnectionRegistrationError> errors = e == null ? EnumSet.of(ConnectionRegistrationError.ISP_DOESNT_EXIST) : check(either(e.getIspId(), existing == null ? null : existing.ispId),
                r.getConnType(), e.getMunicipalityId(), r.getDownSpeed(), r.getUpSpeed());
        if (e == null || (e.getId() != null && existing == null) || r.getToken() == null || r.getToken().getTerminalId() == null
                || (existing == null && (e.getDownloadSpeed() == null || e.getDownloadSpeed().isBlank()))) {
            errors.add(ConnectionRegistrationError.INVALID_NETWORK);
        }
        if (!errors.isEmpty()) {
            c.json(400, errors);
            return;
        }
        long now = System.currentTimeMillis();
        Net n = existing;
        if (n == null) {
            n = new Net();
            n.id = s.nextId();
            n.created = now;
            n.owner = u.getUsername();
            s.networks.put(n.id, n);
        }
        applyNetwork(n, e);
        if (n.name == null) n.name = s.isps.get(n.ispId).getName();
        Connection old = byTerminal(u, r.getToken());
        if (old != null) old.setDeleted(true); // a terminal has one live registration
        Connection conn = new Connection();
        conn.setId(s.nextId());
        conn.setName(either(r.getName(), n.name));
        conn.setCreated(now);
        conn.setOwner(u);
        conn.setToken(r.getToken());
        conn.setConnType(r.getConnType());
        conn.setDownloadSpeed(r.getDownSpeed());
        conn.setUploadSpeed(r.getUpSpeed());
        conn.setDeviceType(r.getDeviceType());
        conn.setSourceDBType(r.getSourceDBType());
        conn.setConnTypeFromIP(r.getConnTypeFromIP());
        conn.setNumTests(0L);
        s.connections.put(conn.getId(), conn);
        u.getConnections().add(conn);
        s.attach(conn, n);
        c.json(200, s.dto(n, List.of(conn)));
    }

    private void editConnection(Call c, long id) throws IOException {
        User u = user(c, true);
        if (u == null) return;
        Connection conn = s.connections.get(id);
        if (conn == null || conn.isDeleted() || conn.getOwner() != u) {
            c.empty(404);
            return;
        }
        ConnectionEditRequest r = c.body(ConnectionEditRequest.class);
        NetworkEditRequest e = r.getNetwork();
        Net n = s.networkOf(conn);
        Net target = e == null || e.getId() == null ? n : ownNetwork(u, e.getId());
        Long ispId = either(r.getIspId(), either(e == null ? null : e.getIspId(), target == null ? null : target.ispId));
        Set<ConnectionRegistrationError> errors = check(ispId, either(r.getConnType(), conn.getConnType()),
                e == null ? (target == null ? null : target.municipalityId) : e.getMunicipalityId(), r.getDownSpeed(), r.getUpSpeed());
        if (target == null) errors.add(ConnectionRegistrationError.INVALID_NETWORK);
        if (!errors.isEmpty()) {
            c.json(400, errors);
            return;
        }
        if (r.getName() != null) conn.setName(r.getName());
        conn.setDownloadSpeed(either(r.getDownSpeed(), conn.getDownloadSpeed()));
        conn.setUploadSpeed(either(r.getUpSpeed(), conn.getUploadSpeed()));
        conn.setConnType(either(r.getConnType(), conn.getConnType()));
        conn.setDeviceType(either(r.getDeviceType(), conn.getDeviceType()));
        if (target != n) s.attach(conn, target);
        applyNetwork(target, e);
        target.ispId = ispId;
        for (Connection each : target.connections) each.setIsp(s.isps.get(ispId));
        c.json(200, s.dto(target, List.of(conn)));
    }

    private void networks(Call c) throws IOException {
        User u = user(c, true);
        if (u == null) return;
        List<NetworkDTO> list = new ArrayList<>();
        for (Net n : s.networks.values()) if (u.getUsername().equals(n.owner)) list.add(s.dto(n, null));
        c.json(200, new NetworkListResponse(list));
    }

    private void network(Call c, long id, String method) throws IOException {
        User u = user(c, true);
        if (u == null) return;
        Net n = ownNetwork(u, id);
        if (n == null) {
            c.empty(404);
        } else if (method.equals("GET")) {
            c.json(200, s.dto(n, null));
        } else if (method.equals("PUT")) {
            NetworkEditRequest e = c.body(NetworkEditRequest.class);
            Set<ConnectionRegistrationError> errors = check(either(e.getIspId(), n.ispId), null, e.getMunicipalityId(), null, null);
            if (!errors.isEmpty()) {
                c.json(400, errors);
                return;
            }
            applyNetwork(n, e);
            c.json(200, s.dto(n, null));
        } else if (method.equals("DELETE")) {
            for (Connection conn : n.connections) conn.setDeleted(true);
            s.networks.remove(id);
            c.empty(200);
        } else {
            c.empty(405);
        }
    }

    // ---- measurements

    private void uploadResults(Call c) throws IOException {
        User u = user(c, true);
        if (u == null) return;
        KPIResultsUploadRequest r = kpiGson.fromJson(c.body, KPIResultsUploadRequest.class);
        Connection conn = byTerminal(u, r.getToken());
        if (conn == null || r.getResults() == null || r.getResults().isEmpty()) {
            c.json(400, new KPIResultsUploadResponse(false));
            return;
        }
        long stamp = 0;
        for (Result result : r.getResults()) {
            result.setId(s.nextId());
            if (result.getTimestamp() != null) stamp = Math.max(stamp, result.getTimestamp());
        }
        if (stamp == 0) stamp = System.currentTimeMillis();
        s.results.computeIfAbsent(conn.getId(), k -> new ArrayList<>()).addAll(r.getResults());
        conn.incrementNumTest(1L);
        conn.setLastTestAt(stamp);
        System.out.println("[rest] stored " + r.getResults().size() + " results for connection " + conn.getId());
        c.json(200, new KPIResultsUploadResponse(true, stamp));
    }

    private void downloadUpload(Call c) throws IOException {
        User u = user(c, true);
        if (u == null) return;
        KPIDownloadUploadRequest r = c.body(KPIDownloadUploadRequest.class);
        if (r.getAction() == null || byTerminal(u, r.getToken()) == null) {
            c.json(400, new KPIDownloadUploadResponse(false, "Ligação desconhecida"));
            return;
        }
        String file = "noncompressible/bin.html";
        c.json(200, new KPIDownloadUploadResponse(true, "Pedido aceite", c.base() + "/" + file, null, null,
                WebPages.content(file).length, 0L));
    }

    private void characterize(Call c, boolean v2) throws IOException {
        User u = user(c, true);
        if (u == null) return;
        long id = Long.parseLong(c.q("id")), since = Long.parseLong(c.q("since")), to = Long.parseLong(c.q("to"));
        Connection conn = s.connections.get(id);
        if (conn == null || conn.getOwner() != u) {
            c.empty(404);
            return;
        }
        double down = 0, latency = 0, jitter = 0;
        int downs = 0, latencies = 0;
        for (Result r : s.results.getOrDefault(id, List.of())) {
            if (r.getTimestamp() == null || r.getTimestamp() < since || r.getTimestamp() > to) continue;
            if (r instanceof DownloadUploadResult) {
                down += ((DownloadUploadResult) r).getAvgDownloadSpeed();
                downs++;
            } else if (r instanceof LatencyResult) {
                latency += ((LatencyResult) r).getAvgLatency();
                jitter += ((LatencyResult) r).getJitter();
                latencies++;
            }
        }
        List<CharacterizationEmun> adequate = new ArrayList<>();
        for (Map.Entry<CharacterizationEmun, long[]> t : THRESHOLDS.entrySet()) {
            long[] v = t.getValue();
            if (downs > 0 && down / downs >= v[0] && latencies > 0 && latency / latencies <= v[1]
                    && (v[2] < 0 || jitter / latencies <= v[2])) adequate.add(t.getKey());
        }
        if (!v2) {
            c.json(200, adequate);
            return;
        }
        // coverage from the signal strength (dBm) when the client sends one, -1 (not applicable) otherwise
        String signal = c.q("signalStrength");
        int coverage = -1;
        if (signal != null) {
            long dbm = Long.parseLong(signal);
            coverage = (dbm >= -85 ? CoverageType.MUITO_BOA : dbm >= -95 ? CoverageType.BOA : dbm >= -105 ? CoverageType.ACEITAVEL
                    : dbm >= -115 ? CoverageType.MA : CoverageType.INEXISTENTE).getValue();
        }
        c.json(200, new CharacterizationResponse(coverage, adequate));
    }
}
