package com.elnovex.util.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Archive reader interface
 */
public interface ArchiveReader {
    
    /**
     * Mode for openZipRecovery: entries are found by scanning local headers instead of the central
     * directory.
     */
    public static final int RECOVERY_MODE = 1;
    /**
     * Closes the archive. Releases all resources associated with this archive.
     * @throws IOException
     */
    public void close() throws IOException;

    /**
     * <p>Loads archive entry information to memory and returns an array of 
     * read data.</p>
     */
    public byte[] read(String entry) throws IOException;

    /**
     * Returns all entries in this archive
     * @return an enumeration of entries
     */
    public Enumeration<? extends ArchiveEntry> entries();

    /**
     * Gets the file entry which has specified name.
     * @param name specified entry name
     * @return the file entry which has specified name;
     *         <code>null</code> if the entry is not found.
     */
    public ArchiveEntry getEntry(String name);

    /**
     * Creates and return input stream to read entry content.
     */
    public InputStream getInputStream(ArchiveEntry entry) throws IOException;

    /**
     * Returns the archive's file name
     * @return the archive's file name
     */
    public String getName();

    /**
     * Number of distinct entry names; a repeated name counts once.
     */
    public int size();

    /**
     * True if any non-directory entry uses METHOD_AES; such entries need setPassword before
     * getInputStream.
     */
    boolean isEncrypt();
    /**
     * AesEntryInputStream rejects a null or empty password with IllegalArgumentException.
     */
    void setPassword(String password);
}
