package com.common.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up a row's child views once: they are kept in a SparseArray in the row's tag.
 */
public class CommonViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View rowView, int id) {
		// The row's tag must be empty or a SparseArray. A ViewHolder tag set by
		// AbstractDataPublisher fails this cast.
		SparseArray<View> views = (SparseArray<View>) rowView.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			rowView.setTag(views);
		}
		View child = views.get(id);
		// An id not found caches null, so it is looked up again on the next call.
		if (child == null) {
			child = rowView.findViewById(id);
			views.put(id, child);
		}
		return (T) child;
	}
}
