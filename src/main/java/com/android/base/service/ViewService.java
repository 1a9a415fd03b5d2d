package com.android.base.service;

import android.view.View;

/**
 * Looks up views under one root view.
 */
public class ViewService {

	private View root;

	public ViewService(View root) {
		this.root = root;
	}

	/**
	 * @return the view with this id, with the listener set on it if one is given, or null
	 */
	public View getViewById(int id, View.OnClickListener listener) {
		View view = root.findViewById(id);
		if (view != null && listener != null) {
			view.setOnClickListener(listener);
		}
		return view;
	}
}
