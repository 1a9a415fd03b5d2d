/*
 * Describes the block layout a caller configures: block and total sizes, insertion and removal of
 * blocks, rows and columns, a background painter for blocks without a ready bitmap, and the number
 * of cached blocks. In BlocksManager the setters only record changes, and submit applies them in
 * one batch, returning false while the layout cannot yet be computed.
 */
package com.elnovex.tileEngine;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface BlocksInfo {
	/**
	 * Passed to invalidateBlock to mark every block dirty instead of a single one.
	 */
	public final static int ALL_BLOCK = -1;
	
	public void setBackground(Background background);
		
	public void invalidateBlock(int position);

	public void setCacheBlockCount(int count);

	public int getBlocksCount();

	public void insertBlock(int position);

	public void removeBlock(int position);

	public void setBlockWidth(int block, int width);

	public void setBlockHeight(int block, int height);

	public int getBlockWidth(int block);

	public int getBlockHeight(int block);

	public void setTotalWidth(int totalWidth);

	public void setTotalHeight(int totalHeight);

	public int getTotalWidth();

	public int getTotalHeight();

	public void getBlockRect(int block, RectF rect);

	public boolean submit();
	
	public interface Background {
		
		public void draw(int block, float zoom, Canvas c);
		
	}
	
	public void insertRow(int block);
	
	public void removeRow(int block);
	
	public void insertColumn(int block);
	
	public void removeColumn(int block);
}
