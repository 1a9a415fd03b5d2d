package com.norvenix.literary.activity.reader.epub;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Opens an EPUB: unzips it into the app's files folder under destFolderName, reads
 * META-INF/container.xml for the package (OPF) file, and from that the reading order (spine).
 * Chapters are handed out as file:// URLs a WebView can load.
 */
public class EpubManipulator {

    private final File bookDir;
    /** Spine documents in reading order, as absolute paths. */
    private final List<String> spine = new ArrayList<String>();
    /**
     * 0 before any chapter is asked for, so the first goToNextChapter gives chapter 1.
     */
    private int currentSpineElementIndex = 0;

    public EpubManipulator(String epubPath, String destFolderName, Context context) throws Exception {
        // Extracted into the app's private files; files already in a folder of this name are
        // written over entry by entry.
        bookDir = new File(context.getFilesDir(), destFolderName);
        unzip(new File(epubPath), bookDir);
        String opfPath = readRootFilePath(new File(bookDir, "META-INF/container.xml"));
        if (opfPath == null) {
            throw new IOException("no rootfile in META-INF/container.xml");
        }
        File opf = new File(bookDir, opfPath);
        readSpine(opf);
        // A book with no chapter that can be resolved fails here instead of at the first
        // getSpineElementPath.
        if (spine.isEmpty()) {
            throw new IOException("empty spine in " + opfPath);
        }
    }

    /**
     * URL of the spine element at index; the index becomes the current chapter.
     */
    public String getSpineElementPath(int elementIndex) {
        // A bad index throws and leaves the current chapter unchanged.
        if (elementIndex < 0 || elementIndex >= spine.size()) {
            throw new IndexOutOfBoundsException("no chapter " + elementIndex);
        }
        currentSpineElementIndex = elementIndex;
        return "file://" + spine.get(elementIndex);
    }

    /**
     * Throws past the last chapter.
     */
    public String goToNextChapter() {
        return getSpineElementPath(currentSpineElementIndex + 1);
    }

    /**
     * Throws before the first chapter.
     */
    public String goToPreviousChapter() {
        return getSpineElementPath(currentSpineElementIndex - 1);
    }

    private static void unzip(File epub, File destDir) throws IOException {
        // The trailing separator stops a sibling folder such as bookX from passing the prefix test
        // for book.
        String destRoot = destDir.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(epub);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destDir, entry.getName());
                // Canonical paths resolve ".." and links, so an entry such as ../x is refused
                // before anything is written outside the book folder.
                if (!out.getCanonicalPath().startsWith(destRoot)) {
                    throw new IOException("entry outside the book folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A zip may list a file before its folder, or have no folder entries at all.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    private static XmlPullParser openParser(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces on, getName gives local names such as rootfile, without a prefix.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(in, null);
        return parser;
    }

    /**
     * The full-path of the first rootfile in container.xml, relative to the book folder.
     */
    private static String readRootFilePath(File container) throws Exception {
        InputStream in = new FileInputStream(container);
        try {
            XmlPullParser parser = openParser(in);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
                    // Only the first rootfile counts; the result is null if that element has no
                    // full-path.
                    return parser.getAttributeValue(null, "full-path");
                }
            }
            return null;
        } finally {
            in.close();
        }
    }

    /**
     * Reads the manifest (id to href) and the spine (idrefs in reading order) of the OPF file.
     */
    private void readSpine(File opf) throws Exception {
        Map<String, String> manifest = new HashMap<String, String>();
        List<String> idrefs = new ArrayList<String>();
        InputStream in = new FileInputStream(opf);
        try {
            XmlPullParser parser = openParser(in);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("item".equals(parser.getName())) {
                    // A later item with the same id replaces the earlier one.
                    manifest.put(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "href"));
                } else if ("itemref".equals(parser.getName())) {
                    idrefs.add(parser.getAttributeValue(null, "idref"));
                }
            }
        } finally {
            in.close();
        }
        File opfDir = opf.getParentFile();
        for (String idref : idrefs) {
            String href = manifest.get(idref);
            // An itemref whose idref is not in the manifest is skipped, so the spine can be
            // shorter than the list of idrefs.
            if (href != null) {
                // href is relative to the OPF's folder: OEBPS/content.opf with text/ch1.xhtml
                // gives OEBPS/text/ch1.xhtml.
                spine.add(new File(opfDir, href).getPath());
            }
        }
    }
}
