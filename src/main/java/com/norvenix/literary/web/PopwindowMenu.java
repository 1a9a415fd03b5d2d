package com.norvenix.literary.web;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvenix.literary.activity.R;

/**
 * The article's "more" menu: buttons to make the text bigger (R.id.text_size_big) or smaller
 * (R.id.text_size_small), both reported to the given listener.
 */
public class PopwindowMenu extends PopupWindow {

	public PopwindowMenu(Context context, View.OnClickListener listener) {
		super(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(createItem(context, R.id.text_size_big, "字体放大", listener));
		content.addView(createItem(context, R.id.text_size_small, "字体缩小", listener));
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Without a background, older platforms do not dismiss the popup on outside touches or
		// back.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Focusable so the back key closes the popup and its items receive touches.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	private static TextView createItem(Context context, int id, String text, View.OnClickListener listener) {
		TextView item = new TextView(context);
		// The ids let the shared listener tell the two buttons apart.
		item.setId(id);
		item.setText(text);
		item.setTextColor(Color.BLACK);
		item.setTextSize(16);
		item.setGravity(Gravity.CENTER);
		// 12 dp, for example 36 px at density 3; the sides get twice that.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		item.setPadding(padding * 2, padding, padding * 2, padding);
		item.setOnClickListener(listener);
		return item;
	}
}
