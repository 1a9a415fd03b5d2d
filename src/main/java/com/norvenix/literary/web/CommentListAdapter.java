/*
 * Binds CommentEntity items into rows of a layout chosen by the caller. getItemView reuses
 * recycled rows through a ViewHolder kept in the view's tag, fills each widget the layout provides
 * from the entity, and attaches the caller's click listener to the row. The row also carries its
 * entity as its tag, so the listener can tell which comment was tapped.
 */
package com.norvenix.literary.web;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.view.BaseListAdapter;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.widget.ImageUtils;

import java.util.List;

public class CommentListAdapter extends BaseListAdapter<CommentEntity> {

	private int layoutId;
	private View.OnClickListener listenter;

	public CommentListAdapter(Context context, List<CommentEntity> resouceList,
			int layoutId, View.OnClickListener listenter) {
		super(context, resouceList);
		this.layoutId = layoutId;
		this.listenter = listenter;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder viewHolder;
		// On first use of a row, inflate it and look up its children once; reused rows read them
		// back from the tag instead.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(layoutId, null);
			viewHolder.row = (RelativeLayout) convertView.findViewById(R.id.row);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			// The title and content ids come from other R classes, so the layout must use those
			// exact ids for these two views.
			viewHolder.title = (TextView) convertView.findViewById(com.pelteria.R.id.title);
			viewHolder.content = (TextView) convertView.findViewById(com.android.base.R.id.content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.userIcon = (ImageView) convertView.findViewById(R.id.thumbnail);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CommentEntity itemData = mValues.get(position);
		// Each view is null-checked, so layouts that lack any of these ids still bind.
		if (viewHolder.row != null) {
			viewHolder.row.setOnClickListener(listenter);
			// The tag is reset on every bind, so a recycled row points at its current entity and
			// not the one it showed before.
			viewHolder.row.setTag(itemData);
		}
		if (viewHolder.title != null) {
			viewHolder.title.setText("原文："+itemData.getTitle());
		}
		if (viewHolder.content != null) {
			viewHolder.content.setText(" "+itemData.getContent());
		}
		
		if (viewHolder.time != null) {
			viewHolder.time.setText("日期："+itemData.getTime()); 
		}
		if (viewHolder.userName != null) {
			viewHolder.userName.setText(" "+itemData.getUsername()); 
		}
		
		if (viewHolder.userIcon != null) {
			ImageUtils.setUrlImage(itemData.getFace(),viewHolder.userIcon, 20);
		}

		return convertView;
	}

	/**
	 * Caches the child views of one row so that findViewById runs only when the row is inflated.
	 */
	public class ViewHolder {
		public TextView date;
		public ImageView userIcon;
		public TextView title;
		public TextView content;
		public TextView time; //时间
		public RelativeLayout row;
		public TextView userName;
	}

}
