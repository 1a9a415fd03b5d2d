/*
 * Drives the start-up screen. onCreate saves the intent extras and starts a worker that checks
 * storage, then network, then optionally auto-logs in, posting the outcome as StartUpMessage codes
 * to the handler. The navigation methods open the next page and then post TO_FINISH. The back key
 * and skip both interrupt the worker, and isExit tells it which one did.
 */
package com.common.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.android.base.R;
import com.android.base.exception.LoginException;
import com.android.base.utils.InfoUtils;
import com.android.base.utils.NetWorkUtils;
import com.android.base.utils.UIUtils;
import com.android.base.view.BaseActivity;
import com.android.base.view.UIService;
import com.common.activity.DownloadManagerActivity;
import com.common.activity.MainActivity;
import com.common.activity.UserLoginActivity;
import com.common.uiservice.StartUpMessage;
import com.common.uiservice.StartUpService;
import com.common.utils.GeneralEntry;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultStartUp extends BaseActivityService implements StartUp {
	private final String TAG = getClass().getName();
	private Bundle bundle;
	private StartUpService startUpService;
	/**
	 * Set only by the back key, and read by the worker only after an interrupt, to choose between
	 * exiting and carrying on.
	 */
	private AtomicBoolean isExit = new AtomicBoolean(false);

	@Override
	public void init(UIService uiService, BaseActivity activity) {
		super.init(uiService, activity);
		startUpService = (StartUpService) uiService;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = baseActivity.getIntent();

		Log.d(TAG, "intent = " + intent);

		if (intent != null) {
			bundle = intent.getExtras();
			Log.d(TAG, "bundle = " + bundle);
		}

		// A Thread starts at most once, so a second onCreate on the same instance throws
		// IllegalThreadStateException.
		initThread.start();
	}

	/**
	 * Returns true for every key, so all key presses are consumed. Back posts TO_FINISH at once if
	 * the worker has ended; otherwise it interrupts the worker and leaves the finish to the
	 * worker's catch block.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isExit.set(true);
			if (!initThread.isAlive()) {
				UIUtils.sendMessage2Handler(handler,
						StartUpMessage.TO_FINISH.getValue());
			} else {
				initThread.interrupt();
			}
		}
		return true;
	}

	@Override
	public void showMessage(Message msg) {
		getStartUpService().showMessage(msg);
	}

	@Override
	public void showSkip() {
		getStartUpService().showSkip();
	}

	/**
	 * Interrupts without setting isExit, so an InterruptedException from autoLoginAfter falls
	 * through to the normal navigation message.
	 */
	@Override
	public void skip() {
		initThread.interrupt();
	}

	public StartUpService getStartUpService() {
		return startUpService;
	}

	@Override
	public void toDownloadManager() {
		Log.i(TAG, "enter download manager !!");
		// FLAG_ACTIVITY_NEW_TASK goes with the base context because Android requires it when an
		// activity is started from a non-Activity context.
		Map.Entry<String, String> entry = new GeneralEntry<String, String>(
				"isNetworkAble", "false");
		UIUtils.nextPage(context, DownloadManagerActivity.class, entry,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		finish();
	}

	@Override
	public void toLogin(Message msg) {
		// msg.obj must be a String; the worker posts TO_LOGIN with either the LoginException
		// message or "". A new bundle is made when the intent carried no extras.
		if (bundle == null)
			bundle = new Bundle();
		bundle.putString("message", (String) msg.obj);
		UIUtils.nextPage(baseActivity, UserLoginActivity.class, bundle);
		finish();
	}

	@Override
	public void toAutoLogin() {
		UIUtils.nextPage(baseActivity, MainActivity.class, bundle);
		finish();
	}

	/**
	 * Posts TO_FINISH instead of finishing the activity directly.
	 */
	private void finish() {
		UIUtils.sendMessage2Handler(handler, StartUpMessage.TO_FINISH
				.getValue());
	}

	Thread initThread = new Thread(new Runnable() {

		@Override
		public void run() {
			// check Storage

			if (!InfoUtils.isAvailableExternalStorage()) {
				UIUtils.sendMessage2Handler(handler,
						StartUpMessage.SHOW_MESSAGE.getValue(),
						R.string.storageUnavailable);
				return;
			}
			// check network
			NetWorkUtils.setNetworkState(context);
			if (!NetWorkUtils.IS_AVAILABLE_NETWORK.get()) {
				UIUtils.sendMessage2Handler(handler,
						StartUpMessage.SHOW_MESSAGE.getValue(),
						R.string.networkUnavailable);
				return;
			}

			boolean isAutoLogin = getStartUpService().isAutoLogin();
			if (isAutoLogin) { // if enter autoLogin
				try {
					// A LoginException posts TO_LOGIN with its message and skips autoLoginAfter
					// entirely.
					getStartUpService().autoLogin();
				} catch (LoginException e) {
					e.printStackTrace();
					String message = e.getMessage();
					UIUtils.sendMessage2Handler(handler,
							StartUpMessage.TO_LOGIN.getValue(), message);
					return;
				}
			}

			try {
				getStartUpService().autoLoginAfter();
			} catch (InterruptedException e) {
				// If the interrupt came from back, the worker finishes; if it came from skip,
				// isExit is false and execution continues below.
				if (isExit.get()) {
					UIUtils.sendMessage2Handler(handler,
							StartUpMessage.TO_FINISH.getValue());
					return;
				}
			}

			if (!isAutoLogin) {
				UIUtils.sendMessage2Handler(handler,
						StartUpMessage.TO_LOGIN.getValue(), "");
			} else {
				UIUtils.sendMessage2Handler(handler,
						StartUpMessage.TO_AUTO_LOGIN.getValue());
			}

		}
	});
}
