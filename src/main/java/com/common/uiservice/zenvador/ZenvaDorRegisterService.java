package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.entity.Data;
import com.common.utils.MD5Encrypt;
import com.common.utils.Utils;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Register screen of the login page: a user name (the login screen's rule) and a password typed
 * twice, checked like the password screen, open an account through the server's registerUser
 * action; the name then goes back to the login page (extra "username"), which fills it in. Back
 * returns to the login page unchanged.
 */
public class ZenvaDorRegisterService extends AbstractUIService implements View.OnClickListener {

	private TextView nameEdit;
	private TextView pwdEdit;
	private TextView pwdEdit2;
	private TextView hint;

	@Override
	public void initUI() {
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setTitle("注册");
		}
		activity.setContentView(R.layout.register);
		nameEdit = (TextView) activity.findViewById(R.id.username);
		pwdEdit = (TextView) activity.findViewById(R.id.password);
		pwdEdit2 = (TextView) activity.findViewById(R.id.password2);
		hint = (TextView) activity.findViewById(R.id.hint);
		activity.findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String name = nameEdit.getText().toString().trim();
		final String pwd = pwdEdit.getText().toString().trim();
		// The name may contain only letters, digits and underscores. An empty name fails here.
		if (!Utils.RegexName(name, "^[a-zA-Z0-9_]+$")) {
			hint.setText("请输入正确的用户名!!");
		} else if (pwd.length() > 15 || pwd.length() < 6) {
			hint.setText(com.android.base.R.string.newPasswrodinvalid);
		} else if (!pwd.equals(pwdEdit2.getText().toString().trim())) {
			hint.setText(com.android.base.R.string.newRepeatnewNotSame);
		} else {
			hint.setText("");
			UIUtils.sendMessage2Handler(handler, 3000);
			new AbstractDataLoader((BaseActivity) activity, new User(), null) {
				public void run() {
					Map<String, String> para = new HashMap<String, String>();
					para.put("userName", name);
					// Only the upper-case MD5 hex of the password is sent.
					para.put("password", MD5Encrypt.StringToMD5(pwd));
					if (super.load(new Parameters(getUrl(R.string.registerUser), para), new Data())) {
						// Message 30 carries the name to handle, which closes the screen.
						UIUtils.sendMessage2Handler(handler, 30, name);
					}
				}
			}.loader();
		}
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == 30) {
			Intent data = new Intent();
			data.putExtra("username", (String) msg.obj);
			// The login page reads the name from extra "username".
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
	}

	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Leaving without setResult gives the login page RESULT_CANCELED.
			activity.finish();
			return true;
		}
		return false;
	}
}
