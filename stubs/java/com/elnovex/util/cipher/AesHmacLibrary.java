// A stand-in for the native library "AesHmac" (not in the tree): AES and HMAC-SHA1 for AES zip entries.
package com.elnovex.util.cipher;

import java.security.GeneralSecurityException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native "AesHmac" library behind AesHmac (libAesHmac.so, not in the tree): the
 * WinZip AES entry cipher in Java. A context, addressed by an int handle, holds an AES-256 key
 * used in CTR mode (16-byte little-endian counter starting at 1) and an HMAC-SHA1 over the
 * encrypted bytes: encrypt adds its output to the MAC, decrypt its input. Keys come from
 * PBKDF2-HMAC-SHA1 with 1000 rounds.
 */
public final class AesHmacLibrary {
    private static final HashMap<Integer, Context> CONTEXTS = new HashMap<Integer, Context>();
    private static int nextHandle = 1;

    private static final class Context {
        Cipher aes;
        final byte[] counter = new byte[16];
        final byte[] keyStream = new byte[16];
        int used = 16;
        Mac mac;
    }

    private AesHmacLibrary() {
    }

    static synchronized int newInstance() {
        int handle = nextHandle++;
        CONTEXTS.put(handle, new Context());
        return handle;
    }

    static synchronized void finalizer(int handle) {
        CONTEXTS.remove(handle);
    }

    private static synchronized Context get(int handle) {
        return CONTEXTS.get(handle);
    }

    static void aesInit(int handle, byte[] key) {
        Context c = get(handle);
        try {
            c.aes = Cipher.getInstance("AES/ECB/NoPadding");
            c.aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        java.util.Arrays.fill(c.counter, (byte) 0);
        c.used = 16;
    }

    static void aesEncrypt(int handle, byte[] buf, int offset, int len) {
        Context c = get(handle);
        crypt(c, buf, offset, len);
        c.mac.update(buf, offset, len);
    }

    static void aesDecrypt(int handle, byte[] buf, int offset, int len) {
        Context c = get(handle);
        c.mac.update(buf, offset, len);
        crypt(c, buf, offset, len);
    }

    private static void crypt(Context c, byte[] buf, int offset, int len) {
        try {
            for (int i = offset; i < offset + len; i++) {
                if (c.used == 16) {
                    for (int k = 0; k < 16 && ++c.counter[k] == 0; k++) {
                        // carry into the next byte
                    }
                    c.aes.doFinal(c.counter, 0, 16, c.keyStream, 0);
                    c.used = 0;
                }
                buf[i] ^= c.keyStream[c.used++];
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static void hmacSha1Init(int handle, byte[] macKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(macKey, "HmacSHA1"));
            get(handle).mac = mac;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static int hmacSha1Update(int handle, byte[] buf, int offset, int len) {
        get(handle).mac.update(buf, offset, len);
        return len;
    }

    /**
     * Writes as much of the MAC as mac holds and starts a new MAC.
     */
    static int hmacSha1doFinal(int handle, byte[] mac) {
        byte[] full = get(handle).mac.doFinal();
        int n = Math.min(full.length, mac.length);
        System.arraycopy(full, 0, mac, 0, n);
        return n;
    }

    static int hmacSha1GetMacSize(int handle) {
        return get(handle).mac.getMacLength();
    }

    /**
     * Fills out with PBKDF2-HMAC-SHA1 key material of the password and salt.
     */
    static void pbkdf2(byte[] password, byte[] salt, byte[] out) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, "HmacSHA1"));
            int hLen = mac.getMacLength();
            for (int block = 1, pos = 0; pos < out.length; block++, pos += hLen) {
                mac.update(salt);
                mac.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16),
                        (byte) (block >>> 8), (byte) block });
                byte[] u = mac.doFinal();
                byte[] t = u.clone();
                for (int r = 1; r < 1000; r++) {
                    u = mac.doFinal(u);
                    for (int k = 0; k < t.length; k++) {
                        t[k] ^= u[k];
                    }
                }
                System.arraycopy(t, 0, out, pos, Math.min(hLen, out.length - pos));
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
