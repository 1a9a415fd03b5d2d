/*
 * Holds one node's text and the layout TitleService computes for it: total and shown row counts,
 * row strings and text area size, plus start and end coordinates that NodeService moves or scales.
 * The constructor sets only the text, and the rest stays zero or null until TitleService.init
 * runs.
 */
package com.pelteria;

import com.android.base.graphics.Coordinate;

public class Title {

    public int totalRows;

    public int needShowRows;

    public float textAreaHeight;

    public float textAreaWidth;

    public String allContent;

    public String[] showContentArray;

    public Coordinate startCoordinate = new Coordinate();
    public Coordinate endCoordinate = new Coordinate();

    public Title(String allContent) {
        this.allContent = allContent;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public int getShowRows() {
        return needShowRows;
    }

    public Coordinate getStartCoordinate() {
        return startCoordinate;
    }

    public Coordinate getEndCoordinate() {
        return endCoordinate;
    }

    public float getTextHeight() {
        return textAreaHeight;
    }

    public float getTextWidth() {
        return textAreaWidth;
    }

    public String[] getShowContent() {
        return showContentArray;
    }

    public String getAllContent() {
        return allContent;
    }
}
