/*
 * Runs the login screen's logic. In onCreate it shows any "message" extra from the launching
 * intent, such as the text the start-up flow attaches, through the ZenvaDorUserLoginService. Login
 * hands the Parameters carried by the message to that service on a new thread and reports progress
 * to the screen's Handler with integer codes, so the calling thread does not wait for the login.
 * loginSuccess forwards the original extras to the main screen and closes this one. Menu creation
 * and item handling go to the same service, and back closes the activity.
 */
package com.norvenix.literary.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.android.base.exception.LoginException;
import com.android.base.utils.UIUtils;
import com.android.base.view.BaseActivity;
import com.android.base.view.BaseActivityService;
import com.android.common.communication.http.Parameters;
import com.common.uiservice.Login;
import com.common.uiservice.dialog.WaittingDialog;
import com.common.uiservice.zenvador.ZenvaDorUserLoginService;
import com.norvenix.literary.activity.MainActivity;

public class DefaultUserLogin extends BaseActivityService implements UserLogin {
	
	private final String TAG = getClass().getName();

    private ZenvaDorUserLoginService userLoginService;
    protected Handler handler;
    /**
     * Launch extras read in onCreate and passed to MainActivity by loginSuccess; null when the
     * intent carried none.
     */
    private Bundle bundle;

    WaittingDialog waittingDialog;

    public DefaultUserLogin(BaseActivity baseActivity, Handler handler,
            ZenvaDorUserLoginService zenvaDorUserLoginService) {
        super(baseActivity);

        this.handler = handler;
        this.userLoginService = zenvaDorUserLoginService;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Intent intent = baseActivity.getIntent();
		if(intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
                String message = bundle.getString("message");
                if (message != null) {
                    userLoginService.showMessage(message);
                }
            }
		}
	}

    @Override
    public void Login(Message message) {
        // show the waiting dialog
        UIUtils.sendMessage2Handler(handler, 3000);

        // message.obj must hold Parameters. It is read on the calling thread and held in a final
        // local so the worker can capture it.
        final Parameters parameters = (Parameters)message.obj;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Start login......");
                // Codes posted in order: 3000 before the thread starts, then SHOW_PROGRESS, then
                // FINISH or ERROR with the exception text, then 4000 after either outcome.
                UIUtils.sendMessage2Handler(handler, Login.SHOW_PROGRESS.getValue());
                try {
                    userLoginService.Login(parameters);
                    UIUtils.sendMessage2Handler(handler, Login.FINISH.getValue());
                } catch (LoginException e) {
                    UIUtils.sendMessage2Handler(handler, Login.ERROR.getValue(), e.getMessage());
                    e.printStackTrace();
                }
                // dismiss the waiting dialog
                UIUtils.sendMessage2Handler(handler, 4000);
            }
        }).start();
    }

    @Override
    public void register(Message message) {
    }

	@Override
	public void loginSuccess() {
        // bundle may be null when the login screen had no extras.
        UIUtils.nextPage(baseActivity, MainActivity.class, bundle);
		baseActivity.finish();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource ID comes from the service, so that service decides what the menu
        // contains.
        int optionsActionsID = userLoginService.getOptionsActionsID();
        baseActivity.getMenuInflater().inflate(optionsActionsID, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return userLoginService.optionsActionsHandle(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle;
        // Back closes the activity and counts as handled; every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            baseActivity.finish();
            isHandle = true;
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }
}
