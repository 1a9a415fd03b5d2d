/*
 * Holds the child views of one list row so they are looked up once per inflated row and reused
 * when the row is recycled. Any field is null when the row layout lacks that view, which is why
 * `ResourceDataPublisher` checks each one before binding.
 */
package com.common.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 描述ListView列表单元中的视图信息，如：标题，作者， 资源类型
 *
 */
public class ViewHolder {
    /**
     * 行前标识的可视控件，如：课程前标识、计划前标识
     */
    public TextView prefix;
    /**
     * Shows the row's 1-based position before the title.
     */
    public TextView number;
    /**
     * 行的主button
     */
    public TextView rowButton;
    /**
     * 阅读计划行上的阅读button
     */
    public TextView read;
    public TextView title;
    public TextView type;
    /**
     * 标题下面的文字
     */
    public TextView author;
    /**
     * 状态
     */
    public TextView status;
    /**
     * 进度
     */
    public TextView schedule;
    /**
     * 相关度
     */
    public TextView relatePercent;
    /**
     * 标题前面的图片
     */
    public ImageView thumbnail;
    public boolean isFoundViewById;
	/**
	 * 出品人
	 */
	public TextView publisher;
	/**
	 * 日期
	 */
	public TextView createTime;
	
	public TextView other;
	
	public TextView other2;
	
	/**
	 * 删除计划中的资源，删除计划
	 */
	public TextView deletePlanResource;
	
}
