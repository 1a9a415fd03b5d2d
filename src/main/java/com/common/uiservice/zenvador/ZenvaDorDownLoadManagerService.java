/*
 * Drives the download manager screen. initUI builds a grid of download items sorted through a
 * radio group, warns when there is no network and offers the system settings, and records whether
 * a login action should appear. The options menu toggles the adapter's edit mode, opens login or
 * goes back. A download-status broadcast receiver feeds the adapter only while the screen is
 * resumed.
 */
package com.common.uiservice.zenvador;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.android.base.service.Receiver;
import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.common.adapter.DownItemAdapter;
import com.common.service.Service;
import com.common.service.download.DownLoadInfo;
import com.common.service.download.FileDownLoader;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.UserLoginActivity;
import com.norvenix.literary.widget.NetWorkUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class ZenvaDorDownLoadManagerService extends AbstractUIService
		implements RadioGroup.OnCheckedChangeListener
{

	private final String tag = this.getClass().getName();

	/**
	 * Menu item ids; LOGIN is added only when isShowLogin is set.
	 */
	private static final int EDIT = 0;

	private static final int LOGIN = 1;

	/**
	 * Static, thread-safe counter starting at 3 that is shared by every instance.
	 */
	public static AtomicInteger downLoadAtSameTime = new AtomicInteger(3);

	private DownItemAdapter downloadItemAdapter;

	protected FileDownLoader fdl;

	protected DownLoadInfo downLoadInfo;

	private RadioGroup radioGroup;

	private GridView gridView;

	private boolean isShowLogin = false;

	@Override
	public void initUI()
	{
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);

		activity.getActionBar().setDisplayShowHomeEnabled(false);

		CommonUI.setActionBarBackground(activity);

		activity.setContentView(R.layout.downloadmanager);

		gridView = (GridView) activity.findViewById(R.id.downloadmanager_grid);

		downloadItemAdapter = new DownItemAdapter(activity);

		gridView.setAdapter(downloadItemAdapter);

		radioGroup = (RadioGroup) activity.findViewById(R.id.radioGroup);

		// The default sort is checked before the listener is attached, so this initial selection
		// does not call changeSort.
		radioGroup.check(R.id.radio_time);

		radioGroup.setOnCheckedChangeListener(this);

		String isNetworkAble = activity.getIntent().getStringExtra("isNetworkAble");

		// Only the exact extra "false" turns on the login item; a missing extra leaves it off.
		if (isNetworkAble != null && "false".equals(isNetworkAble))
		{
			isShowLogin = true;
		}

		downloadItemAdapter.notifyDataSetChanged();

		activity.getActionBar().setTitle("下载管理");

		if (!NetWorkUtil.isConnectedByState(activity))
		{

			UIUtils.popDialog(activity, "当前没有开启网络,将不能记录学习进度,现在去开启网络记录进度", "取消", "去设置", null, new Service()
			{
				@Override
				public Object service(Object object) throws Exception
				{

					// This explicitly targets the system Settings component, started as a new
					// task, so the button relies on that component being present.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.MAIN");
					intent.addCategory("android.intent.category.LAUNCHER");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

					ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings");
					intent.setComponent(cn);

					activity.startActivity(intent);

					return null;
				}
			});

		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		downloadItemAdapter.changeSort(checkedId);
	}

	@Override
	public int getOptionsActionsID()
	{
		return R.menu.downloadmanager_options_actions;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean createOptionsMenu(Menu menu)
	{
		MenuItem editMenuItem = menu.add(0, EDIT, 0, com.android.base.R.string.edit);
		editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// isShowLogin is set in initUI, so the login item reflects the intent extra only if initUI
		// has already run.
		if (isShowLogin)
		{
			MenuItem loginMenuItem = menu.add(0, LOGIN, 0, com.android.base.R.string.login);
			loginMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	@Override
	public boolean optionsActionsHandle(MenuItem item)
	{

		boolean flag = true;

		switch (item.getItemId())
		{

			case EDIT:

				// The current title decides the direction: while it reads "编辑" the adapter enters
				// edit mode and the title becomes "完成", and any other title leaves edit mode and
				// restores "编辑".
				boolean toEdit = "编辑".equals(item.getTitle());

				downloadItemAdapter.setEdit(toEdit);

				if (toEdit)
				{
					item.setTitle("完成");
				}
				else
				{
					item.setTitle("编辑");
				}

				break;

			case LOGIN:

				UIUtils.nextPage(activity, UserLoginActivity.class);

				break;

			case android.R.id.home:

				activity.onBackPressed();

				break;

			default:
				// Items not handled here return false to report them as unhandled.
				flag = false;
		}

		return flag;
	}

	@Override
	public void onPause()
	{
		// Registration happens in onResume and removal here, so status broadcasts reach the
		// adapter only while the screen is in the foreground; each resume creates a fresh Receiver
		// that the next pause removes.
		stopDownLoadStatusInfoReceive();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		startDownLoadStatusInfoReceive();
		super.onResume();
	}

	Receiver receiver = null;

	/*
	 * 注册下载状态广播接收器
	 */
	private void startDownLoadStatusInfoReceive()
	{

		// Catches the "com.download.status" action and gives the Receiver the adapter to act on.
		IntentFilter counterActionFilter = new IntentFilter("com.download.status");

		receiver = new Receiver(null, downloadItemAdapter);

		this.activity.registerReceiver(receiver, counterActionFilter);
	}

	/*
	 * 注销下载状态广播接收器
	 */
	private void stopDownLoadStatusInfoReceive()
	{
		activity.unregisterReceiver(receiver);
	}
}
