/*
 * Layout manager that pairs a BlockGridLayout with a controller, links both to itself after both
 * exist, and returns them to the base class.
 */
package com.elnovex.tileEngine.layout;

import com.elnovex.tileEngine.BlocksInfo;

public class Average2DBlockManager extends AbstractBlockManager implements TileEngine2 {

	private BlockGridLayout blocks;

	private AbstractBlockController controller;

	public Average2DBlockManager() {
		blocks = new BlockGridLayout();
		controller = new AbstractBlockController();
		// Linking waits until both objects exist, because each setBlockManager call reads the
		// other part through this manager.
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
