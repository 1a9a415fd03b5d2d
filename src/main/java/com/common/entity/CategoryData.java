package com.common.entity;

/**
 * Answer of loadCategory: state "false" means the tree did not change since timeStamp, otherwise
 * xml holds the market's category tree and timeStamp its new time.
 */
public class CategoryData extends Data {

	private static final long serialVersionUID = 1L;

	public String timeStamp;
	/**
	 * state is text, compared as the string "false".
	 */
	public String state;
	public String xml;
}
