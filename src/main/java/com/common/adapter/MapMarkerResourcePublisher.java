/*
 * Builds or reuses a list row for a ResourceEntity, showing its title and creation time. The row,
 * the title view and the time view all get the caller's click listener. Each of them carries the
 * entity as a tag under the key resource, so one listener can read back the clicked item from any
 * of them.
 */
package com.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.entity.ResourceEntity;
import com.common.entity.ResourceType;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 节点资源列表展示
 */
public class MapMarkerResourcePublisher implements DataPublisher, View.OnClickListener{
	private final String tag = getClass().getName();
	private View.OnClickListener clickListener;
	private Activity activity;
	/**
	 * Tag key shared by every view this class tags; getTag(resource) returns the ResourceEntity.
	 */
	public static final int resource = com.pelteria.R.id.title;
	/**
	 * Maps a type value, as a string, to the string resource id of its search label.
	 */
	private static Map<String,Integer> resourceTypeEn2Cn = new HashMap<String, Integer>();
	static{
		resourceTypeEn2Cn.put(String.valueOf(ResourceType.KNOWLEDGE.getValue()), R.string.search_type_knowledge);
		resourceTypeEn2Cn.put(String.valueOf(ResourceType.VEDIO.getValue()), R.string.search_type_video);
		resourceTypeEn2Cn.put(String.valueOf(ResourceType.BOOK.getValue()), R.string.search_type_book);
		resourceTypeEn2Cn.put(String.valueOf(ResourceType.ARTICLE.getValue()), R.string.search_type_article);
	}
	
	public MapMarkerResourcePublisher(Activity activity,View.OnClickListener clickListener){
		this.activity = activity;
		this.clickListener = clickListener;
	}
	@SuppressWarnings("null")
	@Override
	public View publishToView(final int position, View view, Adapter adapter) { 

		View rowView = view;
		ViewHolder viewHolder = null;
		
		
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			viewHolder = new ViewHolder();
			rowView = inflater.inflate(R.layout.map_marker_resource_row, null);
			
			rowView.setTag(viewHolder);
			
			viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
			viewHolder.title = (TextView) rowView.findViewById(com.pelteria.R.id.title);
			viewHolder.createTime = (TextView) rowView.findViewById(R.id.date);
		}else{
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		ResourceEntity ge = (ResourceEntity) adapter.getItem(position);
		ImageView thumbnail = viewHolder.thumbnail;
		// The null checks let a layout without these ids still bind the remaining views.
		if(viewHolder.title != null){
			viewHolder.title.setText(ge.title);
			viewHolder.title.setOnClickListener(clickListener);
			viewHolder.title.setTag(resource, ge);
		}
		if(viewHolder.createTime != null){
			viewHolder.createTime.setText(ge.octime);
			viewHolder.createTime.setOnClickListener(clickListener);
			viewHolder.createTime.setTag(resource, ge);
		}
		
		rowView.setOnClickListener(clickListener);
		// Keyed setTag leaves the holder under the default tag intact.
		rowView.setTag(resource, ge);

		return rowView;
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
}
