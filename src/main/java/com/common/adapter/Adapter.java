package com.common.adapter;

import android.app.Activity;
import android.view.View;

import com.android.base.view.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the app's screens: the list is shared with a DataLoader that fills it
 * (loadMore), and each row is built by a DataPublisher.
 */
public class Adapter<T> extends BaseListAdapter<T> {

	/**
	 * 1 for a list loaded page by page, -1 for a fixed list.
	 */
	private int mode;
	private DataLoader dataLoader;
	private DataPublisher dataPublisher;
	/**
	 * The rows the list view was last told of: loaders fill the list on their own thread and tell
	 * the screen when they are done, so until then the list view keeps these.
	 */
	private List<Object> shown;

	/**
	 * The list is taken raw: callers hand in lists of a subtype of T. extra is unused.
	 */
	@SuppressWarnings("unchecked")
	public Adapter(Activity activity, List list, int mode, Object extra) {
		super(activity, list);
		this.mode = mode;
		// A copy: a loader adding to the list on its own thread does not change the count until
		// notifyDataSetChanged. The list view would otherwise see the count change without being
		// told.
		this.shown = list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
	}

	@Override
	public void notifyDataSetChanged() {
		// A fresh copy is taken before telling the list view, so count and items match what it is
		// told.
		shown = mValues == null ? new ArrayList<Object>() : new ArrayList<Object>(mValues);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		// setDataPublisher must come before the list view asks for rows.
		return dataPublisher.publishToView(position, convertView, this);
	}

	public void setDataLoader(DataLoader dataLoader) {
		this.dataLoader = dataLoader;
	}

	public void setDataPublisher(DataPublisher dataPublisher) {
		this.dataPublisher = dataPublisher;
	}

	/**
	 * Starts the data loader; it adds the next rows to the list and tells the screen when done.
	 */
	public void loadMore() {
		// setDataLoader must come first.
		dataLoader.loader();
	}

	/**
	 * Whether the list ends in a "next page" row: true for a paged list holding rows.
	 */
	public boolean getIsLastRow() {
		// A fixed list (mode -1) never has a next-page row.
		return mode == 1 && getCount() > 0;
	}
}
