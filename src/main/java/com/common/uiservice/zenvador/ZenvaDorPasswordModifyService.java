/*
 * Changes the signed-in user's password. initUI binds the old, new and repeat fields with their
 * hint labels. When the layout has its own save button, it also hides the action bar and wires the
 * save and close controls. save first runs check, which trims the inputs, validates them in a
 * fixed order and stores them in oldPwd, newPwd1 and newPwd2. It then runs PasswordModifyDataSave,
 * which sends MD5 hashes of the old and new passwords to the updatePassword URL. On success the
 * callback stores the new hash in shared preferences under the user name. A 5000 message shows the
 * session-timeout dialog, and continuing reruns the same loader.
 */
package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.SharedPrefsUtils;
import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.cache.UserCache;
import com.common.entity.Data;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.utils.MD5Encrypt;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

public class ZenvaDorPasswordModifyService extends AbstractUIService implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Kept in a field so showPromptForTokenTimeout can rerun the last request. It is null until
	 * save has passed check once.
	 */
	private PasswordModifyDataSave persionInfoModifyDataSave;
	private TextView text_pwd_old;
	private TextView text_pwd_new1;
	private TextView text_pwd_new2;
	private String oldPwd;
	private String newPwd1;
	private String newPwd2;

	private BaseActivity baseActivity;

	private TextView top_title;
	private TextView close_text;
	private TextView close_icon;
	private TextView save;

	private TextView oldPasswordHint;
	private TextView newPasswordHint;
	private TextView repeatNewPasswordHint;

	private Animation shake;

	private final String tag = getClass().getName();

	@Override
	public void initUI() {
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getActionBar().setDisplayShowHomeEnabled(false);
		CommonUI.setActionBarBackground(activity);
		baseActivity = (BaseActivity) activity;
		activity.setContentView(R.layout.password_modify);

		shake = AnimationUtils.loadAnimation(activity, R.anim.shake);

		top_title = (TextView) activity.findViewById(R.id.top_title);
		close_icon = (TextView) activity.findViewById(R.id.close_icon);
		save = (TextView) activity.findViewById(R.id.save);
		// A non-null save view marks the layout that has its own title bar. In that case the
		// system action bar is hidden and the in-layout save and close controls take over.
		if (save != null) {
			ActionBar bar = activity.getActionBar();
			if (bar != null) {
				bar.hide();
			}
			top_title.setText(com.android.base.R.string.modifyPasswordForTitle);
			save.setOnClickListener(this);
			close_icon.setOnClickListener(this);

		}
		text_pwd_old = (TextView) activity.findViewById(R.id.personinfomodify_old_pwd);
		text_pwd_new1 = (TextView) activity.findViewById(R.id.personinfomodify_new_pwd);
		text_pwd_new2 = (TextView) activity.findViewById(R.id.personinfomodify_new_pwd2);
		oldPasswordHint = (TextView) activity.findViewById(R.id.oldPasswordHint);
		newPasswordHint = (TextView) activity.findViewById(R.id.newPasswordHint);
		repeatNewPasswordHint = (TextView) activity.findViewById(R.id.repeatNewPasswordHint);
		// Each field shares one touch listener, so touching any field clears all three hints.
		text_pwd_old.setOnTouchListener(this);
		text_pwd_new1.setOnTouchListener(this);
		text_pwd_new2.setOnTouchListener(this);
	}

	public void save() {
		if (check()) {
			Data data = new Data();
			persionInfoModifyDataSave = new PasswordModifyDataSave(UserCache.userEntity, oldPwd, newPwd1, data,
					baseActivity, new Service() {
				public Object service(Object object) throws Exception {
					String userName = UserCache.userEntity.getUserName();
					// The value stored under the user name is the MD5 hash of the new password,
					// the same form sent to the server.
					SharedPrefsUtils.putValue(activity, userName, MD5Encrypt.StringToMD5(newPwd1));
					UIUtils.sendMessage2Handler(handler, 4000);
					return null;
				}
			});

			// 3000 is posted before the loader starts, and 4000 is posted from the callback when
			// it finishes.
			UIUtils.sendMessage2Handler(handler, 3000);
			persionInfoModifyDataSave.loader();
		}
	}

	@Override
	public void showPromptForTokenTimeout() {
		Service serivce = new Service() {
			public Object service(Object object) throws Exception {
				UIUtils.sendMessage2Handler(handler, 3000);
				// This reruns the loader built by the last save, with the passwords captured then.
				// Edits made to the fields afterwards are not sent.
				persionInfoModifyDataSave.loader();
				return null;
			}
		};
		showTokenTimeoutDialog(serivce);
	}

	public void showTokenTimeoutDialog(Service continueUse) {
		TokenFailureService tokenFailureHandle = new TokenFailureService(activity);
		tokenFailureHandle.notifyTokenFailure(com.android.base.R.string.sessionTimeout, continueUse);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			save();
			break;
		case R.id.close_icon:
			activity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		oldPasswordHint.setText("");
		newPasswordHint.setText("");
		repeatNewPasswordHint.setText("");
		// Returning false leaves the touch unconsumed, so the field still takes focus and places
		// the cursor after the hints are cleared.
		return false;
	}

	private boolean check() {
		// The checks run in order and stop at the first failure: old present, new present, new
		// length 6 to 15, new differs from old, repeat equals new. Each failure sets a hint and
		// plays the shake animation.
		oldPwd = text_pwd_old.getText().toString().trim();
		if (oldPwd == null || "".equals(oldPwd)) {
			oldPasswordHint.setText(activity.getResources().getString(com.android.base.R.string.pleaseInputOldPassword));

			oldPasswordHint.startAnimation(shake);
			return false;
		}
		newPwd1 = text_pwd_new1.getText().toString().trim();
		if (newPwd1 == null || "".equals(newPwd1)) {
			newPasswordHint.setText(activity.getResources().getString(com.android.base.R.string.pleaseInputNewPassword));

			newPasswordHint.startAnimation(shake);
			return false;
		}
		// The length is taken after trimming, so " abc12 " counts as 5 and is rejected, while
		// "abc123" passes.
		if (newPwd1.length() > 15 || newPwd1.length() < 6) {
			newPasswordHint.setText(activity.getResources().getString(com.android.base.R.string.newPasswrodinvalid));
			newPasswordHint.startAnimation(shake);
			return false;
		}
		if (newPwd1.equals(oldPwd)) {
			newPasswordHint.setText(activity.getResources().getString(com.android.base.R.string.newOldNotSame));

			newPasswordHint.startAnimation(shake);
			return false;
		}

		newPwd2 = text_pwd_new2.getText().toString().trim();

		if (!newPwd2.equals(newPwd1)) {
			newPasswordHint.setText(activity.getResources().getString(com.android.base.R.string.newRepeatnewNotSame));

			newPasswordHint.startAnimation(shake);
			return false;
		}
		return true;
	}

	@Override
	public int getOptionsActionsID() {
		return R.menu.save_options_actions;
	}

	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.onBackPressed();
			break;
		case R.id.save:
			save();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void handle(Message msg) {
		switch (msg.what) {
		case 5000:
			this.showPromptForTokenTimeout();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改个人密码
	 */
	class PasswordModifyDataSave extends AbstractDataLoader {

		private String oldPassword;

		private String newPassword;

		private Data data;

		PasswordModifyDataSave(User user, String oldPassword, String newPassword, Data data, BaseActivity activity,
				Service service) {
			super(activity, user, service);
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
			this.data = data;
		}

		/**
		 * Both passwords are hashed with MD5Encrypt.StringToMD5 before sending, so plain text
		 * never goes into the request map.
		 */
		public void run() {
			Map<String, String> para = new HashMap<String, String>();
			para.put("old_pwd", MD5Encrypt.StringToMD5(oldPassword));
			para.put("new_pwd", MD5Encrypt.StringToMD5(newPassword));

			String url = getUrl(R.string.updatePassword);
			Parameters parameters = new Parameters(url, para);
			// Only when load reports success are 4000 and the 10001 success text posted, and both
			// go to the activity's handler rather than to this service's handler.
			if (super.load(parameters, data)) {
				UIUtils.sendMessage2Handler(activity.getHandler(), 4000);
				UIUtils.sendMessage2Handler(activity.getHandler(), 10001, "保存成功，谢谢您!!");

			}
		}
	}

}
