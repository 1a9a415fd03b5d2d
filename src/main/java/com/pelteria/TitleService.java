/*
 * Lays out a node's title text in rows and sizes its text area from the MapConfig given at
 * construction. Both init methods skip a null title or null content, then run the same steps:
 * choose a characters-per-row width, widen it while the last row is less than half full, cap the
 * shown rows, cut the text into row strings, and set the area height and width.
 */
package com.pelteria;

import com.android.base.calculation.CalculUtils;
import com.android.base.calculation.RowCountResult;

public class TitleService {

    private MapConfig config;

    public TitleService(MapConfig config) {
        this.config = config;
    }

    public void init(Node node, Title title, Style style) {

        if (title == null || title.allContent == null) {
            return;
        }

        calculationTitleInfo(node, title, style, config.maxWordCountPerRow, config.maxCountPerParentNodePerRow, config.defaultShowMaxRowCount);
    }

    public void initRootTitle(Node node, Title title, Style style) {

        if (title == null || title.allContent == null) {
            return;
        }

        // Root titles use fixed limits instead of the config: 6 characters per row whether or not
        // the root has children, and up to 20 shown rows.
        calculationTitleInfo(node, title, style, 6, 6, 20);
    }

    private void calculationTitleInfo(Node node, Title title, Style style, int maxWordCountPerRow, int maxCountPerParentNodePerRow, int defaultShowMaxRowCount) {
        int tatalCount = title.allContent.length();
        // Nodes with children use the per-row limit for parent nodes.
        int unitCount = node.isHaveChild() ? maxCountPerParentNodePerRow : maxWordCountPerRow;

        RowCountResult rowCountResult;
        while (true) {
            rowCountResult = CalculUtils.calculationRows(tatalCount, unitCount);
            if (rowCountResult.rows == 1 || rowCountResult.mod == 0) {
                break;
            }
            // Widens by one character and retries while the remainder is under half the width.
            // With unitCount 8, half is 4, so a mod of 3 retries with 9 and a mod of 4 stops.
            int half = unitCount / 2;
            if (rowCountResult.mod >= half) {
                break;
            } else {
                unitCount++;
            }

        }

        title.totalRows = rowCountResult.rows;
        // For example, 25 rows under the root cap of 20 shows 20 rows.
        if (title.totalRows > defaultShowMaxRowCount) {
            title.needShowRows = defaultShowMaxRowCount;
        } else {
            title.needShowRows = title.totalRows;
        }
        title.showContentArray = titleToArray(title, rowCountResult, unitCount);
        /**
         * 计算文字高度
         */
        title.textAreaHeight = config.textRowHeight * title.needShowRows;

        /**
         * 计算文字宽度
         */
        if (title.totalRows == 1) {
            // A single row is as wide as its character count: text size 38 with 5 characters gives
            // 190. Multi-row titles use the final unitCount instead.
            title.textAreaWidth = style.getTextSize() * tatalCount;
        } else {
            title.textAreaWidth = style.getTextSize() * unitCount;
        }

    }

    private String[] titleToArray(Title title, RowCountResult rowCountResult, int wordCountPerRow) {

        // Sized to totalRows, but only the first needShowRows slots are filled; when rows are
        // capped, the rest stay null.
        String[] showContent = new String[title.totalRows];

        if (title.totalRows == 1) {
            showContent[0] = title.allContent;
            return showContent;
        }

        int j = title.needShowRows - 1;
        for (int i = 0; i < title.needShowRows; i++) {
            // When the text has more rows than are shown, every shown row is cut to full width and
            // the remainder is not shown. Otherwise the last row takes everything left.
            if (title.totalRows > title.needShowRows || i != j) {
                showContent[i] = title.allContent.substring(i * wordCountPerRow, (i + 1) * wordCountPerRow);
            } else {
                showContent[i] = title.allContent.substring(i * wordCountPerRow, title.allContent.length());
                return showContent;
            }

        }


        return showContent;
    }

}
