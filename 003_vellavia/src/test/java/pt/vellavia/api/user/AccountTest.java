package pt.vellavia.api.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.vellavia.api.StandIn.PASSWORD;
import static pt.vellavia.api.StandIn.SERVER;

import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import pt.vellavia.api.StandIn;
import pt.vellavia.api.auth.AuthManager;
import pt.vellavia.api.auth.AuthRequest;
import pt.vellavia.api.auth.AuthResponse;
import pt.vellavia.api.gdpr.PrivacyPolicyManager;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.api.user.PasswordRecoveryResponse.PasswordRecoveryError;
import pt.vellavia.model.gdpr.DataProtectionPolicyInfo;

/** Accounts against the stand-in: AuthManager, UserManager, OtTokenManager, PrivacyPolicyManager. */
class AccountTest {

    @Test
    void registrationActivationPolicyAndLogin() throws Exception {
        String name = StandIn.uniqueName(), email = name + "@exemplo.pt";
        UserRegistrationOperationResponse created = UserManager.createAccount(SERVER, new UserRegistrationOperationRequest(name, email, PASSWORD));
        assertTrue(created.isSuccess());
        assertNotNull(created.getOpId());

        AuthResponse inactive = AuthManager.authenticate(SERVER, new AuthRequest(name, PASSWORD));
        assertFalse(inactive.isSuccess());
        assertEquals(401, inactive.getStatusCode());
        assertNull(inactive.getCookie());

        assertEquals(200, UserManager.resubmitActivationCode(SERVER, 0L, 0L, email));
        StandIn.get(StandIn.activationLink(email), null);
        assertNotEquals(200, UserManager.resubmitActivationCode(SERVER, 0L, 0L, email));

        // active, privacy policy not yet accepted: 412 still counts as success and carries the session
        AuthResponse first = AuthManager.authenticate(SERVER, new AuthRequest(name, PASSWORD));
        assertTrue(first.isSuccess());
        assertEquals(412, first.getStatusCode());
        assertTrue(first.getCookie().startsWith("JSESSIONID="));
        assertEquals(200, PrivacyPolicyManager.acceptPrivacyPolicy(SERVER, first.getCookie()));
        assertEquals(200, AuthManager.authenticate(SERVER, new AuthRequest(email, PASSWORD)).getStatusCode());

        DataProtectionPolicyInfo policy = PrivacyPolicyManager.retrieveLatestPrivacyPolicy(SERVER);
        assertNotNull(policy.getVersion());
        assertFalse(policy.getText().isEmpty());
    }

    @Test
    void registrationErrors() throws Exception {
        UserRegistrationOperationResponse weak = UserManager.createAccount(SERVER,
                new UserRegistrationOperationRequest("ab", "sem-arroba", "fraca".toCharArray()));
        assertFalse(weak.isSuccess());
        assertEquals(EnumSet.of(UserRegistrationError.USERNAME_TOO_SHORT, UserRegistrationError.PASSWORD_INVALID,
                UserRegistrationError.EMAIL_INVALID), weak.getErrors());

        String taken = StandIn.newAccount();
        UserRegistrationOperationResponse twice = UserManager.createAccount(SERVER,
                new UserRegistrationOperationRequest(taken, taken + "@exemplo.pt", PASSWORD));
        assertEquals(EnumSet.of(UserRegistrationError.USERNAME_EXISTS, UserRegistrationError.EMAIL_EXISTS), twice.getErrors());
    }

    @Test
    void profileTokenAndLogout() throws Exception {
        String name = StandIn.newAccount();
        String cookie = StandIn.login(name);
        assertEquals(name, UserManager.retrieveUser(SERVER, cookie).getUsername());

        UserProfileChangeResponse refused = UserManager.changeUserProfile(SERVER, cookie,
                new UserProfileChangeRequest(null, null, "Errada!123x".toCharArray(), "Outra!senha2".toCharArray()));
        assertFalse(refused.isSuccess());
        assertEquals(Set.of(UserRegistrationError.OLD_PASSWORD_INVALID), refused.getErrors());
        assertTrue(UserManager.changeUserProfile(SERVER, cookie, new UserProfileChangeRequest("Nome Novo", null, null, null)).isSuccess());
        assertEquals("Nome Novo", UserManager.retrieveUser(SERVER, cookie).getName());

        OtTokenResponse token = OtTokenManager.genereteOtToken(SERVER, cookie);
        assertEquals(name, token.getIssuer());
        assertNotEquals(token.getToken(), OtTokenManager.genereteOtToken(SERVER, cookie).getToken());

        AuthManager.logout(SERVER, cookie);
        assertThrows(UnauthorizedException.class, () -> UserManager.retrieveUser(SERVER, cookie));
        assertThrows(UnauthorizedException.class, () -> OtTokenManager.genereteOtToken(SERVER, cookie));
        assertThrows(UnauthorizedException.class, () -> PrivacyPolicyManager.acceptPrivacyPolicy(SERVER, cookie));
        assertFalse(UserManager.changeUserProfile(SERVER, cookie, new UserProfileChangeRequest("X", null, null, null)).isSuccess());
    }

    @Test
    void passwordRecovery() throws Exception {
        String name = StandIn.newAccount();
        PasswordRecoveryResponse sent = UserManager.recoverPassword(SERVER, PasswordRecoveryRequest.createPasswordRecoveryRequestFirstStep(name + "@exemplo.pt"));
        assertTrue(sent.isSuccess());
        assertTrue(sent.addError(PasswordRecoveryError.ERROR_SENDING_EMAIL));
        PasswordRecoveryResponse firstStep = PasswordRecoveryResponse.createPasswordRecoveryResponseFirstStep();
        firstStep.setErrors(Set.of(PasswordRecoveryError.UNKNOWN_EMAIL));
        assertEquals(Set.of(PasswordRecoveryError.UNKNOWN_EMAIL), firstStep.getErrors());
        PasswordRecoveryResponse unknown = UserManager.recoverPassword(SERVER,
                PasswordRecoveryRequest.createPasswordRecoveryRequestFirstStep("ninguem." + name + "@exemplo.pt"));
        assertFalse(unknown.isSuccess());
        assertEquals(Set.of(PasswordRecoveryError.UNKNOWN_EMAIL), unknown.getErrors());
    }
}
