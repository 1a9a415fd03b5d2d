/*
 * Static entry points that open zip files for reading and create zip writers and entries, keeping
 * the concrete implementation classes behind the archive interfaces.
 */
package com.elnovex.util.zip;

import com.elnovex.util.archive.CrcFileOutputStream;
import com.elnovex.util.archive.ZipArchiveWriter;
import com.elnovex.util.archive.ZipEntry;
import com.elnovex.util.archive.ZipFileReaderImpl;

import java.io.File;
import java.io.IOException;

/**
 * A factory of compression/decompression
 * @see ArchiveReader
 * @see ArchiveWriter
 */
public abstract class ArchiveFactory {
    public static final ArchiveReader openZip(File zipFile) throws IOException {
        return new ZipFileReaderImpl(zipFile);
    }

    public static final ArchiveReader openZip(String fileName) throws IOException {
        return new ZipFileReaderImpl(fileName);
    }
    
    /**
     * The mode must equal RECOVERY_MODE or the constructor throws; in that mode the archive is
     * indexed by scanning local headers forward from the start instead of reading the central
     * directory.
     */
    public static final ArchiveReader openZipRecovery(File zipFile, int mode) throws IOException {
        return new ZipFileReaderImpl(zipFile, mode);
    }
    
    public static final ArchiveWriter createZipWriter(File zipFile) throws IOException {
        // The file is wrapped in a CRC-tracking stream, which keeps a checksum of every byte the
        // writer puts into the archive file.
        ArchiveWriter writer = new ZipArchiveWriter(new CrcFileOutputStream(zipFile));
        
        return writer;
    }
    
    public static final ArchiveWriter createZipWriter(String fileName) throws IOException {
        ArchiveWriter writer = new ZipArchiveWriter(new CrcFileOutputStream(fileName));
        
        return writer;
    }
    
    public static final ArchiveEntry createEntry(String fileName) {
        ZipEntry entry = new ZipEntry(fileName);
        
        return entry;
    }
}
