package com.android.base.adapter;

/**
 * 数据设置完毕后回调
 *
 */
public interface DataPublishCallBack {
	/**
	 * 
	 * @param viewHolder
	 */
	public void callBack(ViewHolder viewHolder, int position, Adapter adapter);
}
