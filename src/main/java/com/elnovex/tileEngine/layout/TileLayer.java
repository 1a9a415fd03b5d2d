/*
 * Declares a scaled layer of blocks: changing and reading the layer scale and per-block scales,
 * checking cache state, prefetching around a centre block, drawing blocks, invalidating or
 * clearing cached blocks, mapping blocks, and a listener told when a block loads or the layer
 * changes.
 */
package com.elnovex.tileEngine.layout;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.SparseIntArray;

public interface TileLayer {
    boolean applyScale(float scale);

    boolean zoomTo(float scale);

    boolean scaleTo(float newScale);

    float getScale();

    float getBlockScale(int block);

    boolean isBlockCached(int block);

    void prefetchBlock(int currentBlock);

    void drawBlockInRect(int block, RectF rect, Canvas canvas);

    boolean isLoading();

    boolean isReady();

    void invalidateBlocks(int[] blks);

    void clearCache();

    void setListener(LayerListener listener);

    void setBlockMapping(SparseIntArray blockMapping);

    void setBlockScale(int block, float scale);

    void drawBlock(int block, Canvas canvas);

    int getCentreBlock();

    void setCentreBlock(int block);

    interface LayerListener {
        void onBlockLoaded(int blockNum);

        void onLayerChanged();
    }
}
