package com.elnovex.tileEngine.cache;

import android.graphics.Bitmap;

/**
 * A pool of reusable cache items; items fetched or created here should be handed back through
 * releaseItem.
 */
public interface BitmapCache {
    void setConfig(Bitmap.Config config);

    CacheItem createItem();

    void putItems(CacheItem[] blocks);

    CacheItem getItem(int id);

    void releaseItem(CacheItem item);

    /**
     * Sets the callback to be invoked when some image is reloaded in
     * background.
     * 
     * @param cb  A callback to be invoked when some image is reloaded
     *            in background.
     */
    void setCallback(CacheListener cb);

    /**
     * Listener to get notified when a block should be re-displayed.
     */
    public interface CacheListener {
        /**
         * Notifies that the specified block is replaced and should be paint
         * again.
         * 
         * @param blockNumber The block number.
         */
        void onBlockChanged(int blockNumber);
    }
}
