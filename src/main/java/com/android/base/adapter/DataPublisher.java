package com.android.base.adapter;

import android.view.View;

/**
 * 数据发布器 没有此接口无法设置数据
 *
 */
public interface DataPublisher {
	/**
	 * 
	 * @param convertView
	 * @return
	 */
	public View publishToView(int position, View convertView, Adapter adapter);
}
