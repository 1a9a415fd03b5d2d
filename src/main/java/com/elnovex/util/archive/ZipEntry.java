package com.elnovex.util.archive;

import com.elnovex.util.zip.ArchiveEntry;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * An entry of a zip archive: read from a central directory record or a local header, or made by
 * name for the writer. The writer fills the fields of this package directly, or sets them
 * through ArchiveEntry (ZipArchiveWriter.writeEntry: AES adds 28 bytes to the compressed size).
 */
public class ZipEntry implements ArchiveEntry, ZipConstants {
    String name;
    String comment;
    /**
     * -1 marks a value not yet known or set.
     */
    int method = -1;
    long size = -1;
    long compressedSize = -1;
    long crc = -1;
    int time = -1;
    int date = -1;
    byte[] extra;
    int flags;
    long localHeaderOffset = -1;
    int nameLength = -1;
    private long modTime = -1;

    public ZipEntry(String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        this.name = name;
    }

    /**
     * Reads one central directory record.
     */
    ZipEntry(HeaderReader in, InputStream is) throws IOException {
        // Every field is read in record order, even the unused ones, so the stream stays at the
        // next field.
        if (in.readUnsignedInt(is) != CENTRAL_HEADER_SIG) {
            throw new IOException("Central Directory Entry not found");
        }
        in.readUnsignedShort(is); // version made by
        in.readUnsignedShort(is); // version needed
        flags = in.readUnsignedShort(is);
        method = in.readUnsignedShort(is);
        time = in.readUnsignedShort(is);
        date = in.readUnsignedShort(is);
        crc = in.readUnsignedInt(is);
        compressedSize = in.readUnsignedInt(is);
        size = in.readUnsignedInt(is);
        nameLength = in.readUnsignedShort(is);
        int extraLength = in.readUnsignedShort(is);
        int commentLength = in.readUnsignedShort(is);
        in.readUnsignedShort(is); // disk number start
        in.readUnsignedShort(is); // internal attributes
        in.readUnsignedInt(is); // external attributes
        localHeaderOffset = in.readUnsignedInt(is);
        // The name, extra and comment follow the fixed part in this order, with the lengths read
        // above.
        name = new String(readFully(is, nameLength), StandardCharsets.UTF_8);
        if (extraLength > 0) {
            extra = readFully(is, extraLength);
        }
        if (commentLength > 0) {
            comment = new String(readFully(is, commentLength), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads the local header at the start of buf, which was read from file offset pos.
     */
    ZipEntry(byte[] buf, int pos) throws IOException {
        // The fixed fields are read before the length check below, so buf must already hold the
        // whole fixed header.
        if (readLongLE(buf, 0) != LOCAL_FILE_HEADER_SIG) {
            throw new IOException("Local File Header not found");
        }
        flags = readShortLE(buf, 6);
        method = readShortLE(buf, 8);
        time = readShortLE(buf, LOCAL_TIME_OFFSET);
        date = readShortLE(buf, LOCAL_TIME_OFFSET + 2);
        crc = readLongLE(buf, LOCAL_CRC_OFFSET);
        compressedSize = readLongLE(buf, LOCAL_COMPRESSED_SIZE_OFFSET);
        size = readLongLE(buf, LOCAL_SIZE_OFFSET);
        nameLength = readShortLE(buf, LOCAL_NAME_LENGTH_OFFSET);
        int extraLength = readShortLE(buf, LOCAL_EXTRA_LENGTH_OFFSET);
        // The name and extra must lie wholly in buf before they are sliced out.
        if (LOCAL_HEADER_SIZE + nameLength + extraLength > buf.length) {
            throw new IOException("Local header too long");
        }
        name = new String(buf, LOCAL_HEADER_SIZE, nameLength, StandardCharsets.UTF_8);
        if (extraLength > 0) {
            extra = new byte[extraLength];
            System.arraycopy(buf, LOCAL_HEADER_SIZE + nameLength, extra, 0, extraLength);
        }
        localHeaderOffset = pos;
    }

    private static byte[] readFully(InputStream is, int len) throws IOException {
        byte[] b = new byte[len];
        int off = 0;
        // read may return fewer bytes than asked, so it loops; end of stream before len bytes
        // gives EOFException, and len 0 gives an empty array.
        while (off < len) {
            int n = is.read(b, off, len - off);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
        }
        return b;
    }

    private static int readShortLE(byte[] b, int off) {
        // The & 0xff masks stop sign extension: bytes 0x34, 0x12 give 0x1234.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    static long readLongLE(byte[] b, int off) {
        // Reads four bytes, unsigned: the 0xffL masks keep ff ff ff ff at 4294967295 instead of
        // -1.
        return ((b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16
                | (b[off + 3] & 0xffL) << 24);
    }

    @Override
    public int getMethod() {
        return method;
    }

    @Override
    public long getCrc() {
        return crc;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getCompressedSize() {
        return compressedSize;
    }

    @Override
    public boolean isDirectory() {
        return name.endsWith("/");
    }

    @Override
    public boolean isEncrypted() {
        // Bit 0 of the general purpose flags.
        return (flags & 1) != 0;
    }

    /** Sets the length the entry takes in the archive. */
    @Override
    public void setCompressedSize(long length) {
        compressedSize = length;
    }

    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public void setExtra(byte[] data) {
        extra = data;
    }

    @Override
    public byte[] getExtra() {
        return extra;
    }

    /** Sets the compression method (0 stored, 99 AES). */
    @Override
    public void setMethod(int method) {
        this.method = method;
    }

    @Override
    public void setCrc(long crc) {
        this.crc = crc;
    }

    /** Sets the entry data's own length. */
    @Override
    public void setSize(long length) {
        size = length;
    }

    /** Sets the modification time in milliseconds; the DOS time and date follow it. */
    @Override
    public void setTime(long millis) {
        modTime = millis;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        int year = cal.get(Calendar.YEAR);
        // DOS dates start at 1980; earlier times are stored as 0x21, day 1 of month 1 of 1980, at
        // midnight.
        if (year < 1980) {
            date = 0x21;
            time = 0;
        } else {
            // Year offset in bits 9-15, month 1-12 in bits 5-8, day in bits 0-4; Calendar months
            // start at 0, hence the + 1. Fields are in the default time zone.
            date = (year - 1980) << 9 | (cal.get(Calendar.MONTH) + 1) << 5
                    | cal.get(Calendar.DAY_OF_MONTH);
            // Hours in bits 11-15, minutes in 5-10, halved seconds in 0-4, so 59 s is stored as 29
            // and reads back as 58.
            time = cal.get(Calendar.HOUR_OF_DAY) << 11 | cal.get(Calendar.MINUTE) << 5
                    | cal.get(Calendar.SECOND) >> 1;
        }
    }

    /** The modification time in milliseconds, -1 when none was set. */
    @Override
    public long getTime() {
        // Only setTime sets this; entries read from an archive keep -1 even though their DOS date
        // and time are read.
        return modTime;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * The same field as getFlags; both pairs of names read and write flags.
     */
    public int getGeneralPurposeFlag() {
        return flags;
    }

    public void setGeneralPurposeFlag(int flags) {
        this.flags = flags;
    }

    /**
     * Reads the little-endian fields of zip headers.
     */
    static class HeaderReader {
        int readUnsignedShort(InputStream in) throws IOException {
            int b0 = in.read();
            int b1 = in.read();
            // The OR of the two is negative when either read returned -1.
            if ((b0 | b1) < 0) {
                throw new EOFException();
            }
            return b0 | b1 << 8;
        }

        long readUnsignedInt(InputStream in) throws IOException {
            long lo = readUnsignedShort(in);
            long hi = readUnsignedShort(in);
            // The low half comes first; hi is a long, so shifting it by 16 cannot go negative.
            return lo | hi << 16;
        }
    }
}
