/*
 * Shared static helpers: one maps text to a UnitMultiplicationFactor, and one builds a hex hash
 * from a list of strings.
 */
package pt.vellavia.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import pt.vellavia.model.kpi.UnitMultiplicationFactor;

public class UtilFunctions {
	
	public static UnitMultiplicationFactor getUnit(String splited){
		
		UnitMultiplicationFactor unit = null;
		
		try{
			// Matching ignores case, so "kw" looks up "KW"; names with no enum constant fall back
			// to DONT_KNOW.
			unit = UnitMultiplicationFactor.valueOf(splited.toUpperCase());
		}catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e){
			unit = UnitMultiplicationFactor.DONT_KNOW;
		}
		
		return unit;
		
	}
	
	public static String generateHashFromList(List<String> params){
		
		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");      
	        final String salt = "SALT_PLACEHOLDER";
	        
	        for(String param: params){
	        	// Bytes are fed in list order with no separator and use the platform default
	        	// charset, so the same list gives the same hash only under the same charset.
	        	md.update(param.getBytes());
	        }

			md.update(salt.getBytes());

			byte[] messageDigest = md.digest();

			// Signum 1 reads the digest as a positive number, so the hex text never starts with a
			// minus sign.
			BigInteger no = new BigInteger(1, messageDigest);

			String hashText = no.toString(16);

			// left-pad with zeros to the full 32 hex digits
			while (hashText.length() < 32) {
				hashText = "0" + hashText;
			}

			return hashText;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Returned only when MD5 is unavailable, so callers get an empty string instead of an
		// exception.
		return "";
	}

}
