package com.android.base.adapter;

/**
 * 数据加载器,必须实现
 *
 */
public interface DataLoader {
	/**
	 * Starts loading; implementations may return before the data arrives.
	 */
	void loader();
}
