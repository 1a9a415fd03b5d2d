package com.elnovex.tileEngine.layout;

import com.elnovex.tileEngine.BlocksInfo;
import com.elnovex.tileEngine.cache.CacheManager;

/**
 * Entry point tying together block information, viewport, layer and bitmap cache.
 */
public interface TileEngine2 {
    /**
     * Returns the blocks information object.
     * 
     * @return the {@link BlocksInfo}.
     */
    BlocksInfo getBlocksInfo();

    /**
     * Gets the viewport manager.
     * 
     * @return The <code>{@link TileViewport}</code> interface that manages the
     * viewport.
     */
    TileViewport getViewport();

    /**
     * Gets the layer manager.
     * 
     * @return The <code>{@link TileLayer}</code> interface that manages the
     * layer.
     */
    TileLayer getLayer();

    /**
     * Sets the bitmap cache object.
     * 
     * @param cacheManager The <code>{@link CacheManager}</code> object used for
     *        caching bitmaps.
     */
    void setBitmapCache(CacheManager cacheManager);

    /**
     * refresh the engine.
     */
    void refresh();
}
