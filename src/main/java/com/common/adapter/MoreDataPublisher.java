/*
 * Binds one row of a list of function entries. A missing row is inflated from more_item, and its
 * three child views are looked up once and kept in a ViewHolder stored as the row's tag. Each bind
 * then fills those views from the FunctionEntity the adapter returns for the position.
 */
package com.common.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.view.BaseListAdapter;
import com.common.uiservice.zenvador.ZenvaDorMoreService;
import com.norvenix.literary.activity.R;

public class MoreDataPublisher implements DataPublisher {
	private Activity activity;

	public MoreDataPublisher(BaseListAdapter<?> adapter, Activity activity) {
		this.activity = activity;
	}

	@Override
	public View publishToView(int position, View rowView, Adapter adapter) {
		ViewHolder viewHolder = null;
		// A null rowView means no recycled row exists; a reused row already carries its holder in
		// the tag, so lookups happen once per row.
		if(null == rowView) {
			rowView = activity.getLayoutInflater().inflate(R.layout.more_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (TextView)rowView.findViewById(R.id.ItemImage);
			viewHolder.text_gname = (TextView)rowView.findViewById(R.id.ItemText);
			viewHolder.iv_right = (ImageView)rowView.findViewById(R.id.iv_right);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)rowView.getTag();
		}
		
		ZenvaDorMoreService.FunctionEntity me = (ZenvaDorMoreService.FunctionEntity)adapter.getItem(position);
		viewHolder.img.setBackgroundDrawable(activity.getResources().getDrawable(me.getImage()));
		viewHolder.text_gname.setText(me.getName());
		viewHolder.iv_right.setBackgroundResource(me.getRight_image());
		return rowView;
	}
	
	public static class ViewHolder {
        public TextView img;
        public TextView text_gname;
		public ImageView iv_right;
    }

}
