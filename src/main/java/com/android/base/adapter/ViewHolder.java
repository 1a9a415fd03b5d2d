package com.android.base.adapter;

import android.widget.TextView;

/**
 * 设计的主要目的是不用重复findViewById 
 * 需要哪个字段，就加一个TextView
 *
 */
public class ViewHolder {
	/**
	 * Lets an adapter find its views once per row and reuse the holder afterwards.
	 */
	public boolean isFoundViewById;
    /**
     * Fields stay null until found, so rows with no such view must not touch them.
     */
    public TextView title;
    public TextView prefix;
    public TextView number;
    public TextView status;
    public TextView other;
    public TextView other2;
    public TextView thumbnail; 
    public TextView type;
    public TextView schedule; 
    public TextView createTime;
    public TextView  author; 
    public TextView  publisher; 
    public TextView relatePercent;
    public TextView read;
}
