/*
 * Implements BitmapCache by handing item bookkeeping and bitmap memory to a CachePool and
 * background loading to a ThreadManager, both built in the constructor. destroy shuts the loader
 * down before clearing the pool and nulls both fields, so no other method may be called after it.
 */
package com.elnovex.tileEngine.cache;

import android.graphics.Bitmap;

import com.elnovex.tileEngine.DataSource;
import com.elnovex.tileEngine.ThreadController;

public class CacheManager implements BitmapCache {
    private CachePool pool;
    private ThreadManager loader;
    private int sequence;

    public CacheManager() {
        pool = new CachePool();
        loader = new ThreadManager(this);
    }

    @Override
    public void setCallback(CacheListener callback) {
        loader.setCallback(callback);
    }

    public CacheItem createItem() {
        return pool.createItem();
    }

    public CacheItem getItem(int id) {
        return pool.getItem(id);
    }

    public void releaseItem(CacheItem item) {
        pool.releaseItem(item);
    }

    @Override
    public void setConfig(Bitmap.Config config) {
        pool.setConfig(config);
    }

    public void putItems(CacheItem[] blocks) {
        int len = blocks.length;
        // Walks backwards so index 0 gets the highest sequence, and eviction clears the lowest
        // first; after sequence 10, a three-item array gets 13, 12 and 11.
        for (int i = len - 1; i >= 0; i--) {
            blocks[i].setLastUsed(++sequence);
        }
        loader.setCacheItems(blocks);
    }

    public void setDataSource(DataSource ds) {
        loader.setDataSource(ds);
    }

    public void setCacheSize(int maxMemory) {
        pool.setMaxSize(maxMemory);
    }
    
    public ThreadController getThreadController(){
        return loader;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBlockRemoved(int block) {
    }

    public void destroy() {
        loader.shutdown();
        pool.clear();
        loader = null;
        pool = null;
    }
}
