/*
 * Provides helpers for archive-backed documents on Android: temp paths under the app's external
 * cache directory, copying archive entries from a reader to a writer while leaving out
 * document.xml and any named entries, carrying document metadata across, and reading or writing
 * key/value XML parts. isEncrypt and checkPassword open a file through DocumentFactory;
 * checkPassword proves a password by reading every entry with it. checkWriteCompleted validates a
 * 20-byte trailer that holds a stored length and CRC values. checkFile runs the trailer check
 * first and falls back to the password check, while recoverZIP moves the entries of a ZIP opened
 * by openZipRecovery into a new archive.
 */
package com.elnovex.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;

import com.elnovex.util.document.DocumentFactory;
import com.elnovex.util.document.ReadableDocument;
import com.elnovex.util.document.DocumentXml;
import com.elnovex.util.document.WritableDocument;
import com.elnovex.util.zip.ArchiveEntry;
import com.elnovex.util.zip.ArchiveFactory;
import com.elnovex.util.zip.ArchiveReader;
import com.elnovex.util.zip.ArchiveWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.zip.CRC32;

public class EoxmlHelper {
    /**
     * Used as the stream copy buffer in copyFile and as the read buffer in checkWriteCompleted,
     * where it must also hold the 20-byte trailer.
     */
    private static final int chunkSize = 2048;
    /**
     * Starting buffer size for write and move (1 MiB); a larger entry replaces the buffer with a
     * bigger one.
     */
    private static final int bufferSize = 1048576;

    /**
     * 获取临时目录的路径，用以存放临时文件.
     */
    public static String getTempPath(Context context) {
        if (null == context)
            throw new IllegalArgumentException("context = null");
        return context.getExternalCacheDir().getAbsolutePath();
    }

    /**
     * 获取一个基于源文件文件名的临时文件名.
     * 临时文件是基于临时目录的
     */
    public static String getTempFile(Context context, String filename) {
        String name = filename;
        // Keeps only the last path segment, so the temp file sits directly under the cache dir:
        // "a/b/c.xml" gives "<cache>/c.xml". Because split drops trailing empty strings, "a/b/"
        // gives "<cache>/b".
        if (filename.contains("/")) {
            String[] fs = filename.split("/");
            name = fs[fs.length - 1];
        }
        return new StringBuilder(getTempPath(context)).append("/").append(name).toString();
    }

    /**
     * 写入所有文档条目到目标归档文件中.
     *
     * @param from 需要读取的归档
     * @param to   目标归档
     * @param dels 不需要的内容
     */
    public static void write(ArchiveReader from, ArchiveWriter to, Vector<String> dels) throws IOException {
        // The buffer is handed to ArchiveWriter.write for each entry and only ever grows, so one
        // large entry keeps the large buffer for the rest of the loop.
        byte buf[] = new byte[bufferSize];
        Enumeration<? extends ArchiveEntry> entries = from.entries();

        // document.xml不在此处写入
        ArchiveEntry docEntry = from.getEntry("document.xml");

        while (entries.hasMoreElements()) {
            ArchiveEntry e = entries.nextElement();
            // A null dels keeps every entry; otherwise entries are matched by their full name.
            if (dels != null && dels.contains(e.getName())) continue;
            // Reference equality: document.xml is skipped only when getEntry returned the same
            // object that the enumeration yields.
            if (e == docEntry) continue;

            long nsize = e.getSize();
            // The buffer must fit whichever of the uncompressed and compressed sizes is larger.
            // For example, size 3,000,000 with compressed 1,200,000 grows the buffer to 3,000,000
            // bytes, and a later 500-byte entry reuses it.
            if (nsize < e.getCompressedSize()) nsize = e.getCompressedSize();
            if (nsize > buf.length) buf = new byte[(int) nsize];
            to.write(from, e, buf);
        }
    }

    /**
     * 写入所有文档条目到目标归档文件中.
     *
     * @param from 需要读取的归档
     * @param to   目标归档
     * @param dels 不需要的内容
     */
    public static void move(ArchiveReader from, ArchiveWriter to, Vector<String> dels) throws IOException {
        // Follows the same skip and sizing rules as write and differs only in calling
        // ArchiveWriter.move for each entry.
        byte buf[] = new byte[bufferSize];
        Enumeration<? extends ArchiveEntry> entries = from.entries();

        // document.xml不在此处写入
        ArchiveEntry docEntry = from.getEntry("document.xml");

        while (entries.hasMoreElements()) {
            ArchiveEntry e = entries.nextElement();
            if (dels != null && dels.contains(e.getName())) continue;
            if (e == docEntry) continue;

            long nsize = e.getSize();
            if (nsize < e.getCompressedSize()) nsize = e.getCompressedSize();
            if (nsize > buf.length) buf = new byte[(int) nsize];
            to.move(from, e, buf);
        }
    }


    /**
     * 移动文档信息.
     */
    public static void moveDocument(ReadableDocument from, WritableDocument to) throws IOException {
        // Missing document info is reported as an IOException before anything is written to the
        // target.
        Map<String, String> doc = from.getDocumentInfo();
        if (null == doc) throw new IOException("document.xml read error");

        // Title, Author and AppVersion are copied only when present, so the target keeps its own
        // values for missing keys. The two dates are set unconditionally.
        if (null != doc.get("Title"))
            to.setTitle(doc.get("Title"));
        if (null != doc.get("Author"))
            to.setAuthor(doc.get("Author"));
        if (null != doc.get("AppVersion"))
            to.setAppVersion(doc.get("AppVersion"));
        to.setDateCreated(from.getDateCreated());
        to.setDateModified(from.getDateModified());

        String docProps = doc.get("DocumentProperties");
        // Format name and version are both derived from the DocumentProperties value, which is
        // passed on even when it is null.
        to.setFormatName(DocumentXml.getFormatName(docProps));
        to.setVersion(DocumentXml.getVersion(docProps));
    }

    /**
     * 转换器.
     * 转换文档信息与内容。
     *
     * @param from 源对象
     * @param to   目标对象
     */
    public static void translate(ReadableDocument from, WritableDocument to) throws IOException {
        // Metadata goes first, then every entry except document.xml. The documents are passed to
        // write as the archive reader and writer themselves.
        moveDocument(from, to);
        write(from, to, null);
    }

    /**
     * 拷贝文件到目标文件
     */
    public static boolean copyFile(File from, File to) {
        // A successful rename counts as a copy and leaves nothing at from. Only when the rename
        // fails are bytes streamed across; any I/O failure returns false and may leave a partial
        // target.
        if (!from.renameTo(to)) {
            InputStream fileInputStream = null;
            OutputStream fileOutputStream = null;
            byte[] buf = new byte[chunkSize];
            boolean success = true;

            try {
                int nRead;
                fileInputStream = new FileInputStream(from);
                fileOutputStream = new FileOutputStream(to);
                // Copies in 2 KiB chunks until read returns -1; only nRead bytes of each chunk are
                // written.
                while ((nRead = fileInputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, nRead);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still
                // closes the output. Close errors do not change the result.
                if (null != fileInputStream) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != fileOutputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return success;
        }
        return true;
    }

    public static boolean moveFile(File from, File to) {
        // Deletes the source after a successful copy, and the result of delete is ignored. After a
        // rename, there is no longer a file at from to delete.
        if (copyFile(from, to)) {
            from.delete();
            return true;
        } else {
            Log.d("EoxmlHelper", "move file error from:" + from.getName() + " : to :" + to.getName());
            return false;
        }
    }

    public static Map<String, String> read(ReadableDocument doc, String path, Map<String, String> map) throws IOException {
        // Parses the XML part at path into the caller's map through DocumentXml.
        return DocumentXml.parseMap(doc.read(path), map);
    }

    /**
     * Same as the map variant, but fills a ContentValues.
     */
    public static ContentValues read(ReadableDocument doc, String path, ContentValues cv) throws IOException {
        return DocumentXml.parseContentValues(doc.read(path), cv);
    }

    public static void write(WritableDocument doc, String path, Map<String, String> map) throws IOException {
        // Adds a "ConfigProperties" key holding the document namespace to the caller's map before
        // serializing, so the map is modified and must accept puts. The serialized root is also
        // named "ConfigProperties".
        map.put("ConfigProperties", doc.getNameSpace());
        doc.write(path, DocumentXml.serializeMap("ConfigProperties", map));
    }

    public static void write(WritableDocument doc, String path, ContentValues cv) throws IOException {
        cv.put("ConfigProperties", doc.getNameSpace());
        // The ContentValues variant likewise gains the "ConfigProperties" key before being
        // serialized.
        doc.write(path, DocumentXml.serializeContentValues("ConfigProperties", cv));
    }

    public static boolean isEncrypt(String file) {
        boolean bEncrypt = false;
        try {
            // Any exception from opening or querying is caught, and the method then reports false
            // (not encrypted).
            ReadableDocument reader = DocumentFactory.open(file);
            bEncrypt = reader.isEncrypt();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bEncrypt;

    }

    /**
     * 检查密码.
     *
     * @param file     电子书文件.
     * @param password 密码.
     * @return 返回密码是否正确.
     */
    @Deprecated
    public static boolean validate(File file, String password) {
        // Deprecated alias that delegates to checkPassword(File, String).
        return checkPassword(file, password);
    }

    /**
     * 检查密码.
     *
     * @param file     电子书文件.
     * @param password 密码.
     * @return 返回密码是否正确.
     */
    public static boolean checkPassword(File file, String password) {
        ReadableDocument reader = null;
        boolean success = false;
        try {
            // The password counts as correct only if every entry can be read with it. Any
            // exception from open, setPassword or any read yields false, and an archive with no
            // entries yields true.
            reader = DocumentFactory.open(file);
            reader.setPassword(password);

            Enumeration<? extends ArchiveEntry> entries = reader.entries();
            while (entries.hasMoreElements()) {
                ArchiveEntry e = entries.nextElement();
                reader.read(e.getName());
            }

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != reader) {
                try {
                    // The reader is closed in finally whether or not the reads succeeded.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    public static boolean checkPassword(String file, String password) {
        return checkPassword(new File(file), password);
    }

    public static int byte2Int(byte[] b, int offset) {
        // Little-endian 32-bit read: bytes {0x10, 0x27, 0x00, 0x00} give 0x2710 = 10000. The mask
        // on each byte stops sign extension.
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16 | (b[offset + 3] & 0xff) << 24;
    }

    /**
     * 是否写入完整.
     * 检查文件尾部的标记、文件长度与CRC.
     *
     * @param file 文件.
     * @return 返回文件是否完整.
     */
    public static boolean checkWriteCompleted(File file, String password) {
        RandomAccessFile raf = null;
        try {
            // Trailer layout is the last 20 bytes: bytes 0 to 6 are a fixed marker, 8 to 11 the
            // total file length, 12 to 15 a CRC and 16 to 19 a second CRC over everything before
            // the trailer.
            raf = new RandomAccessFile(file, "r");
            int len = (int) raf.length();

            // Files of 280 bytes or fewer are rejected before any read.
            if (len <= 280) return false;

            byte[] buf = new byte[chunkSize];
            // len now becomes both the trailer offset and the count of bytes the CRC covers. For a
            // 1,000-byte file, the trailer starts at 980, the stored length must equal 1,000, and
            // the CRC covers bytes 0 to 979.
            len -= 0x14;
            raf.seek(len);
            raf.read(buf, 0, 0x14);

            // Byte 7 of the trailer is not checked.
            if (buf[0] != 0x12 || buf[1] != 0x0 ||
                    buf[2] != 0x45 || buf[3] != 0x52 ||
                    buf[4] != 0x45 || buf[5] != 0x42 ||
                    buf[6] != 0x0 ||
                    (len + 0x14 != byte2Int(buf, 8))
                    )
                return false;

            int ncrc = byte2Int(buf, 0xC);
            int nBakcrc = byte2Int(buf, 0x10);

            raf.seek(0);

            CRC32 crc32 = new CRC32();
            int nRead;
            // Reads at most 2048 bytes per pass: 5,000 bytes go as 2048, 2048 and 904. An early
            // end of file stops the loop with a partial CRC.
            while (len > 0) {
                nRead = (len > buf.length) ? buf.length : len;
                if ((nRead = raf.read(buf, 0, nRead)) == -1) break;
                len -= nRead;
                crc32.update(buf, 0, nRead);
            }

            // The CRC32 value is narrowed to int so it can be compared with the signed values read
            // by byte2Int. A match on either stored CRC passes.
            int crc = (int) crc32.getValue();
            if (crc == ncrc) return true;
            if (crc == nBakcrc) return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean checkFile(File file, String password) {
        // A file with a valid trailer passes without the password test; otherwise every entry must
        // be readable with the password.
        return (checkWriteCompleted(file, password) ? true : checkPassword(file, password));
    }

    public static boolean checkFile(String file, String password) {
        return checkFile(new File(file), password);
    }

    /**
     * 将ZIP文件另存为一个新的文件.
     *
     * @param from     需要保存的文件.
     * @param to       保存到的文件.
     * @param password 密码.
     * @return 保存是否成功.
     */
    public static boolean recoverZIP(File from, File to, String password) {
        ArchiveWriter writer = null;
        ArchiveReader reader = null;
        try {
            // Both archives get the same password. Because move skips document.xml, the new file
            // does not receive that entry.
            writer = ArchiveFactory.createZipWriter(to);
            reader = ArchiveFactory.openZipRecovery(from, 1);
            reader.setPassword(password);
            writer.setPassword(password);
            move(reader, writer, null);
            // true is returned only after every entry has been moved. Any exception yields false
            // and may leave a partly written target.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The writer is closed before the reader, each in its own try so one failure does not
            // stop the other.
            if (null != writer) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 获取当前程序的版本.
     */
    public static String getAppVersionName(Context context) {
        String vName = null;
        try {
            // Returns null when the package lookup throws NameNotFoundException.
            vName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return vName;
    }
}
