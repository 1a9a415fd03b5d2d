package com.common.entity;

/**
 * A column of the market's category tree: level is its depth under the root (1 = a tab's own
 * rows), isParent whether it has child columns, isOpen whether its children are shown.
 */
public class MarketCategoryEntity extends MarketEntity {

	private static final long serialVersionUID = 1L;

	public String title;
	public int level;
	/**
	 * isOpen is public and also has isOpen/setOpen; both reach the same field.
	 */
	public boolean isOpen;
	public boolean isParent;

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * name is the inherited MarketEntity field; title is separate.
	 */
	public String getName() {
		return name;
	}
}
