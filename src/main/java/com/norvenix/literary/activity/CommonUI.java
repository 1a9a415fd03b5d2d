/*
 * Sets an activity's action bar background to the main_top_bg drawable, and does nothing when
 * there is no action bar. The BaseActivity overload casts and forwards.
 */
package com.norvenix.literary.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.android.base.view.BaseActivity;

public final class CommonUI {


	public static void setActionBarBackground(BaseActivity activity) {
		setActionBarBackground((Activity)activity);
	}
	public static void setActionBarBackground(Activity activity) {
		ActionBar actionBar=activity.getActionBar();
		if(actionBar!=null){
			Drawable drawable=activity.getResources().getDrawable(R.drawable.main_top_bg);
			actionBar.setBackgroundDrawable(drawable);
		}
	}
}
