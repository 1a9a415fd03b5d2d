package com.norvenix.literary.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * List page whose layout, list (or grid) view id and optional buttons arrive as arguments:
 * "layoutId", "contentViewId", "buttonIds" and "buttonTexts".
 */
public class ListFragment extends Fragment {

	public static final String layoutId = "layoutId";

	public static final String contentViewId = "contentViewId";

	public static final String buttonIds = "buttonIds";

	public static final String buttonTexts = "buttonTexts";

	private View rootView;
	private AbsListView contentView;
	private ListAdapter adapter;
	private View.OnClickListener clickListener;

	public ListFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without arguments an empty placeholder view is returned and no list is bound.
		if (args == null) {
			rootView = new View(getActivity());
			return rootView;
		}
		// Both ids must be present: Bundle.getInt gives 0 for a missing key.
		rootView = inflater.inflate(args.getInt(layoutId), container, false);
		// The view with that id must be an AbsListView; when it is missing, no adapter is bound.
		contentView = (AbsListView) rootView.findViewById(args.getInt(contentViewId));
		if (contentView != null && adapter != null) {
			contentView.setAdapter(adapter);
		}
		int[] ids = args.getIntArray(buttonIds);
		String[] texts = args.getStringArray(buttonTexts);
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				View button = rootView.findViewById(ids[i]);
				if (button == null) {
					continue;
				}
				// There may be fewer texts than buttons; the rest keep their layout text.
				if (texts != null && i < texts.length && button instanceof TextView) {
					((TextView) button).setText(texts[i]);
				}
				// The listener is read here, so a later setClickListener does not reach buttons
				// already shown.
				button.setOnClickListener(clickListener);
			}
		}
		// Any layout with a view of id lastRow gets the same click listener on it.
		View lastRow = getLastRow();
		if (lastRow != null && clickListener != null) {
			lastRow.setOnClickListener(clickListener);
		}
		return rootView;
	}

	/**
	 * May be called before the view exists; the adapter is bound in onCreateView then.
	 */
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		if (contentView != null) {
			contentView.setAdapter(adapter);
		}
	}

	/**
	 * Takes effect at the next onCreateView; views already created keep the listener they had.
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Null until onCreateView has run.
	 */
	public View getViewById(int id) {
		// Searches the whole inflated layout, including views outside the list.
		return rootView == null ? null : rootView.findViewById(id);
	}

	public View getLastRow() {
		return getViewById(R.id.lastRow);
	}

	public AbsListView getContentView() {
		return contentView;
	}
}
