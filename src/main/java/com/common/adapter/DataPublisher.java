/*
 * Returns a View for a position from a given View and Adapter.
 */
package com.common.adapter;

import android.view.View;

public interface DataPublisher {
	View publishToView(int position, View view, Adapter adapter);
}
