package com.elnovex.util.archive;

import com.elnovex.util.cipher.AesHmac;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reads one STORED AES entry laid out as a 16-byte salt, a 2-byte password verifier, the encrypted
 * data, then a 10-byte authentication code.
 */
public class AesEntryInputStream extends EntryInputStream implements ZipConstants {

    private static final int AUTH_CODE_LENGTH = 10;
    private final byte[] expectedMac = new byte[AUTH_CODE_LENGTH];
    private final AesHmac hmac = new AesHmac();
    private final int initialPos;

    /**
     * Construct an AES input stream, setting up the decryption mechanisms.
     * @param raf the file to read from.
     * @param pos initial offset.
     * @param password the password for decryption.
     * @param entry the entry to read.
     */
    public AesEntryInputStream(RandomAccessFile raf, int pos, String password,
            ZipEntry entry) throws IOException {

        super(raf, pos);

        if (password == null || password.isEmpty()) {
            throw new IllegalArgumentException("password is empty");
        }

        byte[] extra = entry.getExtra();
        if (extra == null) {
            throw new IOException("extran = null");
        }
        
        // the actual compression method in the extra field must be STORED
        if (extra[9] != 0 || extra[10] != 0) {
            throw new IOException("entry is not STORED AES method");
        }

        // the salt
        byte[] salt = new byte[16];
        // the password verifier
        byte[] passwordVerifier = new byte[2];
        
        synchronized (raf) {
            // read the salt and the password verifier
            raf.seek(pos);
            raf.read(salt);
            raf.read(passwordVerifier);
        }

        // extract the key, MAC key and password verification block:
        byte[] result = new byte[AesEntryOutputStream.KEY_MATERIAL_LENGTH];
        // The 66 derived bytes are the AES key (0-31), the MAC key (32-63) and the password
        // verifier (64-65).
        AesHmac.deriveKey(password, salt, result);

        // verify password:
        if ((passwordVerifier[0] != result[AesEntryOutputStream.KEY_MATERIAL_LENGTH - 2])
                || (passwordVerifier[1] != result[AesEntryOutputStream.KEY_MATERIAL_LENGTH - 1])) {
            throw new IOException("password is error");
        }

        byte[] aesKey = new byte[AesEntryOutputStream.AES_KEY_LENGTH];
        byte[] macKey = new byte[AesEntryOutputStream.AES_KEY_LENGTH];

        System.arraycopy(result, 0, aesKey, 0, AesEntryOutputStream.AES_KEY_LENGTH);
        System.arraycopy(result, AesEntryOutputStream.AES_KEY_LENGTH, macKey,
                0, AesEntryOutputStream.AES_KEY_LENGTH);
        hmac.init(aesKey, macKey);

        // encrypted data starts after the 16-byte salt and 2-byte password verifier,
        // the authentication code follows the encrypted data

        this.raf = raf;
        // Skip the 18 header bytes: a 16-byte salt and a 2-byte verifier.
        this.position = pos + 18;
        this.initialPos = position;

        // The 10-byte authentication code sits right after the encrypted data, so it is read once
        // here, before any data.
        this.end = (int)(position + entry.getSize());
        synchronized (this.raf){
            this.raf.seek(this.end);
            raf.read(expectedMac);
        }
    }

    @Override
    protected void processData(byte[] buffer, int off, int len) throws IOException {
        if (off < 0) {
            throw new IOException("aes decrypt offset < 0");
        }
        // len is clipped to the space left in the buffer, and a zero or negative result is
        // rejected.
        if (off + len > buffer.length) {
            len = buffer.length - off;
        }
        if (len <= 0) {
            throw new IOException("aes decrypt length < 0");
        }
        // position only moves after processData returns, so the whole entry must be decrypted by
        // one read call; a second read throws.
        if (initialPos != position) {
            throw new IOException("only support read once");
        }
        hmac.decrypt(buffer, off, len);
        
    }

    @Override
    protected boolean verifyChecksum() {
        // The stored code is 10 bytes, so it is compared with a 10-byte copy of the final HMAC.
        byte[] result = new byte[AesEntryOutputStream.MAC_LENGTH];
        hmac.hmacFinalCopy(result);
        return Arrays.equals(expectedMac, result);
    }
}
