package com.elnovex.util.archive;

import android.util.Log;

import com.elnovex.util.zip.ArchiveEntry;
import com.elnovex.util.zip.ArchiveReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Pure Java ZipEntry Archive Reader
 * 
 */
public class ZipFileReaderImpl implements ZipConstants, ArchiveReader {
    
    static final int DEFLATE_ID = 8;
    static final int FLAG_UTF8 = 0x800;
    static final int RECOVERY_MODE_VALUE = 1;
    static final int MAX_UNSIGNED_SHORT = 0xFFFF;
    static final int MAX_OPEN_ENTRIES = 100;
    static final int MIN_BUFFER_SIZE = 1024;
    static final int BUFFERED_STREAM_SIZE = 4096;
    
    /**
     * Setting recovery mode, archive reader will read all entries sequential 
     * once a time.
     */
    public static final int RECOVERY_MODE_PUBLIC = 1;
    
    protected ZipEntry cachedEntry;
    String password;

    /**
     * Method of the first non-directory entry, or -1 until one is seen.
     */
    private int firstEntryMethod = -1;
    private RandomAccessFile raf;
    /**
     * Becomes true once any non-directory entry uses METHOD_AES and stays true.
     */
    private boolean encrypted = false;

    private final ZipEntry.HeaderReader headerParser = new ZipEntry.HeaderReader();
    /**
     * Keeps directory order for entries(). A repeated name replaces the earlier entry but keeps
     * its first position.
     */
    private final LinkedHashMap<String, ArchiveEntry> entriesByName = new LinkedHashMap<String, ArchiveEntry>();
    private final String fileName;

    /**
     * Constructs a new <code>ZipFile</code> instance that can be used to read 
     * the entries of the given zip file.
     * @param file
     * @throws IOException
     */
    public ZipFileReaderImpl(File file) throws IOException {
        this.fileName = file.getPath();
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkRead(fileName);
        }

        raf = new RandomAccessFile(fileName, "r");
        readCentralDirectory();
    }

    public ZipFileReaderImpl(File file, int mode) throws IOException {
        // Only RECOVERY_MODE (1) is accepted. That mode scans local headers from the start of the
        // file instead of reading the central directory.
        if (mode != RECOVERY_MODE) {
            throw new IOException(
                    "method != RECOVERY");
        }

        this.fileName = file.getPath();
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkRead(fileName);
        }
        raf = new RandomAccessFile(fileName, "r");
        readLocalHeaders();
    }

    /**
     * Constructs a new <code>ZipFile</code> instance that can be used to read 
     * the entries of the given zip file.
     * @param fileName
     * @throws IOException
     */
    public ZipFileReaderImpl(String fileName) throws IOException {
        this(new File(fileName));
    }

    @Override
    public void close() throws IOException {
        // Lock and close the same object while raf is cleared; later calls see null and ensureOpen
        // throws.
        RandomAccessFile localRaf = raf;
        if (localRaf != null) { // Only close initialized instances
            synchronized (localRaf) {
                raf = null;
                localRaf.close();
            }
        }
    }


    /**
     * read archive entry to memory
     * @param entry
     * @return data of archive entry
     */
    public byte[] read(String entry) throws IOException {
        byte[] ret = null;

        ZipEntry ze = (ZipEntry)getEntry(entry);
        if (ze == null) {
            Log.e("ZIP", "entry not found. file:" + fileName + " entry:" + entry);
        } else {
            // An entry of size 0 is logged and gives null, not an empty array.
            int len = (int)ze.getSize();
            if (len <= 0) {
                Log.e("ZIP", "entry not found. file:" + fileName + " entry:" + entry + " size:" + len);
            } else {
                ret = new byte[len];
                InputStream is = getInputStream(ze);
                // The whole entry must arrive in one read call; AesEntryInputStream also decrypts
                // only on the first read.
                if (is.read(ret) != len) {
                    throw new IOException("read size != entry size");
                }
            }
        }

        return ret;
    }

    @Override
    public Enumeration<? extends ArchiveEntry> entries() {
        ensureOpen();
        final Iterator<ArchiveEntry> iterator = entriesByName.values().iterator();

        return new Enumeration<ArchiveEntry>() {
            public boolean hasMoreElements() {
                ensureOpen();
                return iterator.hasNext();
            }

            public ArchiveEntry nextElement() {
                return nextEntry();
            }

            public ArchiveEntry nextEntry() {
                ensureOpen();
                return iterator.next();
            }
        };
    }

    @Override
    public ArchiveEntry getEntry(String entryName) {
        ensureOpen();
        if (entryName == null) {
            throw new NullPointerException();
        }

        /*
         * The exact name is tried first; if that fails, the name is tried
         * again with a '/' added to its end to find a directory entry.
         */

        ArchiveEntry result = null;

        result = entriesByName.get(entryName);
        if (result == null) {
            result = entriesByName.get(entryName + "/");
        }

        return result;
    }

    @Override
    public InputStream getInputStream(ArchiveEntry entry) throws IOException {
        // The entry is looked up again by name, so only the argument's name matters; a name not in
        // this archive gives null.
        ArchiveEntry entry2 = getEntry(entry.getName());
        InputStream result = null;
        if (entry2 == null) {
            return null;
        }

        RandomAccessFile localRaf = raf;
        synchronized (localRaf) {
            ZipEntry zipEntry = (ZipEntry) entry2;
            // We don't know the entry data's start position. All we have is the
            // position of the entry's local header. At position 28 we find the
            // length of the extra data. By summing the fixed size of the local
            // header (30 bytes), the length of the name and the length of the
            // extra data, we get the 0-relative position of the entry's data.
            RafInputStream rafInput = new RafInputStream(localRaf,
                    zipEntry.localHeaderOffset + 28);
            result = rafInput;
            // Only the extra length is read from the local header; the name length comes from the
            // cached entry. Example: header at 100, name 8, extra 11 puts the data at 100 + 30 + 8
            // + 11 = 149.
            int extraLength = headerParser.readUnsignedShort(result);
            rafInput.skip(zipEntry.nameLength + extraLength);
            // end stops the inflater from reading past the compressed data.
            rafInput.end = rafInput.pos + zipEntry.compressedSize;

            if (zipEntry.method == DEFLATE_ID) {
                // the size of the inflater's buffer is at least 1024 and at most
                // the entry size or 0xFFFF.
                int buffSize = Math.max(MIN_BUFFER_SIZE, (int)Math.min(entry2.getSize(), MAX_UNSIGNED_SHORT));
                // Inflater(true) expects raw deflate data with no zlib header, which is how zip
                // entries store it.
                result = new InflaterEntryInputStream(rafInput,
                        new Inflater(true) /* no wrap */, buffSize, entry2);
            } else if (zipEntry.method == ZipArchiveWriter.METHOD_AES) {
                // The AES stream keeps its own position; rafInput is only used to find where the
                // data starts.
                result = new AesEntryInputStream(localRaf,
                        (int)rafInput.pos, password, zipEntry);
            }
        }

        return result;
    }

    @Override
    public String getName() {
        return fileName;
    }

    @Override
    public int size() {
        ensureOpen();
        return entriesByName.size();
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean isEncrypt() {
        return encrypted;
    }

    RandomAccessFile getRandomAccessFile() {
        return raf;
    }

    private void readCentralDirectory() throws IOException {
        // Scan back, looking for the End Of Central Directory field. If the zip
        // file doesn't
        // have an overall comment (unrelated to any per-entry comments), we'll
        // hit the EOCD
        // on the first try.
        // No need to synchronize raf here -- we only do this when we first open
        // the zip file.

        long scanOffset = raf.length() - 64;
        // Files shorter than 64 bytes are rejected, even though an empty zip is only 22 bytes.
        if (scanOffset < 0) {
            throw new IOException(
                    "too short to be Zip("+ raf.length() + "): "+ fileName);
        }

        byte[] buffer = new byte[64];

        raf.seek(scanOffset);
        raf.read(buffer);
        int i = 0;
        // i stops at 60, so i + 3 stays inside the 64-byte buffer.
        for (i = 0; i < 61; i++) {
            // 80, 75, 5, 6 are 'P', 'K', 5, 6: the end of central directory signature 0x06054b50.
            if (buffer[i] == 80 && buffer[i + 1] == 75 && buffer[i + 2] == 5
                    && buffer[i + 3] == 6) {
                // Leave the file pointer just after the 4-byte signature.
                raf.seek(i + scanOffset + 4);
                break;
            }
        }

        if (i >= 61) {
            // The second pass reaches back far enough to cover a comment of up to 65535 bytes.
            scanOffset -= MAX_UNSIGNED_SHORT + 1;
            if (scanOffset < 0) {
                scanOffset = 0;
            }

            buffer = new byte[MAX_UNSIGNED_SHORT + 3];
            raf.seek(scanOffset);
            int bsize = raf.read(buffer);
            boolean found = false;
            // Scanning backward finds the signature nearest the end, which matters if a comment
            // contains the same bytes.
            for (int j = bsize - 3; j > 0; --j) {
                if (buffer[j] == 80 && buffer[j + 1] == 75
                        && buffer[j + 2] == 5 && buffer[j + 3] == 6) {
                    raf.seek(j + scanOffset + 4);
                    found = true;
                    break;
                }
            }

            if (!found) {
                throw new IOException(
                        "EOCD not found; not a Zip archive?" + getName());
            }
        }

        RafInputStream rafs = new RafInputStream(raf, raf.getFilePointer());
        // 18 bytes follow the signature: four shorts, two ints and the comment length.
        BufferedInputStream bin = new BufferedInputStream(rafs, 22);
        int diskNumber = headerParser.readUnsignedShort(bin);
        int diskWithCentralDir = headerParser.readUnsignedShort(bin);
        int numEntries = headerParser.readUnsignedShort(bin);
        int totalNumEntries = headerParser.readUnsignedShort(bin);
        headerParser.readUnsignedInt(bin); // central directory size
        long centralDirOffset = headerParser.readUnsignedInt(bin);
        headerParser.readUnsignedShort(bin); // comment length

        // Both disk numbers must be 0 and the two entry counts must match.
        if (numEntries != totalNumEntries || diskNumber != 0
                || diskWithCentralDir != 0) {
            throw new IOException("spanned archives not supported");
        }

        // Seek to the first CDE and read all entries.
        rafs = new RafInputStream(raf, centralDirOffset);
        bin = new BufferedInputStream(rafs, BUFFERED_STREAM_SIZE);
        // numEntries comes from a 16-bit field, so at most 65535 entries are read.
        for (int index = 0; index < numEntries; ++index) {
            ZipEntry newEntry = new ZipEntry(headerParser, bin);
            entriesByName.put(newEntry.getName(), newEntry);
            if (!newEntry.isDirectory()) {
                if (firstEntryMethod == -1) {
                    firstEntryMethod = newEntry.getMethod();
                }
                if (!encrypted) {
                    encrypted = newEntry.getMethod() == ZipArchiveWriter.METHOD_AES;
                }
            }
        }
    }

    /**
     * Rebuilds the entry list from local headers alone, for archives without a usable central
     * directory.
     */
    private void readLocalHeaders() throws IOException {
        // Scan forward through the local file headers, from the start of the
        // file.
        // No need to synchronize raf here -- we only do this when we first open
        // the zip file.

        if (raf.length() < 22) {
            throw new IOException(
                    "too short to be Zip(" + raf.length() + "): "+ fileName);
        }
       
        byte[] buf = new byte[1024];
        int pos = 0;
        ZipEntry ze = null;
        int remainLen = (int) raf.length();
        do {
            raf.seek(pos);
            int size = raf.read(buf);
            // 0x04034b50: local file header signature
            if (size < 28 || ZipEntry.readLongLE(buf,
                    0) != 0x04034b50L) {
                return;
            }
            try{
                ze = new ZipEntry(buf,pos);            
            }catch(IOException e){
                e.printStackTrace();
                return;
            }
            entriesByName.put(ze.getName(), ze);
            // Next header = 30 fixed bytes + name + data + extra. Example: at 0 with name 10, data
            // 500 and no extra, the next header is at 540.
            pos += 30 + ze.nameLength+ ze.compressedSize;

            if (ze.extra != null) {
                pos += ze.extra.length;
            }
            if (!ze.isDirectory()) {
                if (firstEntryMethod == -1) {
                    firstEntryMethod = ze.getMethod();
                }
                if (!encrypted) {
                    encrypted = ze.getMethod() == ZipArchiveWriter.METHOD_AES;
                }
            }
        }while(pos <= remainLen);
        
        // the last entry runs past the end of the file: trim it
        if(ze.method != ZipArchiveWriter.METHOD_AES) {
            // Example: file length 1000 and pos 1040 reduce both sizes by 40.
            ze.size -= (pos - remainLen);   
            ze.compressedSize -= (pos - remainLen);   
        }
    }

    private void ensureOpen() {
        if (raf == null) {
            throw new IllegalStateException("Zip file closed");
        }
    }

    /**
     * Writes the low byte first: 0x12345678 becomes 78 56 34 12.
     */
    static byte[] writeIntLE(int in, byte[] b, int offset) {
        b[offset + 0] = (byte) in;
        b[offset + 1] = (byte) (in >> 8);
        b[offset + 2] = (byte) (in >> 16);
        b[offset + 3] = (byte) (in >> 24);
        return b;
    }

    /**
     * num must be at least 4, or writeIntLE throws ArrayIndexOutOfBoundsException.
     */
    static byte[] toIntLEBytes(int in, int num) {
        return writeIntLE(in, new byte[num], 0);
    }

    /**
     * A window onto the shared file with its own position; it seeks before every read, under the
     * file's lock.
     */
    static class RafInputStream extends InputStream {
        RandomAccessFile raf;
        long pos;
        long end;

        public RafInputStream(RandomAccessFile raf, long pos) throws IOException {
            this.raf = raf;
            this.pos = pos;
            // reads are limited to this end position
            end = raf.length();
        }

        @Override
        public int available() throws IOException {
            return pos < end ? (int) (end - pos) : 0;
        }

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
        }

        @Override
        public int read(byte[] buffer, int off, int len) throws IOException {
            synchronized (raf) {
                raf.seek(pos);
                if (len > end - pos) {
                    len = (int) (end - pos);
                }
                int num = raf.read(buffer, off, len);
                if (num > 0) {
                    pos += num;
                    return num;
                } else {
                    // A zero-length request also returns -1.
                    return -1;
                }
            }
        }

        @Override
        public long skip(long amount) throws IOException {
            // skip only moves pos, clamped to end, and does no I/O.
            if (amount > end - pos) {
                amount = end - pos;
            }
            pos += amount;
            return amount;
        }
    }

    static class InflaterEntryInputStream extends InflaterInputStream {
        boolean closed = false;
        long bytesRead = 0;
        ArchiveEntry entry;

        public InflaterEntryInputStream(InputStream is, Inflater inflater,
                int buffSize, ArchiveEntry entry) {
            super(is, inflater, buffSize);
            this.entry = entry;
        }

        @Override
        public int read(byte[] buffer, int offset, int byteCount) throws IOException {
            // InflaterInputStream may return fewer bytes than asked, so keep reading; -1 only when
            // nothing was read.
            int total = byteCount;
            while (byteCount > 0) {
                int bytesRead = super.read(buffer, offset, byteCount);
                if (bytesRead == -1) {
                    if (total == byteCount) {
                        return -1;
                    }
                    break;
                }
                offset += bytesRead;
                byteCount -= bytesRead;
                this.bytesRead += bytesRead;
            }
            return total - byteCount;
        }

        @Override
        public int available() throws IOException {
            // Remaining bytes come from the entry's size minus bytes read, not from the inflater.
            return closed || super.available() == 0 ? 0 : (int) (entry.getSize() - bytesRead);
        }

        @Override
        public void close() throws IOException {
            // The flag makes close safe to call twice.
            if (!closed) {
                closed = true;
                super.close();
            }
        }
    }
}
