package pt.vellavia.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible AES encryption of the user fields kept at rest, as Base64 text. The cipher is
 * deterministic (ECB), so the same text always gives the same cipher text and an encrypted
 * username can still serve as a key to look a user up. The key is the first 16 bytes of the
 * SHA-256 of the system property vellavia.cipher.key, read on every call. Null passes through.
 */
public final class CipherUtils {

	public static final String KEY_PROPERTY = "vellavia.cipher.key";
	private static final String DEFAULT_KEY = "vellavia-user-data";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private CipherUtils() {
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest(System.getProperty(KEY_PROPERTY, DEFAULT_KEY).getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
		return cipher;
	}

	public static String encrypt(String plain) {
		if (plain == null) return null;
		try {
			return Base64.getEncoder().encodeToString(
					cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Could not encrypt", e);
		}
	}

	/**
	 * Throws IllegalArgumentException when the text is not cipher text made with the current key.
	 */
	public static String decrypt(String encrypted) {
		if (encrypted == null) return null;
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted)),
					StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Could not decrypt", e);
		}
	}

	public static List<String> decrypt(List<String> encrypted) {
		if (encrypted == null) return null;
		List<String> plain = new ArrayList<>();
		encrypted.forEach(e -> plain.add(decrypt(e)));
		return plain;
	}

}
