package pt.vellavia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class Utf8ResourceBundleTest {

    @Test
    void keepsAccentedTextAndHoldsEveryKeyTheManagersRead() {
        ResourceBundle auth = Utf8ResourceBundle.getBundle("pt.vellavia.api.auth.auth");
        assertEquals("Não", auth.getString("auth.failed").substring(0, 3));

        String[][] keys = {
                {"pt.vellavia.api.auth.auth", "auth.failed", "logout.failed"},
                {"pt.vellavia.api.kpi.kpi", "upload.failed", "downup.success", "downup.failed"},
                {"pt.vellavia.api.connection.connection", "conn_exists.failed", "conn_registration.failed"},
                {"pt.vellavia.api.user.user", "pw_recovery.failed", "account_creation.failed", "profile.failed",
                        "profile_change.failed"}};
        for (String[] bundle : keys) {
            ResourceBundle res = Utf8ResourceBundle.getBundle(bundle[0]);
            for (int i = 1; i < bundle.length; i++) {
                assertFalse(res.getString(bundle[i]).isEmpty(), bundle[i]);
            }
        }
    }
}
