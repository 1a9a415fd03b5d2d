package com.common.entity;

import com.common.uiservice.Direction;

/**
 * A node of a knowledge map: sid its id, spid its parent's id, name its text; level is the depth
 * (root 0), row the number of text rows it takes and rowCharSize the characters per row;
 * center_x/center_y place it on the map; showDirection the side it grows to; open whether its
 * children are shown, bgColor whether it is highlighted.
 */
public class DataEntity {

	/**
	 * A child's spid equals its parent's sid, and both are compared as strings.
	 */
	private String sid;
	private String spid;
	private String name;
	/**
	 * A new node starts at level 0 with row counts 0, all flags false and showDirection null until
	 * set.
	 */
	private int level;
	private int row;
	private int rowCharSize;
	/**
	 * center_x and center_y are public and also have getters and setters; both ways reach the same
	 * field.
	 */
	public int center_x;
	public int center_y;
	private int needWidth;
	private int needHeight;
	private int lineColor;
	private int textColor;
	private int textSize;
	private boolean left;
	private boolean open;
	private boolean show;
	private boolean haveChild;
	private boolean bgColor;
	private Direction showDirection;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getRowCharSize() {
		return rowCharSize;
	}

	public void setRowCharSize(int rowCharSize) {
		this.rowCharSize = rowCharSize;
	}

	public int getCenter_x() {
		return center_x;
	}

	public void setCenter_x(int center_x) {
		this.center_x = center_x;
	}

	public int getCenter_y() {
		return center_y;
	}

	public void setCenter_y(int center_y) {
		this.center_y = center_y;
	}

	public int getNeedWidth() {
		return needWidth;
	}

	public void setNeedWidth(int needWidth) {
		this.needWidth = needWidth;
	}

	public int getNeedHeight() {
		return needHeight;
	}

	public void setNeedHeight(int needHeight) {
		this.needHeight = needHeight;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public boolean isLeft() {
		return left;
	}

	public void setLeft(boolean left) {
		this.left = left;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isHaveChild() {
		return haveChild;
	}

	public void setHaveChild(boolean haveChild) {
		this.haveChild = haveChild;
	}

	public boolean isBgColor() {
		return bgColor;
	}

	public void setBgColor(boolean bgColor) {
		this.bgColor = bgColor;
	}

	public Direction getShowDirection() {
		return showDirection;
	}

	public void setShowDirection(Direction showDirection) {
		this.showDirection = showDirection;
	}
}
