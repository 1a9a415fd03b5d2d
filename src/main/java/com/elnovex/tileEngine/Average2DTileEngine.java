/*
 * Tile engine whose block manager is an Average2DBlockManager sharing the inherited cache manager.
 */
package com.elnovex.tileEngine;

import com.elnovex.tileEngine.layout.Average2DBlockManager;

public class Average2DTileEngine extends TileEngine {
	public Average2DTileEngine() {
		blockManager = new Average2DBlockManager();
		blockManager.setBitmapCache(cacheManager);
	}
}
