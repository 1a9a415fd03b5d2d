package com.common.uiservice.zenvador;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.base.utils.SharedPrefsUtils;
import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.common.adapter.Adapter;
import com.common.adapter.MoreDataPublisher;
import com.common.adapter.OpinionCategoryLoader;
import com.common.adapter.OpinionType;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.OpinionCategoryData;
import com.common.service.Service;
import com.norvenix.literary.activity.DownloadManagerActivity;
import com.norvenix.literary.activity.FeedbackActivity;
import com.norvenix.literary.activity.LLArms;
import com.norvenix.literary.activity.MyCollection;
import com.norvenix.literary.activity.OfflineTrainActivity;
import com.norvenix.literary.activity.OpinionAction;
import com.norvenix.literary.activity.OpinionResourcesActivity;
import com.norvenix.literary.activity.OpinionRuleActivity;
import com.norvenix.literary.activity.PasswordModifyActivity;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.RecentlyActivity;
import com.norvenix.literary.activity.SearchActivity;
import com.norvenix.literary.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" tab: one row per function of the user's own (favourites, recently read, search,
 * trainings, public opinion, downloads, feedback, password) that opens its screen, and a last row
 * that logs out. It is the main screen's OpinionAction: the opinion rows pick a topic of their
 * scope and open its opinions.
 */
public class ZenvaDorMoreService extends AbstractUIService implements AdapterView.OnItemClickListener, OpinionAction {

	private List<FunctionEntity> functions = new ArrayList<FunctionEntity>();

	@Override
	public void initUI() {
		activity.setContentView(R.layout.list);
		activity.setTitle("更多");
		// Makes this service the main screen's OpinionAction, so the main screen's opinion calls
		// run the methods below.
		AppCache.mainActivity.setOpinionAction(this);
		// Rows appear in the order added, and onItemClick finds a row by its position in
		// functions.
		add(R.drawable.ic_collection_true, "我的收藏", new Intent(activity, MyCollection.class));
		add(R.drawable.continue_reading, "最近阅读", new Intent(activity, RecentlyActivity.class));
		add(R.drawable.icon, "资源搜索", new Intent(activity, SearchActivity.class));
		add(R.drawable.icon, "专题培训", new Intent(activity, LLArms.class));
		add(R.drawable.icon, "线下培训", new Intent(activity, OfflineTrainActivity.class));
		add(R.drawable.icon, "全部舆情", new Runnable() {
			public void run() {
				loadallOpinion();
			}
		});
		add(R.drawable.icon, "单位舆情", new Runnable() {
			public void run() {
				loadCompanyForOpinion();
			}
		});
		add(R.drawable.icon, "我的舆情", new Runnable() {
			public void run() {
				loadCompanyForPersion();
			}
		});
		add(R.drawable.icon, "舆情定制", new Runnable() {
			public void run() {
				showOpinionCustomized();
			}
		});
		add(R.drawable.icon, "下载管理", new Intent(activity, DownloadManagerActivity.class));
		// Feedback type "1" is a requirement, "2" an opinion.
		add(R.drawable.icon, "提需求", new Intent(activity, FeedbackActivity.class).putExtra("type", "1"));
		add(R.drawable.icon, "提意见", new Intent(activity, FeedbackActivity.class).putExtra("type", "2"));
		add(R.drawable.icon, "修改密码", new Intent(activity, PasswordModifyActivity.class));
		// Logout happens only after the user confirms in the dialog.
		add(R.drawable.icon, "退出登录", new Runnable() {
			public void run() {
				UIUtils.popDialog(activity, "确定退出登录吗？", "确定", "取消", new Service() {
					@Override
					public Object service(Object object) throws Exception {
						logout();
						return null;
					}
				}, null);
			}
		});

		Adapter<FunctionEntity> adapter = new Adapter<FunctionEntity>(activity, functions, -1, null);
		adapter.setDataPublisher(new MoreDataPublisher(adapter, activity));
		ListView listView = (ListView) activity.findViewById(R.id.list_content);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void add(int image, String name, Intent intent) {
		functions.add(new FunctionEntity(image, name, R.drawable.left_gray_jiantou, intent));
	}

	/**
	 * The intent is null, so a click runs action instead.
	 */
	private void add(int image, String name, Runnable action) {
		FunctionEntity function = new FunctionEntity(image, name, R.drawable.left_gray_jiantou, null);
		function.action = action;
		functions.add(function);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FunctionEntity function = functions.get(position);
		// Every row has either an intent or an action, never both, because the two add methods set
		// one each.
		if (function.intent != null) {
			activity.startActivity(function.intent);
		} else {
			function.action.run();
		}
	}

	@Override
	public void loadallOpinion() {
		chooseOpinionCategory(OpinionType.common);
	}

	@Override
	public void loadCompanyForOpinion() {
		chooseOpinionCategory(OpinionType.company);
	}

	@Override
	public void loadCompanyForPersion() {
		chooseOpinionCategory(OpinionType.person);
	}

	@Override
	public void showOpinionCustomized() {
		activity.startActivity(new Intent(activity, OpinionRuleActivity.class));
	}

	/**
	 * Loads the opinion topics of the scope and lets the user pick one; its opinions open in
	 * OpinionResourcesActivity.
	 */
	private void chooseOpinionCategory(OpinionType type) {
		final OpinionCategoryData data = new OpinionCategoryData();
		// The callback may run off the UI thread, so the dialog is shown through runOnUiThread.
		// data is filled by the time it runs.
		new OpinionCategoryLoader(type, UserCache.userEntity, data, (BaseActivity) activity, new Service() {
			@Override
			public Object service(Object object) throws Exception {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showCategories(data);
					}
				});
				return null;
			}
		}).loader();
	}

	private void showCategories(final OpinionCategoryData data) {
		// With no topics there is only a toast, no dialog.
		if (data.opinionCategorys.isEmpty()) {
			Toast.makeText(activity, "暂无舆情专题", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] names = new String[data.opinionCategorys.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = data.opinionCategorys.get(i).getColumn_name();
		}
		new AlertDialog.Builder(activity).setTitle("舆情专题").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same list the names were built from.
				activity.startActivity(new Intent(activity, OpinionResourcesActivity.class)
						.putExtra("object", data.opinionCategorys.get(which)));
			}
		}).show();
	}

	/**
	 * Forgets the signed-in user, turns off the automatic login of the next start and goes back to
	 * the login screen.
	 */
	private void logout() {
		// Stored as "false" so the next start shows the login screen instead of signing in.
		SharedPrefsUtils.putValue(activity, ZenvaDorUserLoginService.getAutoLoginKey(activity), "false");
		UserCache.userEntity = null;
		UserCache.userIsLogin = false;
		AppCache.LOGOUTFLAG.set(true);
		Intent intent = new Intent(activity, UserLoginActivity.class);
		// Clears the whole back stack, so Back cannot return to signed-in screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * A row of the "more" list: its icon, its name, the arrow on its right (drawable ids) and the
	 * screen it opens, or else what it does.
	 */
	public static class FunctionEntity {

		private int image;
		private String name;
		private int right_image;
		private Intent intent;
		private Runnable action;

		public FunctionEntity(int image, String name, int right_image, Intent intent) {
			this.image = image;
			this.name = name;
			this.right_image = right_image;
			this.intent = intent;
		}

		public int getImage() {
			return image;
		}

		public String getName() {
			return name;
		}

		public int getRight_image() {
			return right_image;
		}
	}
}
