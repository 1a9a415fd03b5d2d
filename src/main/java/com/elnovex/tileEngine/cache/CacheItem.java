package com.elnovex.tileEngine.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.FloatMath;
import android.util.Log;

import com.elnovex.tileEngine.DataSource;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One cached block with two bitmaps: a ready buffer for drawing and a load buffer filled in the
 * background. The state moves IDLE to LOADING to READY or FAILED, while CANCELING marks an
 * interrupted load.
 */
public class CacheItem {
    public static final int NO_BLOCK = -1;
    static final int FLAG_LOADED = 1;
    static final int FLAG_CACHED = 2;

    private static final float DEFAULT_SCALE = 1.0f;

    private static final float MIN_SCALE = 0f;

    private static final boolean CACHE_ENABLED = true;

    private static final String TAG = "CacheItem";

    private static final int STATE_IDLE = 0;

    private static final int STATE_LOADING = 1;

    private static final int STATE_READY = 2;

    private static final int STATE_CANCELING = 3;

    private static final int STATE_FAILED = 4;

    private int block; // The block number.

    private int width; // The width of the item. Usually, the same as block
                       // width.

    private int height; // The height of the item. Usually, the same as block
                        // height.

    private int id; // The unique id of the item.

    private CachePool pool; // The cache pool.

    private int lastUsed; // The sequence of last used time.

    // Whether the current loading should be canceled.
    private AtomicBoolean cancelFlag = new AtomicBoolean();

    // The buffer contains the result of a previous successful caching.
    private ItemBuffer readyBuffer = new ItemBuffer();

    // The buffer used for the current loading.
    private ItemBuffer loadBuffer = new ItemBuffer();

    // The scale of the next expected reload.
    private float scale = MIN_SCALE;

    // basic state
    private AtomicInteger state = new AtomicInteger();

    // A lock that locks the action loading of the item.
    private ReentrantLock loadLock = new ReentrantLock();

    // The number of threads using this item.
    private AtomicInteger refCount = new AtomicInteger();

    /**
     * Creates a new {@code CacheItem}.
     */
    CacheItem(CachePool pool, int id) {
        this.pool = pool;
        this.id = id;
    }

    /**
     * Cancels the current loading and releases the bitmaps associated with
     * this item.
     */
    public void recycle() {
        cancelLoad();
        releaseBuffer();
        clearReady();
    }

    public int getId() {
        return id;
    }

    /**
     * An item already READY keeps its bitmap when its block changes, so it may still show the old
     * block's image until invalidated elsewhere.
     */
    public void setBlock(int blockNumber) {
        if (block != blockNumber) {
            int oldState = state.get();
            block = blockNumber;
            if (oldState != STATE_READY)
                invalidate();
        }
    }

    public int getBlock() {
        return block;
    }

    /**
     * Marks the state of this item as invalid. The item will be re-cached in
     * the future.
     */
    public void invalidate() {
        cancelLoad();
        // Only READY or FAILED items go back to IDLE; a running load is canceled first so that it
        // cannot reach READY later.
        boolean ret = state.compareAndSet(STATE_READY, STATE_IDLE);
        if (!ret)
            ret = state.compareAndSet(STATE_FAILED, STATE_IDLE);
        if (ret)
            Log.v(TAG, "Invalidate item:" + block);
    }

    /**
     * Draws the block to the specified canvas. The block bitmap will be rendered
     * with the inverse of its scale in both x and y direction.
     * @param c The canvas to use.
     * @return true if the bitmap is successfully drawn.
     */
    public boolean draw(Canvas c) {
        boolean ret = false;
        // Drawing locks the ready buffer so a loader thread cannot swap its bitmap mid-draw.
        synchronized (readyBuffer) {
            if (readyBuffer.isValid())
                ret = readyBuffer.drawTo(c);
        }
        return ret;
    }

    public boolean isReady() {
        return readyBuffer.isValid();
    }

    /**
     * Sets the current scale of the cache item. If the new scale is different
     * with the previous one, the item will be reloaded in future.
     * @param scale The new scale.
     */
    public void setScale(float scale) {
        // The comparison uses the effective scale, which is MIN_SCALE when nothing is ready, so an
        // empty item always takes the new scale.
        if (readyBuffer.getEffectiveScale() != scale) {
            this.scale = scale;
            invalidate();
        }
    }

    /**
     * Sets the block width of the cache item. If the new width is different
     * with the previous one, the item will be reloaded in future.
     * @param width The new block width for the item.
     */
    public void setWidth(int width) {
        if (this.width != width) {
            this.width = width;
            invalidate();
        }
    }

    /**
     * Sets the block height of the cache item. If the new height is different
     * with the previous one, the item will be reloaded in future.
     * @param height The new block height for the item.
     */
    public void setHeight(int height) {
        if (this.height != height) {
            this.height = height;
            invalidate();
        }
    }

    /**
     * Marks the current state of this item as "loading pending", if it was
     * "waiting".
     * @return true if the item is now "loading pending".
     */
    boolean markLoading() {
        return state.compareAndSet(STATE_IDLE, STATE_LOADING);
    }

    /**
     * Loads the drawing of the block into the load buffer. This method can be
     * only called while the item is marked as loading by markLoading().
     * @param ds DataSource for dumping.
     * @return FLAG_LOADED if the block was loaded, FLAG_CACHED if no bitmap
     *         could be allocated while the pool is over budget, otherwise 0.
     */
    int load(DataSource ds) {
        Log.v(TAG, "Cache block " + block + " in thread " + android.os.Process.myTid());
        int ret = 0;
        int code = ds.NeedReload(block, readyBuffer.getEffectiveScale(), scale);
        // A zero from NeedReload means the current bitmap is enough, so the item becomes READY
        // without loading.
        if (code == 0) {
            state.set(STATE_READY);
            Log.v(TAG, "No need to cache block " + block);
        } else {
            loadLock.lock();
            // Whether the state has to be cleaned up after a failed loading.
            boolean clear = false;
            try {
                // Prepare the buffer to load.
                loadBuffer.setScale(scale);
                if (!loadBuffer.allocate()) {
                    Log.v(TAG, "Failed to prepare cache for block " + block);
                    // Under memory pressure the item goes back to IDLE for a later retry, and
                    // FLAG_CACHED tells the worker to shrink the pool.
                    if (pool.isOverBudget() && state.compareAndSet(STATE_LOADING, STATE_IDLE)) {
                        return FLAG_CACHED;
                    }
                    clear = true;
                    return 0;
                }
                // The cancel flag is cleared only after allocation, and the state is then
                // rechecked so that a cancel arriving meanwhile still stops the load.
                Canvas c = new Canvas(loadBuffer.bitmap);
                cancelFlag.set(false);

                // Stop if the loading was canceled meanwhile.
                if (state.get() != STATE_LOADING) {
                    clear = true;
                    return 0;
                }

                code = ds.Load(block, loadBuffer.scale, 0, c, cancelFlag);
                // The result is published only if the state is still LOADING, so a load canceled
                // during Load is thrown away.
                if ((code != 0) && state.compareAndSet(STATE_LOADING, STATE_READY)) {
                    loadBuffer.resultCode = code;
                    synchronized (readyBuffer) {
                        // The buffers are swapped rather than copied, so the old ready bitmap
                        // becomes the next load buffer and is reused.
                        readyBuffer.swapWith(loadBuffer);
                    }
                    Log.v(TAG, "Succeed to cache block " + block);
                    return FLAG_LOADED;
                }
                clear = true;
            } finally {
                loadLock.unlock();
                if (clear) {
                    // Cleanup puts a canceled load back to IDLE and marks any other failure as
                    // FAILED, which invalidate can later reset.
                    boolean ret1 = state.compareAndSet(STATE_CANCELING, STATE_IDLE);
                    if (ret1)
                        Log.v(TAG, "Canceled caching block " + block);
                    if (state.compareAndSet(STATE_LOADING, STATE_FAILED))
                        Log.v(TAG, "Failed to cache block " + block);
                }
            }
        }
        return ret;
    }

    /**
     * Cancels the current loading if it is not yet finished. Called by other
     * threads.
     */
    void cancelLoad() {
        // Only a running load is canceled; the flag is polled by the data source.
        if (state.compareAndSet(STATE_LOADING, STATE_CANCELING)) {
            cancelFlag.set(true);
            Log.v(TAG, "Cancel cache block " + block);
        }
    }

    void notifyCallback(BitmapCache.CacheListener callback) {
        if (callback != null) {
            callback.onBlockChanged(block);
        }
    }

    /**
     * Gets the sequence when the item is used most recently.
     * @return An integer denoting the used time.
     */
    int getLastUsed() {
        return lastUsed;
    }

    /**
     * Sets the sequence when the item is used most recently.
     * @param time An integer denoting the used time.
     */
    void setLastUsed(int time) {
        lastUsed = time;
    }

    /**
     * Increases the number of threads referring to this item.
     */
    void acquire() {
        refCount.incrementAndGet();
    }

    /**
     * Decreases the number of threads referring to this item.
     */
    void release() {
        refCount.decrementAndGet();
    }

    /**
     * Returns true if this item is still being referred by some thread.
     */
    boolean isInUse() {
        return refCount.get() > 0;
    }

    /**
     * Releases the bitmap buffer associated with the item.
     * @return true if the associated memory is successfully released.
     */
    boolean releaseBuffer() {
        // A READY item frees its spare load buffer only if no load holds the lock; an IDLE item is
        // parked in CANCELING so no loader starts while the buffer is freed.
        if (state.get() == STATE_READY) {
            if (loadLock.tryLock()) {
                try {
                    loadBuffer.free();
                } finally {
                    loadLock.unlock();
                }
            }
        } else if (state.compareAndSet(STATE_IDLE, STATE_CANCELING)) {
            loadBuffer.free();
            state.compareAndSet(STATE_CANCELING, STATE_IDLE);
        }
        // True when nothing is held, which the pool uses to decide whether it is over budget.
        return loadBuffer.bitmap == null;
    }

    /**
     * Clears all ready buffers of the item.
     */
    void clearReady() {
        synchronized (readyBuffer) {
            readyBuffer.free();
        }
    }

    // A collection of a bitmap and its associated information.
    private class ItemBuffer {
        public Bitmap bitmap; // the bitmap of this buffer.
        public int resultCode; // the result code of the bitmap.
        public float scale = 1.0f; // the scale in use of the bitmap.

        public boolean isValid() {
            return (resultCode != 0) && (bitmap != null);
        }

        public float getEffectiveScale() {
            return isValid() ? scale : MIN_SCALE;
        }

        public void swapWith(ItemBuffer buffer) {
            if (resultCode != buffer.resultCode) {
                int code = resultCode;
                resultCode = buffer.resultCode;
                buffer.resultCode = code;
            }
            if (scale != buffer.scale) {
                float s = scale;
                scale = buffer.scale;
                buffer.scale = s;
            }

            // In order to reuse the bitmap, just swap the bitmap of this buffer
            // and that of the param buffer.
            Bitmap b = bitmap;
            bitmap = buffer.bitmap;
            buffer.bitmap = b;
        }

        public boolean drawTo(Canvas c) {
            boolean ret = false;
            if (isValid()) {
                c.scale(1f / scale, 1f / scale);
                c.drawBitmap(bitmap, 0f, 0f, null);
                ret = true;
            }
            return ret;
        }

        public boolean allocate() {
            if (bitmap == null) {
                // The bitmap size follows the scale, rounded up, for example 100 by 1.5 gives 150
                // pixels.
                int w = (int) FloatMath.ceil(width * scale);
                int h = (int) FloatMath.ceil(height * scale);
                bitmap = pool.allocateBitmap(CacheItem.this, w, h);
            }
            return bitmap != null;
        }

        public void setScale(float scale) {
            // MIN_SCALE is never used as a load scale; a real change frees the bitmap so the next
            // allocate call matches the new size.
            if ((scale != MIN_SCALE) && (scale != this.scale)) {
                this.scale = scale;
                free();
            }
        }

        public void free() {
            if (bitmap != null) {
                pool.recycleBitmap(bitmap);
                bitmap = null;
            }
        }
    }

}
