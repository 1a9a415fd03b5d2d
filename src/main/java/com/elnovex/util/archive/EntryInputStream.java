/*
 * Base for streams that read one entry's byte range from position up to end in a shared
 * RandomAccessFile, passing each chunk to processData and calling verifyChecksum once the last
 * byte has been read. Subclasses set end and supply the transformation and the check. Reads lock
 * the file object, so streams sharing it don't move each other's file pointer.
 */
package com.elnovex.util.archive;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public abstract class EntryInputStream extends InputStream {
    protected int end;
    protected int position;
    protected RandomAccessFile raf;

    public EntryInputStream(RandomAccessFile raf, int pos) {
        this.position = pos;
        this.raf = raf;
    }
    
    @Override
    public int available() throws IOException {
        return end - position;
    }

    @Override
    public int read() throws IOException {
        throw new IOException("not support read()");
    }
    
    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (offset > buffer.length || offset < 0) {
            throw new ArrayIndexOutOfBoundsException("Offset out of bounds: " + offset);
        }
        if (length < 0 || length > buffer.length - offset) {
            throw new ArrayIndexOutOfBoundsException("Length out of bounds: " + length);
        }

        int nRead = 0;
        synchronized (raf) {
            // A non-empty request at or past end returns -1; a zero-length request falls through
            // and returns 0.
            if (length > 0 && position >= end) {
                return -1;
            }
            raf.seek(position);
            int readLen = length;
            // The read is clamped to what remains, e.g. position 90, end 100 and length 50 reads
            // 10 bytes.
            if (length > end - position) {
                readLen = end - position;
            }
            nRead = raf.read(buffer, offset, readLen);
            if (nRead > 0) {
                processData(buffer, offset, nRead);
                position += nRead;
            }
        }
        
        // The check runs outside the lock, and only on the read that reaches end exactly; on a
        // failed check this read throws instead of returning its count.
        if (nRead > 0 && position == end) {
            if (!verifyChecksum()) {
                throw new IOException("check entry error");
            }
        }

        return nRead;
    }
    
    protected abstract boolean verifyChecksum();

    protected abstract void processData(byte[] buffer, int off, int len) throws IOException;

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("doesn't support reset");
    }

    @Override
    public long skip(long n) throws IOException {
        throw new IOException("doesn't support skip");
    }
}
