/*
 * Lets the user edit up to NUM keywords on one screen and hands the joined list back to the screen
 * that opened it. initUI reads a semicolon-separated "content" extra, plus "flag", "keyType" and
 * "buttonId", from the launching intent. It then builds one row per keyword, each with its number,
 * a prefilled single-line field and a clear button. The save menu item calls save, which trims and
 * checks each non-blank field and joins the accepted ones. It returns them with buttonId under
 * result code 100, then finishes the activity. Handler message 5000 opens the session-timeout
 * dialog.
 */
package com.common.uiservice.zenvador;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.DataUpdateUIService;
import com.common.utils.Utils;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.R;

public class ZenvaDorOpinionRuleKeyEditService extends AbstractUIService implements DataUpdateUIService<Object> {

	private final String tag = getClass().getName();

	// 关键词的正则表达形式
	private static final String pattern = "^[A-Za-z0-9\u4e00-\u9fa5]+$";
	TextView btnSave;
	TextView btnCancle;

	private BaseActivity baseActivity;

	/*
	 * 关键词的个数
	 */
	private static final int NUM = 10;

	LinearLayout list;

	/**
	 * Parallel arrays indexed by row: editList[i] and clearList[i] belong to the row labelled i +
	 * 1, and save reads editList in that order.
	 */
	EditText[] editList = new EditText[NUM];
	TextView[] clearList = new TextView[NUM];

	/*******************************************************************
	 * 是否必须输入至少一个关键词
	 */
	boolean flag = true;
	/*******************************************************************
	 * 关键词类型 1 匹配关键词 2 不匹配关键词 3 提示词
	 */
	String keyType;
	/*******************************************************************
	 * 关键词区域的Id
	 */
	int buttonId;
	/*******************************************************************
	 * 关键词内容
	 */
	String result;

	@Override
	public void initUI() {
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		CommonUI.setActionBarBackground(activity);
		baseActivity = (BaseActivity) activity;
		activity.setContentView(R.layout.opinion_edit_pop);
		Intent intent = activity.getIntent();
		String[] keyV = null;
		if (intent != null && intent.getStringExtra("content") != null) {
			// String.split drops trailing empty pieces, so "cat;dog;" yields ["cat", "dog"]; an
			// empty piece in the middle stays and leaves its row blank.
			keyV = intent.getStringExtra("content").split(";");
			// flag is only overwritten when a content extra exists, and then defaults to false.
			// Without content it keeps its initial true and keyType stays null, so the generic
			// hint text is used.
			flag = intent.getBooleanExtra("flag", false);
			keyType = intent.getStringExtra("keyType");
			buttonId = intent.getIntExtra("buttonId", 0);
		}
		String name = "";
		if ("1".equals(keyType)) {
			name = "匹配关键词";
		} else if ("2".equals(keyType)) {
			name = "不匹配关键词";
		} else if ("3".equals(keyType)) {
			name = "提示词";
		} else {
			name = "关键词";
		}
		list = (LinearLayout) activity.findViewById(R.id.opinion_edit_pop_content);
		LayoutInflater factory = LayoutInflater.from(activity);
		for (int i = 0; i < NUM; i++) {
			LinearLayout view = (LinearLayout) factory.inflate(R.layout.opinion_edit_pop_item, null);
			((TextView) view.getChildAt(0)).setText(i + 1 + "");

			EditText et = (EditText) view.getChildAt(1);

			et.setHint("请输入" + name);
			// Rows past the end of keyV stay empty, and pieces beyond the tenth are never shown,
			// so saving drops them.
			if (keyV != null && i < keyV.length && keyV[i] != null && !"".equals(keyV[i])) {

				et.setText(keyV[i]);
			}

			et.setSingleLine(true);
			editList[i] = et;

			TextView tv = (TextView) view.getChildAt(2);
			// The row index is stored as the tag so the click handler can find the matching
			// EditText in editList.
			tv.setTag(i);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editList[(Integer) v.getTag()].setText("");
				}
			});
			clearList[i] = tv;

			view.setPadding(0, 10, 10, 0);
			list.addView(view, i);
		}

	}

	@Override
	public void showPromptForTokenTimeout() {
		Service serivce = new Service() {
			public Object service(Object object) throws Exception {
				UIUtils.sendMessage2Handler(handler, 3000);
				return null;
			}
		};
		showTokenTimeoutDialog(serivce);
	}

	public void showTokenTimeoutDialog(Service continueUse) {
		TokenFailureService tokenFailureHandle = new TokenFailureService(activity);
		tokenFailureHandle.notifyTokenFailure(com.android.base.R.string.sessionTimeout, continueUse);
	}

	private void save() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < NUM; i++) {
			String key = editList[i].getText().toString();
			if (key != null && !"".equals(key.trim())) {
				key = key.trim();
				// The length is checked after trimming. The first field that fails stops the whole
				// save, shows a message and takes focus, so nothing is returned.
				if (key.length() > 20) {
					UIUtils.showMsg(activity, "关键词长度必须为1-20");
					editList[i].requestFocus();
					return;
				}
				if (!Utils.RegexName(key, pattern)) {
					UIUtils.showMsg(activity, "第" + (i + 1) + "个关键词不能含有特殊字符");
					editList[i].requestFocus();
					return;
				}
				// Each accepted key is followed by a semicolon, so fields "cat", blank and " dog "
				// give "cat;dog;". This is the same format initUI splits.
				sb.append(key);
				sb.append(";");
			}
		}
		result = sb.toString();
		// sb.toString() is never null, so result is empty only when every field is blank. That is
		// rejected only when flag is true; otherwise an empty string is returned.
		if (flag && (result == null || "".equals(result))) {
			UIUtils.showMsg(activity, "请至少输入一个关键词");
		} else {
			Intent in = new Intent();
			in.putExtra("key", result);
			in.putExtra("buttonId", buttonId);
			// The joined keys go back under "key", and the buttonId received at start goes back
			// unchanged so the caller can tell which keyword area was edited.
			activity.setResult(100, in);

			activity.finish();
		}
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
	public void updateData(Object data) {

	}

	@Override
	public void handle(Message msg) {
		switch (msg.what) {
		case 5000:
			this.showPromptForTokenTimeout();
			break;
		// updateData has an empty body here, so a 10000 message has no visible effect on this
		// screen.
		case 10000:
			String t = (String) msg.obj;
			updateData(t);
			break;
		default:
			break;
		}
	}
}
