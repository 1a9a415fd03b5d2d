/*
 * Lays out equal-size blocks in one strip: vertical when the block width equals the total width,
 * horizontal when the block height equals the total height. Geometry follows from the two block
 * sizes and the two totals; updateLayout derives the block count by ceiling division, and
 * BlocksManager.submit applies the pending changes. The last block is clipped to the total, so it
 * can be shorter than the rest. Insertion shifts the pending index map and grows the total by one
 * block, and removal throws UnsupportedOperationException.
 */
package com.elnovex.tileEngine.layout;

import android.graphics.RectF;

public class Average1DBlocks extends BlocksManager {

    private int blockWidth;
    private int blockHeight;

    /**
     * Set as a side effect of isLayoutReady and only meaningful after that call has returned true.
     */
    private boolean vertical;

    @Override
    public void setBlockWidth(int block, int bw) {
        if (blockWidth == bw) {
            return;
        }
        blockWidth = bw;
        allDirty = true;
    }

    @Override
    public void setBlockHeight(int block, int bh) {
        if (blockHeight == bh) {
            return;
        }
        blockHeight = bh;
        allDirty = true;
    }

    @Override
    public int getBlockWidth(int block) {
        return blockWidth;
    }

    @Override
    public int getBlockHeight(int block) {
        return blockHeight;
    }

    @Override
    public void insertBlock(int idx) {
        if (!isLayoutReady()) {
            throw new UnsupportedOperationException("insert block before initializing");
        }
        if (idx < getBlocksCount()) {
            for (int i = idx; i < getBlocksCount(); i++) {
                int num = blockIdMap.get(i, i);
                blockIdMap.put(i, num + 1);
            }
        }
        needsNotify = true;
        cacheDirty = true;
        if (vertical) {
            // The larger total lets updateLayout derive the larger count on the next submit.
            totalHeight += blockHeight;
        } else {
            totalWidth += blockWidth;
        }
    }

    @Override
    public void removeBlock(int block) {
        throw new UnsupportedOperationException();

    }

    @Override
    public void insertRow(int row) {
        insertBlock(row);
    }

    @Override
    public void removeRow(int row) {
        removeBlock(row);
    }

    @Override
    public void insertColumn(int column) {
        insertBlock(column);

    }

    @Override
    public void removeColumn(int column) {
        removeBlock(column);

    }

    @Override
    public void getBlockRect(int block, RectF rect) {
        if (!isLayoutReady()) {
            throw new UnsupportedOperationException("getBlockRect before initializing");
        }
        if (vertical) {
            rect.left = 0;
            rect.right = blockWidth;
            rect.top = block * blockHeight;
            rect.bottom = Math.min(rect.top + blockHeight, totalHeight);
        } else {
            rect.left = block * blockWidth;
            rect.right = Math.min(rect.left + blockWidth, totalWidth);
            rect.top = 0;
            rect.bottom = blockHeight;
        }
    }

    @Override
    protected boolean updateLayout() {
        boolean changeFlag = false;
        if (isLayoutReady()) {
            int count;
            if (vertical) {
                // Ceiling division: totalHeight 250 with blockHeight 100 gives 3 blocks.
                count = (totalHeight + blockHeight - 1) / blockHeight;
            } else {
                count = (totalWidth + blockWidth - 1) / blockWidth;
            }
            // cacheDirty ends up true when the count changed or it was already set; the method
            // then returns true for any ready layout, so submit goes on even when nothing changed.
            changeFlag = (setBlocksCount(count) || cacheDirty);
            cacheDirty = changeFlag;
            changeFlag = true;
        }
        return changeFlag;
    }

    @Override
    protected boolean isValidBlock(int block) {
        return (block >= 0) && (block < getBlocksCount());
    }

    @Override
    int getCentralBlock(RectF rect) {
        int centerBlock;
        if (vertical) {
            float viewportCenter = (rect.top + rect.bottom) / 2;
            centerBlock = (int) (viewportCenter / blockHeight);
        } else {
            float viewportCenter = (rect.left + rect.right) / 2;
            centerBlock = (int) (viewportCenter / blockWidth);
        }
        if (centerBlock < 0) {
            centerBlock = 0;
        } else if (centerBlock >= getBlocksCount()) {
            centerBlock = getBlocksCount() - 1;
        }
        return centerBlock;
    }

    @Override
    int[] getIntersectingBlocks(RectF viewport) {
        if (!isLayoutReady()) {
            throw new UnsupportedOperationException("getBlockRect before initializing");
        }

        int start, end;
        if (vertical) {
            start = (int) (viewport.top / blockHeight);
            end = (int) ((viewport.bottom - 1) / blockHeight) + 1;
        } else {
            start = (int) (viewport.left / blockWidth);
            end = (int) ((viewport.right - 1) / blockWidth) + 1;
        }
        int[] blocks = new int[end - start];
        int n = 0;
        for (int i = start; i < end; i++) {
            blocks[n++] = i;
        }
        return blocks;
    }

    @Override
    protected int[] getBlockLoadOrder(int count, int center) {
        int blocksCount = getBlocksCount();
        int c = Math.min(count, blocksCount);
        int[] res = new int[c];
        res[0] = center;
        boolean fromTail = true;
        // Alternate after and before the center, moving outwards
        for (int i = 1, step = 1; i < c;) {
            int blockToCache;
            if (fromTail) {
                blockToCache = center + step;
            } else {
                blockToCache = center - step;
                step++;
            }
            // An out-of-range candidate takes no slot; the min with blocksCount ensures the loop
            // fills all c slots.
            if ((blockToCache >= 0) && (blockToCache < blocksCount)) {
                res[i++] = blockToCache;
            }
            if (fromTail) {
                fromTail = false;
            } else {
                fromTail = true;
            }
        }
        return res;
    }

    /**
     * Ready only when all four sizes are non-zero and the block spans the full width or the full
     * height; a block spanning both gives vertical.
     */
    boolean isLayoutReady() {
        boolean res = false;
        if ((blockWidth == 0) || (blockHeight == 0) || (totalWidth == 0)
                || (totalHeight == 0)) {
            return res;
        }
        boolean v = ((blockWidth) == (totalWidth));
        boolean h = (blockHeight == totalHeight);
        if (v || h) {
            res = true;
            vertical = v;
        }
        return res;
    }
}
