package com.common.utils;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks).
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		// java.util.Base64 needs Android API level 26 or later.
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * Decodes, ignoring line breaks and missing padding.
	 */
	public static byte[] decode(byte[] data) {
		// The MIME decoder also skips any other character outside the alphabet.
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
