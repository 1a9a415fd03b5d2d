package com.common.adapter;

import android.app.Activity;
import android.view.View;

/**
 * Publisher that inflates its row layout once per row and keeps the row's ViewHolder in the row's
 * tag; subclasses bind the row in publish.
 */
public abstract class AbstractDataPublisher implements DataPublisher {

	protected Activity activity;
	protected int rowLayoutId;
	protected View.OnClickListener clickListener;

	public AbstractDataPublisher(Integer rowLayoutId, Activity activity) {
		this.rowLayoutId = rowLayoutId;
		this.activity = activity;
	}

	/**
	 * Binds the row; viewHolder.isFoundViewById is false for a new row, whose views are still to be
	 * looked up, and true for a recycled one.
	 */
	public abstract void publish(int position, View rowView, Adapter adapter, ViewHolder viewHolder);

	@Override
	public View publishToView(int position, View rowView, Adapter adapter) {
		ViewHolder viewHolder;
		if (rowView == null) {
			// Inflated once per row; recycled rows skip this.
			rowView = activity.getLayoutInflater().inflate(rowLayoutId, null);
			viewHolder = new ViewHolder();
			viewHolder.isFoundViewById = false;
			// The tag must stay this ViewHolder, because a recycled row's tag is cast back below.
			// CommonViewHolder.get on the same row puts a SparseArray there instead.
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
			// Recycled row: its views were already looked up on an earlier call.
			viewHolder.isFoundViewById = true;
		}
		publish(position, rowView, adapter, viewHolder);
		return rowView;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Set the listener before rows are built. Rows bound earlier keep the listener they got.
	 */
	protected void setClickListenerForView(View view) {
		view.setOnClickListener(clickListener);
	}
}
