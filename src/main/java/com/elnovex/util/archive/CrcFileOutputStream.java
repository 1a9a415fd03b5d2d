/*
 * Writes bytes to a file while keeping a running CRC-32 of everything written, so the checksum can
 * be read afterwards without a second pass over the data.
 */
package com.elnovex.util.archive;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class CrcFileOutputStream extends FileOutputStream {

    protected CRC32 crc = new CRC32();
    private final byte[] singleByte = new byte[1];
    
    public CrcFileOutputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public CrcFileOutputStream(File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }

    public CrcFileOutputStream(FileDescriptor fd) {
        super(fd);
    }

    public CrcFileOutputStream(String path) throws FileNotFoundException {
        super(path);
    }

    public CrcFileOutputStream(String path, boolean append) throws FileNotFoundException {
        super(path, append);
    }

    /**
     * The value covers every byte written since construction, because nothing in this class resets
     * it.
     */
    public long getCrc() {
        return crc.getValue();
    }
    
    /**
     * This override routes whole-array writes through the offset form, so those bytes are counted
     * too.
     */
    @Override
    public void write(byte[] buffer) throws IOException {
        this.write(buffer, 0, buffer.length);
    }
    
    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // The checksum is updated before the bytes reach the file.
        crc.update(buffer, offset, count);
        super.write(buffer, offset, count);
    }
    
    @Override
    public void write(int oneByte) throws IOException {
        // A reused one-byte array sends single bytes through the array path, so they enter the
        // checksum.
        singleByte[0] = (byte) oneByte;
        this.write(singleByte, 0, 1);
    }
}
