/*
 * Binds rows of a recently viewed list, where each row shows a title and a continue button, and a
 * long press on the title offers to delete that record. Views are looked up only when the holder
 * reports they were not found yet; otherwise the holder is read from the row's tag. A confirmed
 * delete sends the record's id as subId to a cancel URL. On success it sets AppInit.notify, asks
 * the adapter to load more and refreshes the list.
 */
package com.common.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.base.utils.UIUtils;
import com.common.entity.ResourceType;
import com.common.entity.ResourcesChildTypeEntity;
import com.common.service.Service;
import com.pelteria.R;
import com.norvenix.literary.activity.AppInit;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 最近浏览数据源发布者
 * 
 */
public class RecentlyDataPublisher extends AbstractDataPublisher {

	public RecentlyDataPublisher(Integer rowLayoutId, Activity activity) {
		super(rowLayoutId, activity);
	}

	@Override
	public void publish(int position, View rowView, final Adapter adapter,
			ViewHolder viewHolder) {
		if (!viewHolder.isFoundViewById) {
			viewHolder.title = (TextView) rowView.findViewById(R.id.title);
			viewHolder.read = (TextView) rowView.findViewById(com.norvenix.literary.activity.R.id.read);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		final ResourcesChildTypeEntity me = (ResourcesChildTypeEntity) adapter
				.getItem(position);
		viewHolder.title.setText(me.title);

		// 判断课程类型------------------------------------------------------------------
		if (String.valueOf(ResourceType.VEDIO.getValue()).equals(me.getSubType())
				|| String.valueOf(ResourceType.MICVEDIO.getValue()).equals(me.getSubType())) {
			viewHolder.read
					.setBackgroundResource(com.norvenix.literary.activity.R.drawable.continue_playing); // 继续播放
		} else {
			viewHolder.read.setBackgroundResource(com.norvenix.literary.activity.R.drawable.continue_reading); // 继续阅读
		}
		
		// The entity is stored under R.id.title on the row, the title and the button, so whichever
		// of them is clicked carries it.
		rowView.setTag(R.id.title, me);
		viewHolder.title.setTag(R.id.title, me);
		viewHolder.read.setTag(R.id.title, me);

		// 设置点击事件
		setClickListenerForView(viewHolder.title);
		setClickListenerForView(viewHolder.read);
		setClickListenerForView(rowView);
		
		// 长按标题确认后删除该条最近记录
		viewHolder.title.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				// The Service passed to popDialog holds the delete request; the dialog shows the
				// record's title with confirm and cancel labels.
				UIUtils.popDialog(RecentlyDataPublisher.this.activity, me.title, "确认", "取消", new Service() {
					
					@Override
					public Object service(Object t) throws Exception {
						Map<String, String> params = new HashMap<String, String>();
						params.put("subId", me.id);
						String url = URLUtils.create(com.norvenix.literary.activity.R.string.cancleRecently, params);
						AsyncHttpRequest.get(RecentlyDataPublisher.this.activity, url, new NetCallBack() {
							
							@Override
							public void onMyStart() {
								
							}
							
							@Override
							public void onMySuccess(String response) {
								Toast.makeText(RecentlyDataPublisher.this.activity, "最近记录删除成功", Toast.LENGTH_SHORT).show();
								AppInit.notify = true;
								adapter.loadMore();
								adapter.notifyDataSetChanged();
							}
							
							@Override
							public void onMyFailure(Throwable error) {
								Toast.makeText(RecentlyDataPublisher.this.activity, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
							}
						
						});
						return null;
					}
				}, null);
				
				// Returning true consumes the long press, so the title's normal click does not
				// also fire.
				return true;
			}
		});
	}
}
