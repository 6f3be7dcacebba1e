package pt.vellavia.model.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pt.vellavia.utils.CipherUtils;

class UserEncryptionTest {

    @AfterEach
    void restoreKey() {
        System.clearProperty(CipherUtils.KEY_PROPERTY);
    }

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

        User plain = new User(encrypted);
        assertEquals("ana.silva", plain.getUsername());
        assertEquals("Ana Silva", plain.getName());
        assertEquals("ana@exemplo.pt", plain.getEmail());
        assertEquals("ana | silva | ", plain.printNickNames());
    }

    @Test
    void wrongKeyDoesNotDecrypt() {
        System.setProperty(CipherUtils.KEY_PROPERTY, "chave-de-teste");
        User encrypted = encryptedUser();
        System.setProperty(CipherUtils.KEY_PROPERTY, "outra-chave");
        assertThrows(IllegalArgumentException.class, () -> new User(encrypted));
    }
}
