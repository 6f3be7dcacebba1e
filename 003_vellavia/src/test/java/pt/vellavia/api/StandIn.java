package pt.vellavia.api;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EntityUtils;

import pt.vellavia.api.auth.AuthManager;
import pt.vellavia.api.auth.AuthRequest;
import pt.vellavia.api.gdpr.PrivacyPolicyManager;
import pt.vellavia.api.user.UserManager;
import pt.vellavia.api.user.UserRegistrationOperationRequest;
import pt.vellavia.utils.RESTClient;

/**
 * Test helper: the stand-in of the stubs module, running on http://localhost while the tests run
 * (the test script starts it). Each test makes its own accounts, so runs do not depend on each other.
 */
public final class StandIn {

    public static final String SERVER = "http://localhost";
    public static final char[] PASSWORD = "Teste!2024a".toCharArray();
    private static final Pattern ACTIVATION = Pattern.compile("http://\\S+/portal/ativar\\?codigo=\\w+");
    private static final AtomicInteger COUNT = new AtomicInteger();

    private StandIn() {
    }

    public static String uniqueName() {
        return "t" + Long.toString(System.currentTimeMillis(), 36) + COUNT.incrementAndGet();
    }

    public static String get(String url, Map<String, String> params) throws IOException {
        return EntityUtils.toString(RESTClient.doHttpGet(url, null, params).getEntity(), StandardCharsets.UTF_8);
    }

    /** The newest activation link mailed to the address (read from the stand-in's outbox). */
    public static String activationLink(String email) throws IOException {
        Matcher m = ACTIVATION.matcher(get(SERVER + "/stub/outbox", Map.of("to", email)));
        String link = null;
        while (m.find()) link = m.group();
        return link;
    }

    /** Registers a new account and opens its activation link; returns the user name (e-mail: name@exemplo.pt). */
    public static String newAccount() throws Exception {
        String name = uniqueName();
        assertTrue(UserManager.createAccount(SERVER, new UserRegistrationOperationRequest(name, name + "@exemplo.pt", PASSWORD)).isSuccess());
        get(activationLink(name + "@exemplo.pt"), null);
        return name;
    }

    public static String login(String name) throws Exception {
        return AuthManager.authenticate(SERVER, new AuthRequest(name, PASSWORD)).getCookie();
    }

    /** The session cookie of a new account, with the privacy policy accepted or still pending (412). */
    public static String newSession(boolean acceptPolicy) throws Exception {
        String cookie = login(newAccount());
        if (acceptPolicy) PrivacyPolicyManager.acceptPrivacyPolicy(SERVER, cookie);
        return cookie;
    }
}
