/*
 * Writes a ZIP archive to the wrapped stream, with each entry either stored as is (method 0) or
 * passed through an EntryOutputStream (method 99). For each entry, putNextEntry writes the local
 * header, write sends data to the stream or the encrypter, and closeEntry appends a central record
 * to an in-memory buffer and advances the running local offset. move copies an entry's raw bytes
 * out of a ZipFileReaderImpl's file instead. close then writes the buffered central directory, the
 * end record and a trailer that needs the wrapped stream to be a CrcFileOutputStream. Per-entry
 * state (currentEntry, nameLength, encodedName, entryLength) is set by putNextEntry or move and
 * consumed and reset by writeCentralEntry.
 */
package com.elnovex.util.archive;

import com.elnovex.util.zip.ArchiveEntry;
import com.elnovex.util.zip.ArchiveReader;
import com.elnovex.util.zip.ArchiveWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.zip.CRC32;

public class ZipArchiveWriter extends FilterOutputStream implements ZipConstants, ArchiveWriter {

    /**
     * Written both as "version made by" and "version needed" in every header this class builds.
     */
    private static final int VERSION_NEEDED = 20;
    /**
     * OR'd into the flags of each entry passed through putNextEntry; moved entries keep the flags
     * from their source archive.
     */
    private static final int UTF8_FLAG = 1 << 11; // Indicates UTF-8 entry names/comments
    /**
     * encodeUtf8 takes six payload bits per continuation byte with this mask, and SHIFT_6 and
     * SHIFT_12 select the second and third groups.
     */
    private static final int LOW_6_BITS_MASK = 0x3F;
    private static final int HIGH_2_BITS_MASK = 0xC0;
    private static final int HIGH_3_BITS_MASK = 0xE0;
    private static final int SHIFT_6 = 6;
    private static final int SHIFT_12 = 12;
    
    /**
     * The end record length without its 4-byte signature: 22 - 4 = 18. The trailer uses it both as
     * a length prefix and in its size sum.
     */
    static final int END_OF_CENTRAL_SIZE = EOCD_SIZE - 4;
    /**
     * The entry whose local header has been written and whose central record is still pending;
     * null between entries.
     */
    protected ZipEntry currentEntry;
    /**
     * Computed once per entry from the name and reused by writeCentralEntry, so the central record
     * repeats the same name bytes as the local header.
     */
    protected int nameLength;
    protected byte[] encodedName;
    /**
     * The default method for entries whose method is -1; kept to 0 or 99 by the constructor and
     * setMethod.
     */
    protected int compressionMethod = 0;
    /**
     * Names written so far. It rejects duplicates, and its size is the entry count in the end
     * record.
     */
    protected final Vector<String> entryNames = new Vector<String>();
    /**
     * Collects central records until close. Setting it to null after the end record is what
     * ensureOpen treats as closed.
     */
    protected ByteArrayOutputStream centralDirBuffer = new ByteArrayOutputStream();
    protected final CRC32 crc = new CRC32();
    /**
     * The offset at which the next local header starts. It is added to after each central record
     * and becomes the central directory offset in the end record.
     */
    protected int bytesWritten = 0;
    /**
     * The span of the current entry's local record, built up in writeCentralEntry and reset to 0
     * there.
     */
    protected int entryLength = 0;
    /**
     * Handles method-99 data. It is null while the default is stored, unless it was given to the
     * constructor.
     */
    protected EntryOutputStream encrypter;

    /**
     * The encrypter stays null, so only stored entries can be written until setMethod(99).
     */
    public ZipArchiveWriter(OutputStream output) {
        super(output);
    }

    public ZipArchiveWriter(OutputStream output, EntryOutputStream enc, int method) {
        super(output);
        // Method 99 needs an encrypter; an encrypter given with method 0 is kept for entries that
        // ask for 99.
        if (method != 0 && method != 99)
            throw new IllegalArgumentException("only support AES and STORED");

        encrypter = enc;
        compressionMethod = method;
        if (enc == null && method != 0) {
            throw new IllegalArgumentException("enc == null and method != STORED");
        }
    }

    @Override
    public void close() throws IOException {
        // Nulling out makes a second close a no-op. writeEndRecord throws when no entry was added.
        if (out != null) {
            writeEndRecord();
            out.close();
            out = null;
        }
    }

    @Override
    public void write(byte[] input) throws IOException {
        if (input == null) {
            throw new IOException("input = null");
        }
        write(input, 0, input.length);
    }

    @Override
    public void write(byte[] input, int offset, int nbytes) throws IOException {

        // Stored data goes straight to the stream with no CRC computed, so the entry's CRC and
        // sizes must already be set; putNextEntry checks this.
        if (currentEntry == null) {
            throw new IOException("no ZipEntry active");
        }
        if (input == null) {
            throw new IOException("input = null");
        }

        if (offset + nbytes > input.length) {
            throw new IOException("offset + nbytes > input.length");
        }

        if (currentEntry.method == 0) {
            out.write(input, offset, nbytes);
        } else {
            encrypter.write(input, offset, nbytes);
        }
    }

    @Override
    public void closeEntry() throws IOException {
        ensureOpen();
        if (currentEntry != null) {
            // For encrypted entries, the byte count returned by the encrypter's trailer seeds
            // entryLength so the running offset includes it.
            if (currentEntry.getMethod() != 0) {
                entryLength = encrypter.writeTrailer();
            } else {
                entryLength = 0;
            }
            writeCentralEntry();
        }
    }

    @Override
    public void write(String entryName, byte[] input) throws IOException {
        // A null array makes writeEntry treat the name as a directory.
        writeEntry(new ZipEntry(entryName), input, 0, input == null ? 0 : input.length);
    }

    @Override
    public void write(String entry, byte[] input, int offset, int nbytes) throws IOException {
        writeEntry(new ZipEntry(entry), input, offset, nbytes);
    }

    @Override
    public void putNextEntry(ArchiveEntry entry) throws IOException {

        if (currentEntry != null) {
            closeEntry();
        }

        ZipEntry ze = (ZipEntry) entry;
        // Stored entries (method 0, or -1 with a stored default) get no data descriptor, so the
        // CRC and at least one size must be known; if both sizes are given they must match. &&
        // binds tighter than ||.
        if (ze.getMethod() == 0 || compressionMethod == 0
                && ze.getMethod() == -1) {
            if (ze.crc == -1) {
                throw new IOException("CRC mismatch");
            }
            if (ze.size == -1 && ze.compressedSize == -1) {
                throw new IOException("Size mismatch");
            }
            if (ze.size != ze.compressedSize && ze.compressedSize != -1 && ze.size != -1) {
                throw new IOException("Size mismatch");
            }
        }

        ensureOpen();

        if (entryNames.contains(ze.name)) {
            throw new IOException("Entry already exists: " + ze.name);
        }
        nameLength = utf8Length(ze.name);
        // The name length field is 16 bits; for example, 30000 three-byte characters give 90000
        // bytes, which is rejected.
        if (nameLength > 0xFFFF) {
            throw new IllegalArgumentException("Name too long: " + nameLength + " UTF-8 bytes");
        }

        currentEntry = ze;
        entryNames.add(currentEntry.name);
        // The method is resolved before the encrypter and header see the entry.
        if (currentEntry.getMethod() == -1) {
            currentEntry.setMethod(compressionMethod);
        }
        if (currentEntry.getMethod() != 0) {
            encrypter.prepareEntry(currentEntry);
        }
        int flags = currentEntry.getFlags() | UTF8_FLAG;
        currentEntry.setFlags(flags);
        writeLong(out, LOCAL_FILE_HEADER_SIG);
        writeShort(out, VERSION_NEEDED); // min version needed to extract
        writeShort(out, flags); // general purpose bit flags
        writeShort(out, currentEntry.getMethod());
        // A time of -1 becomes now; the entry's time and date fields are then written as two
        // shorts.
        if (currentEntry.getTime() == -1) {
            currentEntry.setTime(System.currentTimeMillis());
        }

        writeShort(out, currentEntry.time);
        writeShort(out, currentEntry.date);
        // The missing size is filled from the other; for example, size -1 with compressedSize 100
        // gives 100 for both. The same size is then written twice.
        if (currentEntry.getMethod() == 0) {
            if (currentEntry.size == -1) {
                currentEntry.size = currentEntry.compressedSize;
            } else if (currentEntry.compressedSize == -1) {
                currentEntry.compressedSize = currentEntry.size;
            }
            writeLong(out, currentEntry.crc);
            writeLong(out, currentEntry.size);
            writeLong(out, currentEntry.size);
        } else if (currentEntry.getMethod() == 99) {
            // Method 99 writes a zero CRC, then the compressed size before the plain size.
            writeLong(out, 0L);
            writeLong(out, currentEntry.compressedSize);
            writeLong(out, currentEntry.size);
        } else {
            writeLong(out, 0L);
            writeLong(out, 0L);
            writeLong(out, 0L);
        }
        writeShort(out, nameLength);
        if (currentEntry.extra != null) {
            writeShort(out, currentEntry.extra.length);
        } else {
            writeShort(out, 0);
        }
        encodedName = encodeUtf8(currentEntry.name, nameLength);
        out.write(encodedName);
        if (currentEntry.extra != null) {
            out.write(currentEntry.extra);
        }
        // The encrypter's header follows the name and extra bytes directly, before any entry data.
        if (currentEntry.method != 0) {
            encrypter.writeHeader();
        }
    }

    /**
     * Writes the low 32 bits little-endian, e.g. 0x04034b50 becomes 50 4B 03 04, and returns the
     * value so callers can add it to a length.
     */
    private long writeLong(OutputStream os, long i) throws IOException {
        os.write((int) ((0x000000FF) & i));
        os.write((int) (((i) >> 8) & 0x000000FF));
        os.write((int) (((i) >> 16) & 0x000000FF));
        os.write((int) (((i) >> 24) & 0x000000FF));
        return i;
    }

    /**
     * Writes the low 16 bits little-endian; the returned int is the argument, not truncated.
     */
    private int writeShort(OutputStream os, int i) throws IOException {
        os.write((i) & 0xFF);
        os.write((i >> 8) & 0xFF);
        return i;
    }

    /**
     * Counts by UTF-16 char: under 0x80 is 1 byte, under 0x800 is 2, anything else is 3, so each
     * surrogate half counts 3. For example, "aé" gives 1 + 2 = 3.
     */
    static int utf8Length(String value) {
        int total = 0;
        for (int i = value.length(); --i >= 0;) {
            char ch = value.charAt(i);
            if (ch < 0x80) {
                total++;
            } else if (ch < 0x800) {
                total += 2;
            } else {
                total += 3;
            }
        }
        return total;
    }

    /**
     * Fills the array from its end backwards, so length must equal utf8Length(value). For example,
     * é (0xE9) gives 0xE9&0x3F|0x80 = A9, then 0xE9>>6|0xC0 = C3, stored as C3 A9.
     */
    static byte[] encodeUtf8(String value, int length) {
        byte[] result = new byte[length];
        int pos = result.length;
        for (int i = value.length(); --i >= 0;) {
            char ch = value.charAt(i);
            if (ch < 0x80) {
                result[--pos] = (byte) ch;
            } else if (ch < 0x800) {
                result[--pos] = (byte) (ch & LOW_6_BITS_MASK | 0x80);
                result[--pos] = (byte) (ch >> SHIFT_6 | 0xC0);
            } else {
                result[--pos] = (byte) (ch & LOW_6_BITS_MASK | 0x80);
                result[--pos] = (byte) ((ch >> SHIFT_6) & LOW_6_BITS_MASK | 0x80);
                result[--pos] = (byte) (ch >> SHIFT_12 | 0xE0);
            }
        }
        return result;
    }

    private void ensureOpen() throws IOException {
        if (centralDirBuffer == null) {
            throw new IOException("Stream is closed");
        }
    }

    /**
     * Writes the current ZipEntry. When the input is empty, then the fields
     * CRC, size and csize can be ignored and will be set to the proper value. A
     * user must set the field offset by him self, if not set, then the current
     * system time is taken as offset.
     * 
     * @param entry
     *            the ZipEntry to write
     * @param input
     *            the entry which can be empty (null value)
     * @param offset
     *            offset in data
     * @param nbytes
     *            number of bytes to write
     * @see #putNextEntry(ArchiveEntry)
     * @throws IOException
     */
    private void writeEntry(ArchiveEntry entry, byte[] input, int offset, int nbytes)
            throws IOException {
        // A pending entry is closed first so its central record is written before this header.
        if (currentEntry != null) {
            closeEntry();
        }
        ZipEntry ze = (ZipEntry) entry;
        // The method is resolved before sizes are set so that the method-99 branch can be chosen.
        if (ze.method == -1) {
            ze.setMethod(compressionMethod);
        }

        // A null array makes a stored, empty entry even if the method was 99.
        if (input == null) { // Directory
            entry.setCrc(0L);
            entry.setSize(0L);
            entry.setMethod(0);
            entry.setCompressedSize(0L);
        } else {
            if (offset + nbytes > input.length) {
                throw new IOException("offset + nbytes > input.length");
            }
            // Method 99 sets a zero CRC and a compressed size of nbytes + 28; for example, 100
            // bytes give 128.
            if (entry.getMethod() == 99) {
                entry.setCrc(0L);
                entry.setSize(nbytes);
                entry.setCompressedSize(nbytes + 28);
            } else {
                // The CRC is computed here, which satisfies putNextEntry's stored-entry checks.
                crc.reset();
                crc.update(input, offset, nbytes);
                entry.setCrc(crc.getValue());
                entry.setSize(nbytes);
                entry.setCompressedSize(nbytes);
            }
        }
        putNextEntry(entry);
        if (input != null) {
            write(input, offset, nbytes);
        }
        closeEntry();
    }

    /**
     * Ignored; archive comments are not supported.
     * 
     * @param comment
     *            the comment for this zip file. May be {@code null}.
     */
    @Override
    public void setComment(String comment) {
    }

    /**
     * Sets the default compression method.
     * 
     * @param method
     *            the compression method to use.
     * @throws IllegalArgumentException
     *             if a method other than stored (0) or AES (99) has
     *             been specified.
     */
    @Override
    public void setMethod(int method) {
        // Setting the same method is a no-op. Switching to 99 builds a new AesEntryOutputStream
        // over the current stream, and switching to 0 drops the encrypter.
        if (compressionMethod != method) {
            if (method == 0) {
                encrypter = null;
                compressionMethod = method;
            } else if (method == 99) {
                encrypter = new AesEntryOutputStream(out);
                compressionMethod = method;
            } else {
                throw new IllegalArgumentException("");
            }
        }
    }

    @Override
    public void setLevel(int level) {

        // Ignored while no encrypter is set; setPassword below behaves the same way.
        if (encrypter != null) {
            encrypter.setLevel(level);
        }
    }

    @Override
    public void setPassword(String password) {
        if (encrypter != null) {
            encrypter.setPassword(password);
        }
    }

    @Override
    public void write(String entryName, File file) {
    }

    @Override
    public boolean write(ArchiveReader input, ArchiveEntry entry, byte[] buf) throws IOException {
        boolean written = false;
        // Returns false without writing when the name is already in the archive.
        if (!entryNames.contains(entry.getName())) {
            int method = entry.getMethod();
            if (entry.isDirectory()) {
                writeEntry(entry, null, 0, 0);
            } else if (method == compressionMethod && method == 0) {

                move(input, entry, buf);

            } else if (method == compressionMethod && method == 99
                    && encrypter.getPassword().equals(((ZipFileReaderImpl) input).password)) {

                move(input, entry, buf);

            } else if (method == 0 || method == 99
                    || method == 8) {
                // Other stored, method-99 or method-8 entries are read back through the reader and
                // written again with this writer's default method.
                InputStream in = input.getInputStream(entry);
                // The buffer takes the whole entry, since an AES entry can be read only once.
                int len = in.available();
                if (buf == null || buf.length == 0 || len > buf.length) {
                    // The buffer is at least 4096 bytes; the loop reads until -1 whatever
                    // available() reported.
                    buf = new byte[Math.max(len, 4096)];
                }
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                int nRead;
                while ((nRead = in.read(buf)) != -1) {
                    data.write(buf, 0, nRead);
                }

                String name = entry.getName();

                // This builds a new ZipEntry from the name only, so the source entry's time,
                // comment and extra bytes are not carried over.
                write(name, data.toByteArray());

            } else {
                throw new IOException("entry method mismatch");
            }
            written = true;
        }
        return written;
    }

    private void writeCentralEntry() throws IOException {

        // The local record span is trailer bytes (or 0) + 30 + compressed size + name length +
        // extra length. For example, a stored 100-byte "a.txt" gives 30 + 100 + 5 = 135.
        entryLength = entryLength + 30;
        writeLong(centralDirBuffer, CENTRAL_HEADER_SIG); // Entry header
        writeShort(centralDirBuffer, VERSION_NEEDED); // Version created
        writeShort(centralDirBuffer, VERSION_NEEDED); // Version needed
        writeShort(centralDirBuffer, currentEntry.flags); // General purpose
        // bit flags
        writeShort(centralDirBuffer, currentEntry.getMethod()); // Method
        writeShort(centralDirBuffer, currentEntry.time); // Modification time
        writeShort(centralDirBuffer, currentEntry.date); // Modification date
        writeLong(centralDirBuffer, currentEntry.crc); // Crc
        entryLength = (int) (entryLength + writeLong(centralDirBuffer, currentEntry.compressedSize));
        writeLong(centralDirBuffer, currentEntry.size); // Uncompressed size
        entryLength = entryLength + writeShort(centralDirBuffer, nameLength);
        if (currentEntry.extra != null) {
            entryLength = entryLength + writeShort(centralDirBuffer, currentEntry.extra.length);
        } else {
            writeShort(centralDirBuffer, 0);
        }
        // The comment is written as UTF-8, with its length field here and its bytes after the name
        // and extra.
        String c = currentEntry.getComment();
        byte[] commentBytes = c == null ? null : encodeUtf8(c, utf8Length(c));
        writeShort(centralDirBuffer, commentBytes == null ? 0 : commentBytes.length);
        writeShort(centralDirBuffer, 0); // Disk number
        writeShort(centralDirBuffer, 0); // Internal file attributes
        writeLong(centralDirBuffer, 0); // External file attributes
        // bytesWritten still holds this entry's start, since it is only advanced below.
        writeLong(centralDirBuffer, bytesWritten); // Local header offset
        centralDirBuffer.write(encodedName);

        encodedName = null;
        if (currentEntry.extra != null) {
            centralDirBuffer.write(currentEntry.extra);
        }
        bytesWritten = bytesWritten + entryLength;
        if (c != null) {
            centralDirBuffer.write(commentBytes);
        }
        // Clearing the per-entry state ends the entry; the next putNextEntry or move sets it
        // again.
        entryLength = 0;
        currentEntry = null;
        crc.reset();
    }

    /**
     * Move or copy the entry of a zip file to another zip file
     * 
     * @param reader
     *            Input zip file
     * @param entry
     *            to be moved/copied zip entry
     * @param buf
     *            buffer used for transferring data (can be null)
     * @return true if the entry is moved to new zip file
     */
    @Override
    public boolean move(ArchiveReader reader, ArchiveEntry entry, byte[] buf) throws IOException {

        boolean moved = false;
        if (reader == null || entry == null) {
            throw new IllegalArgumentException();
        }
        // Closing any pending entry keeps the central records in the same order as the local
        // records.
        if (currentEntry != null) {
            closeEntry();
        }
        if (!entryNames.contains(entry.getName())) {
            ZipEntry ze = (ZipEntry) entry;
            entryNames.add(ze.name); // Add the entry name
            // Copy the raw local header and data from the raf, without
            // decryption or decompression

            if (buf == null) {
                buf = new byte[4096]; // Set default buffer size
            }
            // Copies the whole source local record: 30 header bytes, name, extra and compressed
            // data, starting at its header offset.
            int len = (int) (ze.nameLength + LOCAL_HEADER_SIZE + ze.compressedSize);
            if (ze.extra != null) {
                len += ze.extra.length;
            }
            RandomAccessFile raf = ((ZipFileReaderImpl) reader).getRandomAccessFile();
            // The lock keeps the seek and the reads together if other code shares the reader's
            // file.
            synchronized (raf) {
                raf.seek(ze.localHeaderOffset);
                while (len > 0) {
                    int nRead = raf.read(buf, 0, len < buf.length ? len : buf.length);
                    if (nRead == -1) {
                        throw new IOException("Unexpected end of entry data");
                    }
                    out.write(buf, 0, nRead);
                    len -= nRead;
                }
            }
            // The central record reuses the source entry's flags, method, CRC and sizes.
            // entryLength is 0 here, so the offset advances by the copied span.
            currentEntry = ze;
            nameLength = utf8Length(currentEntry.name);
            encodedName = encodeUtf8(currentEntry.name, nameLength);
            writeCentralEntry();
            moved = true;
        }
        return moved;

    }

    private void writeEndRecord() throws IOException {

        if (out == null) {
            throw new IOException("Stream is closed");
        }
        if (centralDirBuffer != null) {
            // An archive with no entries is rejected before anything is written.
            if (entryNames.size() == 0) {
                throw new IOException("No entries");
            }
            if (currentEntry != null) {
                closeEntry();
            }
            // The central directory size is taken before the 20 end-record bytes are added to the
            // same buffer.
            int cdirSize = centralDirBuffer.size();
            // Write end of central directory record
            writeLong(centralDirBuffer, END_OF_CENTRAL_SIG);
            writeShort(centralDirBuffer, 0); // Disk number
            writeShort(centralDirBuffer, 0); // Disk number with start of CDS
            writeShort(centralDirBuffer, entryNames.size());
            writeShort(centralDirBuffer, entryNames.size());
            writeLong(centralDirBuffer, cdirSize);
            // Written in the end record as the central directory offset.
            writeLong(centralDirBuffer, bytesWritten);
            // Write central dir to ZIP
            out.write(centralDirBuffer.toByteArray());
            // The buffer now holds the central directory and 20 end-record bytes; the 18 + 2
            // trailer bytes complete the computed archive length.
            long size = bytesWritten + centralDirBuffer.size() + END_OF_CENTRAL_SIZE + 2;
            centralDirBuffer = null;
            // Write EndRecord to Erb
            ByteArrayOutputStream trailer = new ByteArrayOutputStream(20);
            long crc = ((CrcFileOutputStream) out).getCrc();
            // The end record stopped before its comment-length field. These two bytes fill it with
            // 18, and the following 4-byte tag, 2, 4, 4 and 4 bytes form that 18-byte comment.
            writeShort(trailer, END_OF_CENTRAL_SIZE);
            trailer.write(("EREB").getBytes());
            writeShort(trailer, 0);
            writeLong(trailer, size);
            writeLong(trailer, crc);
            writeLong(trailer, crc); // crc is stored twice
            trailer.writeTo(out);
        }
    }
}
