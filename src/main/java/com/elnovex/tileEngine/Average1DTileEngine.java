/*
 * Tile engine whose block manager is an Average1DBlockManager sharing the inherited cache manager.
 */
package com.elnovex.tileEngine;

import com.elnovex.tileEngine.layout.Average1DBlockManager;

public class Average1DTileEngine extends TileEngine {
	public Average1DTileEngine() {
		blockManager = new Average1DBlockManager();
		blockManager.setBitmapCache(cacheManager);
	}
}
