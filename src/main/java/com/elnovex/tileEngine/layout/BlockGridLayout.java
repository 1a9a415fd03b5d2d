package com.elnovex.tileEngine.layout;

import android.graphics.RectF;

/**
 * This class implements the structure and algorithms of grid blocks layout.The
 * layout is built of the individual so-called "blocks". The blocks is displayed
 * in a block list and laid out in a grid.
 *
 */
public class BlockGridLayout extends BlocksManager {

    /**
     * Block loading order.
     */
    static final int DIR_DOWN = 0;
    static final int DIR_RIGHT = 1;
    static final int DIR_UP = 2;
    static final int DIR_LEFT = 3;

    /**
     * Block numbers pack the column into the high 16 bits and the row into the low 16 bits, so a
     * grid must stay under 65536 rows for rowOf and columnOf to round-trip.
     */
    private int blockWidth; // The width of each block.
    private int blockHeight; // The height of each block.
    private int rowCount; // The number of rows.
    private int columnCount; // The number of columns.

    /**
     * The mask keeps only the row, for example block 0x00030005 gives row 5.
     */
    private static int rowOf(int block) {
        return block & 0xFFFF;
    }

    /**
     * An arithmetic shift, so block 0x00030005 gives column 3.
     */
    private static int columnOf(int block) {
        return block >> 16;
    }

    /**
     * Row 5, column 3 gives 0x00030005; a row of 65536 or more would spill into the column bits.
     */
    private static int toBlock(int row, int column) {
        return (column << 16) | row;
    }

    /**
     * All blocks share one width, so number is ignored; a change marks the whole layout dirty only
     * when the value really differs.
     */
    public void setBlockWidth(int number, int w) {
        if (blockWidth != w) {
            blockWidth = w;
            allDirty = true;
        }
    }

    /**
     * Sets the block height for the {@code Engine} object. Since all blocks in
     * the grid are all the same height, {@code number} is ignored.
     * @param number The internal block number.
     * @param h The block height in pixels(virtual coordinates).
     */
    public void setBlockHeight(int number, int h) {
        if (blockHeight != h) {
            blockHeight = h;
            allDirty = true;
        }
    }

    /**
     * Gets the block width for the {@code Engine} object. Since all blocks in
     * the grid are all the same width, {@code number} is ignored.
     * @param number The internal block number.
     * @return The block width in pixels (virtual coordinates).
     */
    public int getBlockWidth(int number) {
        return blockWidth;
    }

    /**
     * Gets the block height for the {@code Engine} object. Since all blocks in
     * the grid are all the same height, {@code number} is ignored.
     * @param number The internal block number.
     * @return The block height in pixels (virtual coordinates).
     */
    public int getBlockHeight(int number) {
        return blockHeight;
    }

    /**
     * Inserts a row at the given position and shifts the following blocks down.
     */
    public void insertRow(int row) {
        insertLine(row, true);
    }

    /**
     * Purposely not implemented in this class.
     */
    public void removeRow(int row) {
    }

    /**
     * Inserts a column at the given position and shifts the following blocks
     * right.
     */
    public void insertColumn(int column) {
        insertLine(column, false);
    }

    /**
     * Purposely not implemented in this class.
     */
    public void removeColumn(int column) {
    }

    /**
     * Gets the simple rectangular area of the layout specified by {@code
     * number}.
     * @param number The block number.
     * @param r Where the area of the specified layout will be saved after this
     * call.
     */
    public void getBlockRect(int number, RectF r) {
        // Edge blocks are clipped to the total size, so the last row or column may be narrower
        // than a full block.
        r.left = columnOf(number) * blockWidth;
        r.right = Math.min(r.left + blockWidth, totalWidth);
        r.top = rowOf(number) * blockHeight;
        r.bottom = Math.min(r.top + blockHeight, totalHeight);
    }

    @Override
    protected boolean updateLayout() {
        boolean result = false;
        // A zero in any dimension leaves the counts untouched and reports no update, which also
        // avoids dividing by zero.
        if ((blockWidth != 0) && (blockHeight != 0)
            && (totalWidth != 0)
            && (totalHeight != 0)) {
            // Ceiling division counts a partial trailing block, for example width 250 with blocks
            // of 100 gives 3 columns.
            columnCount = (totalWidth + blockWidth - 1) / blockWidth;
            rowCount = (totalHeight + blockHeight - 1) / blockHeight;
            cacheDirty = setBlocksCount(columnCount * rowCount);
            result = true;
        }
        return result;
    }

    @Override
    protected boolean isValidBlock(int block) {
        int row = rowOf(block);
        int column = columnOf(block);
        return (row >= 0) && (row < rowCount) && (column >= 0)
            && (column < columnCount);
    }

    @Override
    int getCentralBlock(RectF r) {
        // Both indices are clamped into the grid, so a rectangle outside the layout still maps to
        // its nearest edge block; an empty grid would give -1.
        int maxColumnCount = columnCount;
        int maxRowCount = rowCount;

        float xCentralPoint = (r.left + r.right) / 2;
        int xCentralBlock = (int) (xCentralPoint / blockWidth);
        if (xCentralBlock < 0)
            xCentralBlock = 0;
        else if (xCentralBlock >= maxColumnCount)
            xCentralBlock = maxColumnCount - 1;

        float yCentralPoint = (r.top + r.bottom) / 2;
        int yCentralBlock = (int) (yCentralPoint / blockHeight);
        if (yCentralBlock < 0)
            yCentralBlock = 0;
        else if (yCentralBlock >= maxRowCount)
            yCentralBlock = maxRowCount - 1;

        return toBlock(yCentralBlock, xCentralBlock);
    }

    @Override
    int[] getIntersectingBlocks(RectF r) {
        // The end indices are exclusive; subtracting 1 keeps an edge that falls exactly on a block
        // boundary from adding an extra block, for example bottom 200 with height 100 gives endRow
        // 2.
        int startRow = (int) (r.top / blockHeight);
        int endRow = (int) ((r.bottom - 1) / blockHeight) + 1;
        int startColumn = (int) (r.left / blockWidth);
        int endColumn = (int) ((r.right - 1) / blockWidth) + 1;
        int k = 0;
        // Results are not clipped to the grid, so callers may receive blocks outside rowCount or
        // columnCount.
        int[] blks = new int[(endColumn - startColumn) * (endRow - startRow)];
        for (int x = startColumn; x < endColumn; x++)
            for (int y = startRow; y < endRow; y++)
                blks[k++] = toBlock(y, x);

        return blks;
    }

    @Override
    protected int[] getBlockLoadOrder(int cacheSize, int currentBlock) {
        // The order is capped by the block count; an empty grid makes the array length 0 and
        // blocks[0] would throw.
        int blocksSize = Math.min(cacheSize, getBlocksCount());
        int[] blocks = new int[blocksSize];
        int row = rowOf(currentBlock);
        int column = columnOf(currentBlock);
        // Each limit is the coordinate at which the spiral turns; it grows by one per lap,
        // widening the ring around the current block.
        int[] limit = new int[] {
                row + 1, column + 1, row - 1, column - 1
        };
        int dir = DIR_DOWN;
        blocks[0] = currentBlock;
        // Walk a spiral around the current block, keeping only valid blocks.
        for (int k = 1; k < blocksSize;) {
            switch (dir) {
            case DIR_RIGHT:
                column++;
                if (column == limit[DIR_RIGHT]) {
                    dir = DIR_UP;
                    limit[DIR_RIGHT]++;
                }
                break;
            case DIR_DOWN:
                row++;
                if (row == limit[DIR_DOWN]) {
                    dir = DIR_RIGHT;
                    limit[DIR_DOWN]++;
                }
                break;
            case DIR_LEFT:
                column--;
                if (column == limit[DIR_LEFT]) {
                    dir = DIR_DOWN;
                    limit[DIR_LEFT]--;
                }
                break;
            case DIR_UP:
                row--;
                if (row == limit[DIR_UP]) {
                    dir = DIR_LEFT;
                    limit[DIR_UP]--;
                }
                break;
            }// end of switch-clause
            int b = toBlock(row, column);
            if (isValidBlock(b))
                blocks[k++] = b;
        }// end of for-loop
        return blocks;
    }

    /**
     * Only the mapping and total size change; pos at or past the end just grows the layout by one
     * line.
     */
    private void insertLine(int pos, boolean horizontal) {
        int rowLenth = rowCount;
        int columnLenth = columnCount;
        if (!horizontal) {
            for (int i = 0; i < rowLenth; i++) {
                for (int j = pos; j < columnLenth; j++) {
                    int block = toBlock(i, j);
                    // A block already remapped is shifted from its mapped target, so repeated
                    // inserts accumulate.
                    int oldNumber = blockIdMap.get(block, -1);
                    if (oldNumber >= 0)
                        blockIdMap.put(block, toBlock(rowOf(oldNumber), columnOf(oldNumber) + 1));
                    else
                        blockIdMap.put(block, toBlock(i, j + 1));
                }
            }
            totalWidth += blockWidth;
        } else {
            if (pos < rowLenth) {
                for (int i = pos; i < rowLenth; i++) {
                    for (int j = 0; j < columnLenth; j++) {
                        int block = toBlock(i, j);
                        int oldNumber = blockIdMap.get(block, -1);
                        if (oldNumber >= 0)
                            blockIdMap.put(block, toBlock(rowOf(oldNumber) + 1, columnOf(oldNumber)));
                        else
                            blockIdMap.put(block, toBlock(i + 1, j));
                    }
                }
            }
            totalHeight += blockHeight;
        }
        // Both flags are set so that listeners hear of the new size and cached bitmaps are
        // reloaded.
        needsNotify = true;
        cacheDirty = true;
    }
}
