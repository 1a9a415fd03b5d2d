package com.common.uiservice.zenvador;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.base.utils.SharedPrefsUtils;
import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.common.adapter.Adapter;
import com.common.adapter.MoreDataPublisher;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.service.Service;
import com.norvenix.literary.activity.DownloadManagerActivity;
import com.norvenix.literary.activity.FeedbackActivity;
import com.norvenix.literary.activity.LLArms;
import com.norvenix.literary.activity.MyCollection;
import com.norvenix.literary.activity.OfflineTrainActivity;
import com.norvenix.literary.activity.OpinionRuleActivity;
import com.norvenix.literary.activity.PasswordModifyActivity;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.RecentlyActivity;
import com.norvenix.literary.activity.SearchActivityNew;
import com.norvenix.literary.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" tab: one row per function of the user's own (favourites, recently read, search,
 * trainings, public opinion, downloads, feedback, password) that opens its screen, and a last row
 * that logs out.
 */
public class ZenvaDorMoreService extends AbstractUIService implements AdapterView.OnItemClickListener {

	private List<FunctionEntity> functions = new ArrayList<FunctionEntity>();

	@Override
	public void initUI() {
		activity.setContentView(R.layout.list);
		activity.setTitle("更多");
		add(R.drawable.ic_collection_true, "我的收藏", new Intent(activity, MyCollection.class));
		add(R.drawable.continue_reading, "最近阅读", new Intent(activity, RecentlyActivity.class));
		add(R.drawable.icon, "搜索", new Intent(activity, SearchActivityNew.class));
		add(R.drawable.icon, "专题培训", new Intent(activity, LLArms.class));
		add(R.drawable.icon, "线下培训", new Intent(activity, OfflineTrainActivity.class));
		add(R.drawable.icon, "舆情定制", new Intent(activity, OpinionRuleActivity.class));
		add(R.drawable.icon, "下载管理", new Intent(activity, DownloadManagerActivity.class));
		// Feedback type "2" is an opinion, "1" a requirement.
		add(R.drawable.icon, "意见反馈", new Intent(activity, FeedbackActivity.class).putExtra("type", "2"));
		add(R.drawable.icon, "修改密码", new Intent(activity, PasswordModifyActivity.class));
		// No screen: logs out.
		add(R.drawable.icon, "退出登录", null);

		Adapter<FunctionEntity> adapter = new Adapter<FunctionEntity>(activity, functions, -1, null);
		adapter.setDataPublisher(new MoreDataPublisher(adapter, activity));
		ListView listView = (ListView) activity.findViewById(R.id.list_content);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void add(int image, String name, Intent intent) {
		functions.add(new FunctionEntity(image, name, R.drawable.left_gray_jiantou, intent));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FunctionEntity function = functions.get(position);
		if (function.intent != null) {
			activity.startActivity(function.intent);
		} else {
			UIUtils.popDialog(activity, "确定退出登录吗？", "确定", "取消", new Service() {
				@Override
				public Object service(Object object) throws Exception {
					logout();
					return null;
				}
			}, null);
		}
	}

	/**
	 * Forgets the signed-in user, turns off the automatic login of the next start and goes back to
	 * the login screen.
	 */
	private void logout() {
		SharedPrefsUtils.putValue(activity, ZenvaDorUserLoginService.getAutoLoginKey(activity), "false");
		UserCache.userEntity = null;
		UserCache.userIsLogin = false;
		AppCache.LOGOUTFLAG.set(true);
		Intent intent = new Intent(activity, UserLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * A row of the "more" list: its icon, its name, the arrow on its right (drawable ids) and the
	 * screen it opens.
	 */
	public static class FunctionEntity {

		private int image;
		private String name;
		private int right_image;
		private Intent intent;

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
