/*
 * Tests that User fields survive an encrypt and copy round trip under the key in the
 * CipherUtils.KEY_PROPERTY system property, and that another key makes the copy fail. It also
 * checks the equality that User, Connection and ISP give, and the token match that Network gives.
 */
package pt.vellavia.model.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.ISP;
import pt.vellavia.model.connection.Token;
import pt.vellavia.model.network.Network;
import pt.vellavia.utils.CipherUtils;

class UserEncryptionTest {

    /**
     * Clearing the property makes CipherUtils fall back to its default key, which it reads on
     * every call, so no test leaks its key into the next.
     */
    @AfterEach
    void restoreKey() {
        System.clearProperty(CipherUtils.KEY_PROPERTY);
    }

    /**
     * Encrypts in place, so from here on the getters return cipher text rather than the values
     * passed in.
     */
    private User encryptedUser() {
        User user = new User("ana.silva", "segredo".toCharArray(), "Ana Silva", "ana@exemplo.pt", true, 1L, 1000L, 1L,
                null, null);
        user.encrypt();
        return user;
    }

    @Test
    void decryptedCopyGivesBackPlainValues() {
        System.setProperty(CipherUtils.KEY_PROPERTY, "chave-de-teste");
        User encrypted = encryptedUser();
        assertNotEquals("ana.silva", encrypted.getUsername());
        assertNotEquals("Ana Silva", encrypted.getName());
        assertNotEquals("ana@exemplo.pt", encrypted.getEmail());

        // The copy constructor gives plain values back only while the key that encrypted them is
        // still set.
        User plain = new User(encrypted);
        assertEquals("ana.silva", plain.getUsername());
        assertEquals("Ana Silva", plain.getName());
        assertEquals("ana@exemplo.pt", plain.getEmail());
        // The expected text shows the username parts "ana" and "silva", each followed by " | ".
        assertEquals("ana | silva | ", plain.printNickNames());
    }

    @Test
    void wrongKeyDoesNotDecrypt() {
        System.setProperty(CipherUtils.KEY_PROPERTY, "chave-de-teste");
        User encrypted = encryptedUser();
        // Changing the key between encrypt and copy makes CipherUtils.decrypt throw
        // IllegalArgumentException, which reaches the caller of the copy constructor.
        System.setProperty(CipherUtils.KEY_PROPERTY, "outra-chave");
        assertThrows(IllegalArgumentException.class, () -> new User(encrypted));
    }

    @Test
    void sameRowLoadedTwiceIsEqual() {
        User first = new User("ana.silva", "segredo".toCharArray(), "Ana Silva", "ana@exemplo.pt", true, 1L, 1000L, 1L,
                null, null);
        User second = new User("ana.silva", "segredo".toCharArray(), "Ana Silva", "ana@exemplo.pt", true, 1L, 1000L, 1L,
                null, null);
        assertEquals(first, second);
    }

    @Test
    void equalConnectionsAndIspsAreFoundInHashSets() {
        Connection mine = new Connection();
        mine.setName("Casa");
        mine.setOwner(new User("ana@exemplo.pt", 1L, true));
        Connection theirs = new Connection();
        theirs.setName("Casa");
        theirs.setOwner(new User("rui@exemplo.pt", 2L, true));
        // The two connections share a name but have different owners, so the lookup succeeds only
        // if Connection equality and hash code leave the owner out.
        assertTrue(new HashSet<>(List.of(mine)).contains(theirs));

        ISP fixed = new ISP("Operador", true, EnumSet.of(ConnectionType.DSL));
        ISP mobile = new ISP("Operador", true, EnumSet.of(ConnectionType.MOBILE_4G_LTE));
        // In the same way, this lookup needs ISP equality and hash code that ignore the set of
        // connection types.
        assertTrue(new HashSet<>(List.of(fixed)).contains(mobile));
    }

    @Test
    void networkMatchesTheAddressItWasBuiltFrom() {
        Token address = new Token();
        address.setIpAddress("192.0.2.10");
        Network network = new Network("Casa", null, "100", address, null, null, null);
        assertTrue(network.compareNetworkToken(address));
    }
}
