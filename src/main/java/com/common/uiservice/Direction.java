package com.common.uiservice;

/**
 * 
 * @Description: 画图方向
 */
public enum Direction {
	/**
	 * Which side the tree's root node is drawn on.
	 */
	LEFT,RIGHT,CENTER;
}
