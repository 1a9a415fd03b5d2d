package com.elnovex.widget.inkBrowser.paragraph;

import android.graphics.Bitmap;

import com.elnovex.pennable.text.TextException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shared cache of the rendered stroke layouts of the visible paragraphs of the attached
 * ParagraphsNode. A paragraph's bitmap is rendered on first use and dropped when the paragraph
 * changes or leaves the visible range.
 */
public class ParagraphCache {
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static ParagraphCache instance;

    private final HashMap<ParagraphNode, Bitmap> bitmaps = new HashMap<ParagraphNode, Bitmap>();
    private ParagraphsNode paragraphs;
    private int startIndex = -1;
    private int endIndex = -1;

    public static synchronized ParagraphCache getInstance() {
        if (instance == null) {
            instance = new ParagraphCache();
        }
        return instance;
    }

    /**
     * Makes the cache serve the given paragraph list; bitmaps of the previous one are dropped.
     */
    public static void attach(ParagraphsNode node) {
        ParagraphCache cache = getInstance();
        // Locks the same monitor as the synchronized methods, so no lookup sees a half-switched
        // list.
        synchronized (cache) {
            cache.clear();
            cache.paragraphs = node;
            // -1 means no visible range until the next updateRange call, so nothing is served
            // before that.
            cache.startIndex = -1;
            cache.endIndex = -1;
        }
    }

    public synchronized void markDirty(ParagraphNode paragraph) {
        evict(paragraph);
    }

    public synchronized void evict(ParagraphNode paragraph) {
        Bitmap b = bitmaps.remove(paragraph);
        if (b != null) {
            b.recycle();
        }
    }

    /**
     * Records the visible paragraphs startIndex..endIndex (-1: none) and drops the others.
     */
    public synchronized void updateRange(float scrollOffset, int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        // Removed through the iterator so the map can shrink while it is walked.
        Iterator<Map.Entry<ParagraphNode, Bitmap>> it = bitmaps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ParagraphNode, Bitmap> e = it.next();
            if (!isVisible(e.getKey())) {
                // A bitmap recycled here can no longer be drawn, even one a caller got from
                // getBitmap earlier.
                e.getValue().recycle();
                it.remove();
            }
        }
    }

    /**
     * The rendered strokes of a visible paragraph, or null when it is not visible or cannot be
     * rendered; the caller then draws the layout itself.
     */
    public synchronized Bitmap getBitmap(ParagraphNode paragraph) {
        if (!isVisible(paragraph)) {
            return null;
        }
        Bitmap b = bitmaps.get(paragraph);
        if (b == null) {
            try {
                b = paragraph.renderBitmap();
                bitmaps.put(paragraph, b);
            } catch (TextException e) {
                b = null;
            }
        }
        return b;
    }

    private boolean isVisible(ParagraphNode paragraph) {
        if (paragraphs == null || startIndex < 0) {
            return false;
        }
        // A paragraph not in the list gives -1, which is below any valid startIndex.
        int index = paragraphs.indexOf(paragraph);
        return index >= startIndex && index <= endIndex;
    }

    private void clear() {
        for (Bitmap b : bitmaps.values()) {
            b.recycle();
        }
        bitmaps.clear();
    }
}
