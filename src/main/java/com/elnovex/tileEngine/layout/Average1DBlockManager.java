/*
 * Layout manager for a single row or column of equal blocks: it creates an Average1DBlocks and a
 * controller, links both to itself and returns them to the base class.
 */
package com.elnovex.tileEngine.layout;

import com.elnovex.tileEngine.BlocksInfo;

public class Average1DBlockManager extends AbstractBlockManager implements TileEngine2 {

	private Average1DBlocks blocks;

	private AbstractBlockController controller;

	public Average1DBlockManager() {
		blocks = new Average1DBlocks();
		controller = new AbstractBlockController();
		// Linking happens only after both objects exist, because each setBlockManager call reads
		// the other part through this manager.
		blocks.setBlockManager(this);
		controller.setBlockManager(this);
	}

	@Override
	public AbstractBlockController getBlockController() {
		return controller;
	}

	@Override
	public BlocksManager getBlocks() {
		return blocks;
	}

	@Override
	public TileLayer getLayer() {
		return getBlockController();
	}

	@Override
	public BlocksInfo getBlocksInfo() {
		return this.getBlocks();
	}
}
