package com.elnovex.util.zip;

import java.io.File;
import java.io.IOException;

/**
 * Archive writer interface
 */
public interface ArchiveWriter {
    /**
     * Stored zip archive method
     */
    public static final int METHOD_STORED = 0;
    
    /**
     * Deflated zip archive method
     */
    public static final int METHOD_DEFLATED = 8;
    
    /**
     * aes zip archive method
     */
    public static final int METHOD_AES = 99;
    
    /**
     * Sets the default compression level for subsequent DEFLATED entries that 
     * do not specify a compression level.
     * 
     */
    public void setLevel(int level);

    /**
     * Sets current compression method
     * @param method
     */
    public void setMethod(int method);

    /**
     * Sets the comment for this ZIP archive.
     * 
     * @param comment the comment string
     */
    public void setComment(String comment);

    /**
     * Set a new {@link ArchiveEntry} to write at next.
     * 
     * @param entry the new entry
     * @throws IOException if an I/O error occurred
     */
    public void putNextEntry(ArchiveEntry entry) throws IOException;

    /**
     * Closes the current entry. 
     * 
     * @throws IOException 
     */
    public void closeEntry() throws IOException;

    /**
     * Writes an array of bytes to current entry. 
     * 
     * @param b an array of bytes
     * @throws IOException
     */
    public void write(byte b[]) throws IOException;
    
    /**
     * <p>Writes byte array to archive entry</p>.
     * @param entry
     * @param content
     */
    public void write(String entry, byte[] content) throws IOException;
    
    /**
     * <p>Writes byte array to archive entry</p>.
     * @param entry
     * @param content
     * @param offset
     * @param length
     */
    public void write(String entry, byte[] content, int offset, int length) throws IOException;
    
    /**
     * <p>Writes file content to archive entry</p>.
     * @param entryName
     * @param content a File object that has file content
     */
    public void write(String entryName, File content);

    /**
     * copy one entry to other archive use raw data
     * @param src
     * @param entry
     * @return true if copy success else false
     * @throws IOException
     */
    public boolean move(ArchiveReader src, ArchiveEntry entry, byte b[]) throws IOException;
    
    /**
     * copy one entry to other archive use raw data, compress src use DEFLATED if needed
     * @param src
     * @param entry
     * @return true if copy success else false
     * @throws IOException
     */
    public boolean write(ArchiveReader src, ArchiveEntry entry, byte[] buf) throws IOException;
    
    /**
     * Writes len bytes of b, starting at off, to the current entry.
     */
    public void write(byte b[], int off, int len) throws IOException;

    /**
     * Writes archive total information to destination and closes them.
     * 
     * @throws IOException
     */
    public void close() throws IOException;

    /**
     * Needed before METHOD_AES entries: AesEntryOutputStream.prepareEntry rejects a null password.
     */
    void setPassword(String password);
}
