package com.android.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.android.base.R;
import com.android.base.service.PopDialogService;
import com.common.service.Service;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;

/**
 * Helpers for handler messages, page changes, toasts and dialogs.
 */
public final class UIUtils {

	private UIUtils() {
	}

	/**
	 * Sends an empty message; does nothing when there is no handler.
	 */
	public static void sendMessage2Handler(Handler handler, int what) {
		if (handler != null) {
			handler.obtainMessage(what).sendToTarget();
		}
	}

	/**
	 * Sends the value both as arg1 and, boxed, as obj.
	 */
	public static void sendMessage2Handler(Handler handler, int what, int value) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			msg.arg1 = value;
			msg.obj = Integer.valueOf(value);
			msg.sendToTarget();
		}
	}

	public static void sendMessage2Handler(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	/**
	 * @return the API root (string "base") followed by the action string
	 */
	public static String getUrl(Context context, int resId) {
		return context.getString(R.string.base) + context.getString(resId);
	}

	public static void nextPage(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void nextPage(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void nextPage(Context context, Class<?> cls, Map.Entry<String, String> entry) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(entry.getKey(), entry.getValue());
		context.startActivity(intent);
	}

	public static void nextPage(Context context, Class<?> cls, Map.Entry<String, String> entry, int flags) {
		Intent intent = new Intent(context, cls);
		if (entry != null) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		intent.addFlags(flags);
		context.startActivity(intent);
	}

	/**
	 * Passes the object as the extra "object".
	 */
	public static void nextPage(Context context, Class<?> cls, Serializable object) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("object", object);
		context.startActivity(intent);
	}

	public static void nextPage(Context context, Class<?> cls, Serializable object, boolean flag) {
		nextPage(context, cls, object);
	}

	public static void showMsg(final Context context, final String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showMsgLong(final Context context, final String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	private static void showToast(final Context context, final String message, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, duration).show();
				}
			});
		}
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * @return the text size that fits textLength characters across the screen width less the
	 *         blank at both ends, at most maxTextSize
	 */
	public static int calcTextSizeByScreenSize(Activity activity, int textLength, int bothEndsBlank, int maxTextSize) {
		int width = getDisplayMetrics(activity).widthPixels;
		if (textLength <= 0) {
			return maxTextSize;
		}
		return Math.min(maxTextSize, (width - bothEndsBlank) / textLength);
	}

	/**
	 * Shows a date dialog set to today.
	 */
	public static DatePickerDialog createDateDialog(Context context, DatePickerDialog.OnDateSetListener listener) {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(context, listener, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
		return dialog;
	}

	public static AlertDialog popDialog(Activity activity, String content, String sureText, String cancelText,
			Service sureService, Service cancelService) {
		return new PopDialogService(activity).popDialog(content, sureText, cancelText, sureService, cancelService);
	}

	/**
	 * @param contentGravity the gravity of the text, -1 for centred
	 */
	public static AlertDialog popDialog(Activity activity, String content, String sureText, String cancelText,
			Service sureService, Service cancelService, int contentGravity) {
		return new PopDialogService(activity).popDialog(content, sureText, cancelText, sureService, cancelService,
				contentGravity == -1 ? Gravity.CENTER : contentGravity);
	}

	/**
	 * @param layoutId the dialog layout, -1 for the default one
	 */
	public static AlertDialog popDialog(Activity activity, String content, String sureText, String cancelText,
			Service sureService, Service cancelService, int layoutId, int contentGravity) {
		PopDialogService service = layoutId == -1 ? new PopDialogService(activity)
				: new PopDialogService(activity, layoutId);
		return service.popDialog(content, sureText, cancelText, sureService, cancelService,
				contentGravity == -1 ? Gravity.CENTER : contentGravity);
	}
}
