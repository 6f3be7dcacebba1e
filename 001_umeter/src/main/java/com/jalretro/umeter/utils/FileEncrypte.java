/*
 * Encrypts bytes into a file and decrypts a file back into UTF-8 text with AES. One key and one
 * Cipher are built in the constructor and re-initialised in the mode each call needs.
 */
package com.jalretro.umeter.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class FileEncrypte {
	
	private SecretKey secretKey;
	private Cipher cipher;
	
	 public FileEncrypte(String key) throws NoSuchPaddingException, NoSuchAlgorithmException {
		
		// The key string's bytes, in the platform default charset, become the AES key; init throws
		// InvalidKeyException unless there are 16, 24 or 32 of them.
		secretKey = new SecretKeySpec(key.getBytes(), "AES");
		cipher = Cipher.getInstance("AES");
		
	}
	
	public void encrypt(byte[] content, Path file) throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IOException {
		
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] outputBytes = cipher.doFinal(content);
		
		Files.write(file, outputBytes);
		
	}
	
	public String decrypt(Path file) throws InvalidKeyException, IOException, BadPaddingException, IllegalBlockSizeException {
		
		// Because encrypt and decrypt share one Cipher, a single instance must not be used from
		// two threads at once.
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		byte[] outputBytes = cipher.doFinal(Files.readAllBytes(file));
		
		return new String(outputBytes, StandardCharsets.UTF_8);
		
	}

}
