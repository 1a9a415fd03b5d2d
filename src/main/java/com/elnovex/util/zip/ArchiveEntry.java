package com.elnovex.util.zip;

/**
 * An abstraction of entry of a archive.
 */
public interface ArchiveEntry {
    /**
     * Method values used here are ArchiveWriter's METHOD_STORED (0), METHOD_DEFLATED (8) and
     * METHOD_AES (99).
     */
    public abstract int getMethod();
    public abstract long getCrc();
    
    public abstract String getName();
    
    public abstract long getSize();
    // when zip encrypt by aes, compressed size = size + 28(salt+key verify
    // value+hmac)
    public abstract long getCompressedSize();

    public abstract boolean isDirectory();

    /**
     * For reading, METHOD_AES entries need setPassword on the reader first.
     */
    public abstract boolean isEncrypted();

    public abstract void setCompressedSize(long size);

    public abstract void setComment(String comment);
    public abstract String getComment();

    public abstract void setExtra(byte[] data);
    public abstract byte[] getExtra();

    void setMethod(int method);

    void setCrc(long l);

    void setSize(long l);

    void setTime(long time);
    public abstract long getTime();
}
