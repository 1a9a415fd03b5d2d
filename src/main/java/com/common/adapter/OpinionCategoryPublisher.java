/*
 * Binds rows of an opinion topic list, showing each topic's name and a delete view whose
 * visibility is fixed at construction. An empty adapter is first asked to load more. The row and
 * its delete view both carry the OpinionCategoryEntity and share one click listener, so the
 * handler reads the entity back from the clicked view.
 */
package com.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.entity.OpinionCategoryEntity;
import com.norvenix.literary.activity.R;

/*
 * 舆情专题发布者
 */
public class OpinionCategoryPublisher implements DataPublisher {
	private Integer rowLayoutId;
	private View.OnClickListener clickListener;
	private Activity activity;
	private boolean isVisibleDeleteButton = false;

	public OpinionCategoryPublisher(Integer rowLayoutId,
			boolean isVisibleDeleteButton, Activity activity) {
		this.rowLayoutId = rowLayoutId;
		this.activity = activity;
		this.isVisibleDeleteButton = isVisibleDeleteButton;
	}

	@Override
	public View publishToView(int position, View rowView, Adapter adapter) {
		// Without a layout id the incoming rowView is returned unchanged.
		if (null != rowLayoutId) {
			if (adapter.getCount() == 0) {
				adapter.loadMore();
			}
			if (null == rowView) {
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(rowLayoutId, null);
			}

			TextView name = (TextView) CommonViewHolder.get(rowView, R.id.name);
			OpinionCategoryEntity opinionCategory = (OpinionCategoryEntity) adapter
					.getItem(position);
			name.setText(opinionCategory.getColumn_name());
			TextView delete = (TextView) CommonViewHolder.get(rowView, R.id.delete);
			
			 // 删除按钮是否显示由构造参数决定
			delete.setVisibility(this.isVisibleDeleteButton ? View.VISIBLE
					: View.INVISIBLE);
			// The delete view holds the entity as its plain tag while the row holds it under
			// planRow, so the listener must read the tag that matches the view it received.
			delete.setTag(opinionCategory);
			delete.setOnClickListener(clickListener);
			rowView.setTag(R.id.planRow, opinionCategory);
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
