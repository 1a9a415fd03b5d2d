package com.elnovex.tileEngine.cache;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

public class CachePool {
    private static final String TAG = "CachePool";

    private int nextId; // The id for the next created item.
    private ArrayList<CacheItem> items; // The list of all items.
    private int usedMemory; // The total bytes of memory used by bitmaps.
    private int minSize; // The minimum size of memory to be used for cache.
    private int maxSize; // The maximum size of memory to be used for cache.
    private boolean overBudget; // Whether some load buffer could not be released
                                // during the last eviction.

    private Comparator<CacheItem> priorityComparator;

    private Bitmap.Config bitmapConfig; // The pixel format of the bitmap to be
                                       // allocated.

    private Object memoryLock; // The lock used for memory updates.

    public CachePool() {
        priorityComparator = new Comparator<CacheItem>() {
            public int compare(CacheItem obj1, CacheItem obj2) {
                return compareItems(obj1, obj2);
            }

            // Ascending last-used order puts the least recently used items first for eviction.
            public int compareItems(CacheItem item1, CacheItem item2) {
                return item1.getLastUsed() - item2.getLastUsed();
            }
        };

        bitmapConfig = Bitmap.Config.ARGB_8888;

        items = new ArrayList<CacheItem>();

        // Eviction never shrinks memory below minSize.
        minSize = 4 * 1024 * 1024;
        maxSize = 20 * 1024 * 1024;

        memoryLock = new Object();

        // Starts out over budget, so a failed allocation before the first eviction is treated as
        // memory pressure.
        overBudget = true;
    }

    /**
     * Creates a new {@link CacheItem} and adds it to the internal list.
     * @return The created item.
     */
    CacheItem createItem() {
        CacheItem item = new CacheItem(this, nextId++);
        item.acquire();
        synchronized (items) {
            items.add(item);
        }
        return item;
    }

    /**
     * Gets the {@link CacheItem} from the internal list with the given id.
     * @param id The id of the item.
     * @return The found item.
     */
    CacheItem getItem(int id) {
        CacheItem t = null;
        if (id >= 0) {
            synchronized (items) {
                Iterator<CacheItem> iter = items.iterator();
                while (iter.hasNext()) {
                    CacheItem item = iter.next();
                    if (item.getId() == id) {
                        t = item;
                        break;
                    }
                }
            }
        }
        if (t != null)
            t.acquire();
        return t;
    }

    /**
     * Releases the item to the pool.
     * @param item The item to be released.
     */
    public void releaseItem(CacheItem item) {
        if (item != null)
            item.release();
    }

    /**
     * Sets the pixel format of the bitmaps to allocate.
     * @param config The new pixel format to use.
     */
    void setConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
    }

    /**
     * Allocates memory for a bitmap. This can be called by a cache thread.
     * @param item The {@code CacheItem} that the bitmap will be put into.
     * @param w The width of the bitmap.
     * @param h The height of the bitmap.
     * @return The allocated bitmap, or null if allocation fails.
     */
    synchronized Bitmap allocateBitmap(CacheItem item, int w, int h) {
        // Allocation is synchronized so that eviction and the budget check happen together; an
        // OutOfMemoryError just yields null.
        int sz = sizeOf(w, h);
        if (usedMemory + sz > maxSize)
            evictItems(sz, item.getLastUsed());
        Bitmap bmp = null;
        if (usedMemory + sz <= maxSize) {
            try {
                bmp = Bitmap.createBitmap(w, h, bitmapConfig);
                synchronized (memoryLock) {
                    // The real byte count is recorded, which may differ from the sizeOf estimate.
                    usedMemory += bmp.getByteCount();
                }
            } catch (OutOfMemoryError oom) {
            }
        }
        return bmp;
    }

    /**
     * Releases the bitmap memory.
     * @param bmp The bitmap whose memory is to be released.
     */
    void recycleBitmap(Bitmap bmp) {
        if (bmp != null) {
            synchronized (memoryLock) {
                usedMemory -= bmp.getByteCount();
            }
            bmp.recycle();
        }
    }

    /**
     * Sets the upper limit of memory to be used for cache bitmaps.
     * @param sz The maximum number of bytes of the cache memory.
     */
    void setMaxSize(int sz) {
        // A value below the minimum is logged but still applied.
        if (sz < minSize) {
            Log.e(TAG, "The cache pool size is too small.");
        }
        this.maxSize = sz;
    }

    boolean isOverBudget() {
        return overBudget;
    }

    void clear() {
        items = null;
    }

    /**
     * Formats other than RGB_565 and ARGB_8888 count as 0 bytes and never trigger eviction.
     */
    private int sizeOf(int w, int h) {
        int sz = 0;
        switch (bitmapConfig) {
        case RGB_565:
            sz = w * h * 2;
            break;
        case ARGB_8888:
            sz = w * h * 4;
            break;
        default:
            break;
        }
        return sz;
    }

    /**
     * Frees memory for the next loading operations. The load buffers of the
     * items are released first, least recently used first; if that is not
     * enough, the ready buffers of the items whose last used is less than the
     * specified one are cleared.
     * @param sz The memory size that is required to be available in bytes.
     * @param curLastUsed The last used time of the @CacheItem being loaded.
     *        Bitmap of the item whose last used times is less than this value
     *        will be evicted. This value can be MAX_INT to specify no
     *        limitation.
     * @return The number of bytes freed.
     */
    int evictItems(int sz, int curLastUsed) {
        int ret = 0;
        if (isOverMinSize()) {
            int usedMem = usedMemory;
            CacheItem[] sortedItems = sortedItems();
            overBudget = false;
            // First, release the load buffers of the items.
            for (CacheItem item : sortedItems) {
                // Over budget stays true if any load buffer could not be freed during this pass.
                overBudget = !item.releaseBuffer() || overBudget;

                ret = usedMem - usedMemory;
                if ((ret > sz) || !isOverMinSize())
                    break;
            }
            // If that is not enough...
            if ((ret < sz) && isOverMinSize()) {
                // Second, clear the ready buffers of the items used before
                // the item being loaded.
                for (CacheItem item : sortedItems) {
                    // Only items used before the one being loaded lose their ready bitmaps, so a
                    // newer item cannot be evicted for an older one.
                    if (item.getLastUsed() >= curLastUsed)
                        break;
                    item.clearReady();
                    ret = usedMem - usedMemory;
                    if ((ret > sz) || !isOverMinSize())
                        break;
                }
            }
        }
        return ret;
    }

    private boolean isOverMinSize() {
        return usedMemory > minSize;
    }

    /**
     * Returns a sorted array of items from the internal list. The order of
     * items from the internal list will not change after this method is called.
     * @return The sorted array of items.
     */
    CacheItem[] sortedItems() {
        CacheItem[] ret = new CacheItem[0];
        synchronized (items) {
            ret = items.toArray(ret);
        }
        Arrays.sort(ret, priorityComparator);
        return ret;
    }
}
