/*
 * Callback type receiving a ViewHolder, a position and an Adapter, returning nothing.
 */
package com.common.adapter;

public interface DataPublishCallBack {
	void callBack(ViewHolder holder, int position, Adapter adapter);
}
