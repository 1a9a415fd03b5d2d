/*
 * Encrypts an entry's bytes with keys derived from a password and a random salt, and frames them
 * as a salt-and-verifier header, then the ciphertext, then a shortened MAC trailer. Callers set
 * the password and then call prepareEntry, which derives the keys, starts the cipher and marks the
 * entry with the encryption flag and an AES extra field. After that, writeHeader, the array writes
 * and writeTrailer must follow in that order, because they share one cipher state and salt. A
 * 16-byte salt, a 2-byte verifier and a 10-byte MAC make each entry 28 bytes longer.
 */
package com.elnovex.util.archive;

import com.elnovex.util.cipher.AesHmac;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Implementation that encrypts data written to the stream.
 */
public class AesEntryOutputStream extends EntryOutputStream implements ZipConstants {

    /**
     * The MAC is computed into 20 bytes, but only the first MAC_LENGTH of them are written.
     */
    static final int MAC_BUFFER_LENGTH = 20;
    private static final int AE_ID_FIRST = 0x41;
    private static final int AE_ID_SECOND = 0x45;
    static final int MAC_LENGTH = 10;
    // two 32-byte keys plus the 2-byte password verifier
    static final int KEY_MATERIAL_LENGTH = 2 * 32 + 2;
    static final int AES_KEY_BITS = 256;
    /**
     * 256 / 8 gives 32 bytes each for the AES key and for the MAC key.
     */
    static final int AES_KEY_LENGTH = AES_KEY_BITS / 8;

    // 153
    private static final int AE_EXTRA_HEADER_ID = 0x99;
    // 7: 2:short version + 2: vendor + 1: strength + 2:short method = 7
    private static final int AE_EXTRA_DATA_SIZE = 7;

    // one Random instance for generating salt:
    private static final Random random = new SecureRandom();

    private String password;
    /**
     * prepareEntry refills this with fresh random bytes on every call, so each entry gets its own
     * keys.
     */
    private final byte[] salt = new byte[16];
    private final byte[] passwordVerifier = new byte[2];

    private final byte[] macBuffer = new byte[MAC_BUFFER_LENGTH];
    private final AesHmac aesHmac = new AesHmac();
    private final byte[] aesKey = new byte[AES_KEY_LENGTH];
    private final byte[] macKey = new byte[AES_KEY_LENGTH];

    public AesEntryOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        this.write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (offset > buffer.length || offset < 0) {
            throw new ArrayIndexOutOfBoundsException("Offset out of bounds: " + offset);
        }
        if (length < 0 || length > buffer.length - offset) {
            throw new ArrayIndexOutOfBoundsException("Length out of bounds: " + length);
        }

        aesHmac.encrypt(buffer, offset, length);

        out.write(buffer, offset, length);
    }

    @Override
    public void write(int oneByte) throws IOException {
        // Single-byte writes are rejected, so callers must use the array forms.
        throw new IOException("it doesn't support");
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void prepareEntry(Object obj) throws IOException {
        if (password == null) {
            throw new IllegalArgumentException(password == null ? "password == null"
                    : "salt == null");
        }

        random.nextBytes(salt);

        byte[] keyBytes = new byte[KEY_MATERIAL_LENGTH];
        AesHmac.deriveKey(password, salt, keyBytes);
        System.arraycopy(keyBytes, 0, aesKey, 0, AES_KEY_LENGTH);
        System.arraycopy(keyBytes, AES_KEY_LENGTH, macKey, 0, AES_KEY_LENGTH);
        // The key material holds the cipher key in bytes 0-31, the MAC key in bytes 32-63 and the
        // verifier in bytes 64-65; AesEntryInputStream compares those last two bytes to reject a
        // wrong password.
        System.arraycopy(keyBytes, AES_KEY_LENGTH * 2, passwordVerifier, 0,
               2);

        aesHmac.init(aesKey, macKey);

        ZipEntry ze = (ZipEntry) obj;
        // The CRC is set to 0, so no CRC of the plain text is exposed.
        ze.setCrc(0);
        // set the encrypt flag
        ze.setGeneralPurposeFlag(ze.getGeneralPurposeFlag() | 1);

        // These eleven bytes are the 4-byte header plus the 7 data bytes; indexes 9 and 10 hold
        // the inner method, which AesEntryInputStream requires to be zero.
        byte[] extra = {
                // header id: 0x9901
                1, (byte) AE_EXTRA_HEADER_ID,
                // data size: 0x0007
                AE_EXTRA_DATA_SIZE, 0,
                // integer version: 0x0002
                2, 0,
                // 'A', 'E' characters
                AE_ID_FIRST, AE_ID_SECOND,
                // encryption strength (aes mode): AES 256
                3,
                // actual compression method: STORED, LSB first
                0, 0};

        ze.setExtra(extra);
    }

    @Override
    public void writeHeader() throws IOException {
        // These 18 bytes come before the ciphertext, which is why the reader starts the data at
        // pos + 18.
        out.write(salt);
        out.write(passwordVerifier);
    }

    @Override
    public int writeTrailer() throws IOException {
        // write the first bytes of the mac:
        aesHmac.hmacFinalCopy(macBuffer);
        // The reader reads exactly these 10 bytes after the data and compares them with its own
        // 10-byte MAC.
        out.write(macBuffer, 0, MAC_LENGTH);
        return 0;
    }

    @Override
    String getPassword() {
        return password;
    }
}
