package com.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hexadecimal text.
 */
public class MD5Encrypt {

	/**
	 * @return the MD5 of the UTF-8 text, as 32 upper-case hex digits
	 */
	public static String StringToMD5(String s) {
		// Same digest as toMD5Lower, only the case differs.
		return toMD5Lower(s).toUpperCase();
	}

	/**
	 * @return the MD5 of the UTF-8 text, as 32 lower-case hex digits
	 */
	public static String toMD5Lower(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Two hex digits per byte, high half first. Masking with 0xf drops the sign
				// extension, so the byte -1 gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
