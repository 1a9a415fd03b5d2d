/*
 * Binds rows of a ranked opinion list, showing each opinion's name, its 1-based rank and its heat.
 * It asks the adapter to load more when the adapter is empty. The row carries the OpinionEntity
 * under planRow so the shared click listener can find the item.
 */
package com.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.entity.OpinionEntity;
import com.norvenix.literary.activity.R;

/**
 * 舆情列表数据源发布者
 * 
 */
public class OpinionResourcePublisher implements DataPublisher {
	private Integer rowLayoutId;
	private View.OnClickListener clickListener;
	private Activity activity;

	public OpinionResourcePublisher(Integer rowLayoutId, Activity activity) {
		this.rowLayoutId = rowLayoutId;
		this.activity = activity;
	}

	@Override
	public View publishToView(int position, View rowView, Adapter adapter) {
		if (null != rowLayoutId) {
			if (adapter.getCount() == 0) {
				adapter.loadMore();
			}
			if (null == rowView) {
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(rowLayoutId, null);
			}
			TextView name = (TextView) CommonViewHolder.get(rowView, R.id.name);
			OpinionEntity opinion = (OpinionEntity) adapter.getItem(position);
			name.setText(opinion.getOpinion_name());
			TextView num = (TextView) CommonViewHolder.get(rowView, R.id.num);
			// The rank is the list position plus one, so position 0 shows "1".
			num.setText(String.valueOf(position + 1));

			TextView hot = (TextView) CommonViewHolder.get(rowView, R.id.hot);
			hot.setText("热度:" + opinion.getOpinion_heat());

			rowView.setTag(R.id.planRow, opinion);
			rowView.setOnClickListener(clickListener);
		}
		return rowView;
	}

	/**
	 * @param clickListener
	 *            the clickListener to set
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
