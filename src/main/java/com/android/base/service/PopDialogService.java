/*
 * Builds and shows an AlertDialog from an inflated layout that holds a content text and up to
 * three buttons, and each button cancels the dialog and then runs its own Service. Every popDialog
 * overload only resolves string resources and pairs the button view ids with their texts and
 * Services in the same order. It then hands them to popDialogBase together with the instance
 * layout id and a gravity, which is centre when none is given. popDialogBase needs a non-null
 * Activity and uses that one id both as the window animation style and as the layout to inflate.
 */
package com.android.base.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.base.R;
import com.common.service.Service;

public class PopDialogService {
	private Activity activity;
	/**
	 * Layout used by the one-argument constructor; it must contain a pop_content text view,
	 * because that view is used without a null check.
	 */
	private static int defaultLayoutId = R.layout.pop;
	private int layoutId;

	public PopDialogService(Activity activity) {
		this.activity = activity;
		layoutId = defaultLayoutId;

	}

	public PopDialogService(Activity activity, int layoutId) {
		this.activity = activity;
		this.layoutId = layoutId;
	}

	public AlertDialog popDialog(String showContent, int sureTextId,
			int noTextId, int cancelTextId, Service sureService,
			Service noService, Service cancelService, int contentGravity) {
		// The three arrays are read index by index in popDialogBase, so the sure, no and cancel
		// entries must keep the same positions in each array.
		int[] ids = { R.id.pop_sure, R.id.pop_no, R.id.pop_cancle };
		Service[] services = { sureService, noService, cancelService };
		String[] textHints = {
				activity.getResources().getString(sureTextId),
				activity.getResources().getString(noTextId),
				activity.getResources().getString(cancelTextId) };
		return popDialogBase(showContent, ids, textHints, services, layoutId,
				contentGravity);
	}

	public AlertDialog popDialog(String showContent, String sureText,
			String noText, String cancelText, Service sureService,
			Service noService, Service cancelService, int contentGravity) {
		int[] ids = { R.id.pop_sure, R.id.pop_no, R.id.pop_cancle };
		Service[] services = { sureService, noService, cancelService };
		String[] textHints = { sureText, noText, cancelText };
		return popDialogBase(showContent, ids, textHints, services, layoutId,
				contentGravity);
	}

	public AlertDialog popDialog(String showContent, String sureText,
			String noText, String cancelText, Service sureService,
			Service noService, Service cancelService) {
		int[] ids = { R.id.pop_sure, R.id.pop_no, R.id.pop_cancle };
		Service[] services = { sureService, noService, cancelService };
		String[] textHints = { sureText, noText, cancelText };
		return popDialogBase(showContent, ids, textHints, services, layoutId,
				Gravity.CENTER);
	}

	public AlertDialog popDialog(int showContentId, int sureTextId,
			int cancelTextId, Service sureService, Service cancelService,
			int contentGravity) {
		// In this two-button form pop_no is never looked up, so it keeps whatever visibility the
		// layout gives it.
		int[] ids = { R.id.pop_sure, R.id.pop_cancle };
		Service[] services = { sureService, cancelService };
		String[] textHints = { activity.getResources().getString(sureTextId),
				activity.getResources().getString(cancelTextId) };
		String content = activity.getResources().getString(showContentId);
		return popDialogBase(content, ids, textHints, services, layoutId,
				contentGravity);
	}

	public AlertDialog popDialog(String showContent, String sureText,
			String cancelText, Service sureService, Service cancelService,
			int contentGravity) {
		int[] ids = { R.id.pop_sure, R.id.pop_cancle };
		Service[] services = { sureService, cancelService };
		String[] textHints = { sureText, cancelText };
		return popDialogBase(showContent, ids, textHints, services, layoutId,
				contentGravity);
	}

	public AlertDialog popDialog(String showContent, String sureText,
			String cancelText, Service sureService, Service cancelService) {
		int[] ids = { R.id.pop_sure, R.id.pop_cancle };
		Service[] services = { sureService, cancelService };
		String[] textHints = { sureText, cancelText };
		return popDialogBase(showContent, ids, textHints, services, layoutId,
				Gravity.CENTER);
	}

	/**
	 * 
	 * @param ids
	 *            按钮View的Id
	 * @param styleId
	 *            同时用作窗口动画和布局的Id
	 * @param contentGravity
	 *            内容显示文本框的对其方式
	 */
	public AlertDialog popDialogBase(String showContent, int[] ids,
			String[] textHints, Service[] services, int styleId,
			int contentGravity) {
		if (activity != null) {
			final AlertDialog dialog = new AlertDialog.Builder(activity)
					.create();
			// A value of -1 skips the window animation; the same id is still passed to inflate
			// below.
			if (styleId != -1) {
				Window window = dialog.getWindow();
				window.setWindowAnimations(styleId);
			}
			try {
				// The dialog is shown before its window gets the custom view; a failure to show is
				// ignored and building goes on.
				dialog.show();
			} catch (Exception e) {
			}
			LayoutInflater factory = LayoutInflater.from(activity);
			final View view = factory.inflate(styleId, null);
			TextView content = (TextView) view.findViewById(R.id.pop_content);
			content.setGravity(contentGravity);
			content.setText(showContent);
			ViewService viewService = new ViewService(view);
			// Each listener captures its own Service; on click the dialog is cancelled first, then
			// the Service runs with a null argument, and any exception it throws is only printed.
			for (int i = ids.length - 1; i >= 0; i--) {
				final Service service = services[i];
				final AlertDialog alertDialog = dialog;
				TextView v = (TextView) viewService.getViewById(ids[i],
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.cancel();
								if (service != null) {
									try {
										service.service(null);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
				if (v != null) {
					String text = textHints[i];
					// A null text hides the button with GONE, so a three-button caller can drop
					// one button by passing null for its text.
					if (text != null) {
						v.setText(text);
						v.setVisibility(View.VISIBLE);
					} else {
						v.setVisibility(View.GONE);
					}

				}
			}
			// The built layout is set on the dialog's window after show, so it takes the place of
			// the dialog's default content.
			dialog.getWindow().setContentView(view);
			return dialog;
		} else {
			// Without an Activity nothing is built or shown.
			return null;
		}
	}
}
