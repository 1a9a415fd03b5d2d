/*
 * Wraps one context handle from AesHmacLibrary, obtained in the constructor, and forwards each AES
 * and HMAC-SHA1 call to the library through private static helpers that pass that handle first. A
 * caller keys both with init, or only the MAC with initHmac. It then encrypts or decrypts ranges
 * of buf, which take no separate output array, and feeds data to updateHmac before reading the tag
 * with hmacFinal. Because all calls share the one context, key and MAC state belong to the
 * instance. deriveKey is static and uses no context.
 */
package com.elnovex.util.cipher;

/**
 * Java front end for an AES and HMAC-SHA1 context of the "AesHmac" library (AesHmacLibrary).
 * Every call passes the int handle from newInstance to the library.
 */
public class AesHmac {
	/**
	 * Set once in the constructor and handed back to the library only in finalize.
	 */
	private final int nativeContext;

	public AesHmac() {
		nativeContext = newInstance();
	}

	/**
	 * Releases the library context once the instance is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		finalizer(nativeContext);
		super.finalize();
	}

	/**
	 * The AES key goes in before the HMAC key, and both land in the same context.
	 */
	public void init(byte[] aesKey, byte[] macKey) {
		aesInit(nativeContext, aesKey);
		hmacSha1Init(nativeContext, macKey);
	}

	private void initAes(byte[] key) {
		aesInit(nativeContext, key);
	}

	public void encrypt(byte[] buf, int offset, int len) {
		aesEncrypt(nativeContext, buf, offset, len);
	}

	public void decrypt(byte[] buf, int offset, int len) {
		aesDecrypt(nativeContext, buf, offset, len);
	}

	/**
	 * The int result and the bytes written into mac both come straight from the library.
	 */
	public int hmacFinal(byte[] mac) {
		return hmacSha1doFinal(nativeContext, mac);
	}

	public void initHmac(byte[] macKey) {
		hmacSha1Init(nativeContext, macKey);
	}

	public int updateHmac(byte[] buf, int offset, int len) {
		return hmacSha1Update(nativeContext, buf, offset, len);
	}

	public int getMacSize() {
		return hmacSha1GetMacSize(nativeContext);
	}
	
	public int hmacFinalCopy(byte[] mac) {
		return hmacSha1doFinal(nativeContext, mac);
	}

	private static int newInstance() {
		return AesHmacLibrary.newInstance();
	}

	private static void finalizer(int nativeContext) {
		AesHmacLibrary.finalizer(nativeContext);
	}

	private static void aesInit(int nativeContext, byte[] key) {
		AesHmacLibrary.aesInit(nativeContext, key);
	}

	private static void aesEncrypt(int nativeContext, byte[] buf,
			int offset, int len) {
		AesHmacLibrary.aesEncrypt(nativeContext, buf, offset, len);
	}

	private static void aesDecrypt(int nativeContext, byte[] buf,
			int offset, int len) {
		AesHmacLibrary.aesDecrypt(nativeContext, buf, offset, len);
	}

	private static native void aesDecrypt2(int nativeContext, byte[] in,
			int inOffset, byte[] out, int outOffset, int len);

	private static native void aesEncrypt2(int nativeContext, byte[] in,
			int inOffset, byte[] out, int outOffset, int len);

	private static void hmacSha1Init(int nativeContext, byte[] macKey) {
		AesHmacLibrary.hmacSha1Init(nativeContext, macKey);
	}

	private static int hmacSha1Update(int nativeContext, byte[] buf,
			int offset, int len) {
		return AesHmacLibrary.hmacSha1Update(nativeContext, buf, offset, len);
	}

	private static int hmacSha1doFinal(int nativeContext, byte[] mac) {
		return AesHmacLibrary.hmacSha1doFinal(nativeContext, mac);
	}

	private static int hmacSha1GetMacSize(int nativeContext) {
		return AesHmacLibrary.hmacSha1GetMacSize(nativeContext);
	}

	private static void pbkdf2(byte[] passwd, byte[] salt, byte[] aesKey) {
		AesHmacLibrary.pbkdf2(passwd, salt, aesKey);
	}

	/**
	 * String.getBytes() uses the platform default charset, so the bytes of a non-ASCII password
	 * depend on that setting. aesKey is passed as the output buffer, and the caller chooses its
	 * length.
	 */
	public static void deriveKey(String password, byte[] salt, byte[] aesKey) {
		byte[] passwd = password.getBytes();
		pbkdf2(passwd, salt, aesKey);
	}
}
