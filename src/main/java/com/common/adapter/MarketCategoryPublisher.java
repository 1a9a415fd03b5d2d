/*
 * Renders one row of a category tree: indentation from the entity's level, an open or closed
 * indicator for parent nodes, and the name. Row clicks go to an optional OnListItemClickListener
 * along with the row position. On non-phone layouts, each top-level row is passed to the
 * AbstractCallBack while flag stays true.
 */
package com.common.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.view.BaseListAdapter;
import com.common.entity.MarketCategoryEntity;
import com.common.service.AbstractCallBack;
import com.norvenix.literary.activity.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class MarketCategoryPublisher implements DataPublisher{
	/**
	 * Public gate for the top-level callback; clearing it stops further callBack calls from
	 * publishToView.
	 */
	public AtomicBoolean flag = new AtomicBoolean(true);
	private final String tag = getClass().getName();
	private Activity activity;
	private AbstractCallBack callBack;
	private boolean isPhone;
	public MarketCategoryPublisher(BaseListAdapter<?> adapter,boolean isPhone,Activity activity,AbstractCallBack callBack){
		this.isPhone = isPhone;
		this.activity = activity;
		this.callBack = callBack;
	}
	@Override
	public View publishToView(final int position, View rowView, Adapter adapter) {
        
		ViewHolder viewHolder;
		if (rowView == null) {   
			rowView = activity.getLayoutInflater().inflate(R.layout.super_market_category_row, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) rowView.findViewById(com.pelteria.R.id.title);
			viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.indicator);
			rowView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) rowView.getTag();
		}   

		MarketCategoryEntity me = (MarketCategoryEntity) adapter.getItem(position);
		// Indent is (level - 2) * 20 pixels: level 2 gets 0, level 4 gets 40, and level 1 gets
		// -20.
		rowView.setPadding((me.level - 2) * 20, 5, 5, 5);
		viewHolder.title.setText(me.getName());
		if(me.isOpen){
			viewHolder.thumbnail.setBackgroundResource(R.drawable.search_type_bg_v);
		}else{
			viewHolder.thumbnail.setBackgroundResource(R.drawable.search_type_bg_h);
		}
		// Non-parent rows keep the indicator's space but hide it, so the titles stay aligned.
		if(!me.isParent){
			viewHolder.thumbnail.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.thumbnail.setVisibility(View.VISIBLE);
		}					      
		
		// position is captured on each bind, so the listener reports the position the row was last
		// bound to. With no listener set, clicks do nothing.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listItemClickListener != null)
					listItemClickListener.onClickListener(v, position);
			}
		});
		// Runs on every bind of a level-1 row while flag is true, so the callback can receive the
		// same row many times.
		if(me.level == 1 && flag.get() && (!isPhone) && rowView != null){
			callBack.callBack(rowView, me, this);
		}
		return rowView;
	}
	
	private OnListItemClickListener listItemClickListener;

	public interface OnListItemClickListener {
		void onClickListener(View v, int position);
	}

	public void setListItemClickListener(OnListItemClickListener listItemClickListener) {
		this.listItemClickListener = listItemClickListener;
	}
}
