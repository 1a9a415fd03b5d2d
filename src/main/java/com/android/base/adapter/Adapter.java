package com.android.base.adapter;

import android.widget.BaseAdapter;

/**
 * List adapter whose rows a DataPublisher fills.
 */
public abstract class Adapter extends BaseAdapter {
}
