/*
 * Drives the start-up screen. A worker thread, started in the constructor, checks external
 * storage, then network state, then optionally auto-logs in. It reports each outcome to the
 * screen's Handler as a StartUpMessage code. The navigation methods open the next activity and
 * then post TO_FINISH rather than finishing directly. The back key and skip both interrupt the
 * worker, and the isExit flag tells its interrupt handler which of the two caused it. All login
 * work goes through the ZenvaDorStartUpService given to the constructor.
 */
package com.norvenix.literary.activity.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.android.base.exception.LoginException;
import com.android.base.utils.InfoUtils;
import com.android.base.utils.NetWorkUtils;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.BaseActivity;
import com.android.base.view.BaseActivityService;
import com.android.base.view.UIService;
import com.common.uiservice.StartUpMessage;
import com.common.uiservice.StartUpService;
import com.common.uiservice.zenvador.ZenvaDorStartUpService;
import com.common.utils.GeneralEntry;
import com.norvenix.literary.activity.DownloadManagerActivity;
import com.norvenix.literary.activity.MainActivity;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.UserLoginActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultStartUp extends BaseActivityService implements StartUp {
	
	private final String TAG = getClass().getName();

	private Bundle bundle;
	/**
	 * Set only by the back key and read by the worker after an interrupt, to choose finishing over
	 * continuing to login. It is atomic because the UI thread writes it and the worker thread
	 * reads it.
	 */
	private AtomicBoolean isExit = new AtomicBoolean(false);

	protected Context context;
	protected Handler handler;

	/*
	 * 开机启动页面服务
	 */
	private ZenvaDorStartUpService zenvaDorStartUpService;

    /**
	 * 界面接口
	 */
	private StartUpService startUpService;


	public DefaultStartUp(BaseActivity baseActivity, Handler handler,
			ZenvaDorStartUpService zenvaDorStartUpService) {
		super(baseActivity);

		this.handler = handler;
		this.context = baseActivity.getBaseContext();
        this.zenvaDorStartUpService = zenvaDorStartUpService;

        Intent intent = baseActivity.getIntent();
        Log.d(TAG, "intent = " + intent);
		if(intent != null) {
			// Launch extras kept so they pass on to the login or main screen; the field stays null
			// when the intent has none.
			bundle = intent.getExtras();
	        Log.d(TAG, "bundle = " + bundle);
		}

		// The thread starts in the constructor, before init supplies startUpService; the thread
		// only uses zenvaDorStartUpService.
		initThread.start();
	}

	public void init(UIService _uiService , BaseActivity _baseActivity) {
		super.init(_uiService);
		startUpService = (StartUpService) _uiService;
	}
	
	/**
	 * Field initializers run before the constructor body, so this thread already exists when the
	 * constructor starts it. Outcomes: SHOW_MESSAGE with a string resource when storage or network
	 * is unavailable, TO_LOGIN with the failure text when auto-login throws, TO_FINISH when
	 * interrupted after back, and otherwise TO_LOGIN with an empty message or TO_AUTO_LOGIN.
	 */
	Thread initThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			
			UtilsLog.e("加载网络");
			if(!InfoUtils.isAvailableExternalStorage()) {
				UIUtils.sendMessage2Handler(handler, StartUpMessage.SHOW_MESSAGE.getValue(), R.string.
                        storageUnavailable);
			} else {
				// 初始化网络状态
				NetWorkUtils.setNetworkState(context);
				if (!NetWorkUtils.IS_AVAILABLE_NETWORK.get()) {
					UIUtils.sendMessage2Handler(handler,	StartUpMessage.SHOW_MESSAGE.getValue(), R.string.
                            networkUnavailable);
				} else {
					boolean isAutoLogin = getStartUpService().isAutoLogin();
					if (isAutoLogin) {
						// A LoginException ends the thread after requesting the login screen with
						// its text, so autoLoginAfter is never reached on that path.
						try {
							getStartUpService().autoLogin();

							UtilsLog.e("登录");

						} catch (LoginException e) {
                            e.printStackTrace();
							String message = e.getMessage();
							UIUtils.sendMessage2Handler(handler, StartUpMessage.TO_LOGIN.getValue(), message);
							return;
						}
					}

					try {
						getStartUpService().autoLoginAfter();
					} catch (InterruptedException e) {
						// An interrupt without isExit can only come from skip. It is swallowed,
						// and the flow carries on to the login or main screen as if the wait had
						// finished.
						if(isExit.get()) {
							UIUtils.sendMessage2Handler(handler, StartUpMessage.TO_FINISH.getValue());
							return;
						}
					}
					if(!isAutoLogin) {
						UIUtils.sendMessage2Handler(handler,	StartUpMessage.TO_LOGIN.getValue(), "");
					} else {
						UIUtils.sendMessage2Handler(handler,	StartUpMessage.TO_AUTO_LOGIN.getValue());
					}
				}
			}
		}

	});

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True is returned for every key, so all keys are consumed, but only back acts.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isExit.set(true);

			// A finished worker can no longer post TO_FINISH, so it is posted here. A running
			// worker is interrupted instead, and it finishes only if autoLoginAfter throws
			// InterruptedException, whose handler sees isExit set.
			if(!initThread.isAlive()) {
				UIUtils.sendMessage2Handler(handler,StartUpMessage.TO_FINISH.getValue());
			} else {
				initThread.interrupt();
			}

		}
		return true;
	}

	@Override
	public void showMessage(Message message) {
		getStartUpService().showMessage(message);
	}

	@Override
	public void showSkip() {
		getStartUpService().showSkip();
	}

	@Override
	public void skip() {
		// Interrupting without setting isExit lets the worker cut autoLoginAfter short, if that
		// throws InterruptedException, and go straight on to its login or auto-login message.
		initThread.interrupt();
	}


	/**
	 * Returns the ZenvaDorStartUpService from the constructor, not the startUpService field from
	 * init, so the worker can use it before init has run.
	 */
	public ZenvaDorStartUpService getStartUpService() {

		return zenvaDorStartUpService;
	}

    @Override
    public void toDownloadManager() {
        Log.i(TAG, "enter download manager !!");

        // The single extra isNetworkAble=false goes to the download manager.
        // FLAG_ACTIVITY_NEW_TASK is needed because the launch uses the base Context rather than an
        // Activity.
        Map.Entry<String, String> directive = new GeneralEntry<String, String>(
                "isNetworkAble", "false");
        UIUtils.nextPage(context, DownloadManagerActivity.class, directive,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        finish();
    }

    @Override
    public void toLogin(Message message) {

        // Creates the bundle when the intent had no extras. The message goes under "message", the
        // key the login screen reads in onCreate.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // message.obj must be a String or null; any other type throws ClassCastException.
        bundle.putString("message", (String)message.obj);
        UIUtils.nextPage(baseActivity, UserLoginActivity.class, bundle);
        finish();
    }

    @Override
    public void toAutoLogin() {
        // The original extras pass on unchanged and may be null.
        UIUtils.nextPage(baseActivity, MainActivity.class, bundle);
        finish();
    }

	/**
	 * Posts TO_FINISH to the Handler instead of finishing directly, so the finish happens wherever
	 * that message is handled.
	 */
	private void finish() {
		UIUtils.sendMessage2Handler(handler, StartUpMessage.TO_FINISH.getValue());
	}
}
