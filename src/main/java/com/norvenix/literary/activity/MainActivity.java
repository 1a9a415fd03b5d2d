package com.norvenix.literary.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TabHost;

import com.android.base.service.UpGradeService;
import com.android.base.utils.AppUtils;
import com.android.base.utils.UIUtils;
import com.android.base.view.UIService;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.EntityDataList;
import com.common.entity.ResourceTypeFromServer;
import com.common.service.DownLoadStatusCheckService;
import com.common.service.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * The main screen after login: tabs home, market, plans, ranking and more, each an activity of its
 * own. The tab screens reach it through AppCache.mainActivity and through the static setTitle,
 * nextTab, previousTab and setTabIndex, which post TabNavigation codes to its handler.
 */
public class MainActivity extends TabActivity {

	/**
	 * The options menu; its group R.id.plan holds the plan actions, shown by the plan tab. It
	 * exists from onCreate on, before the tabs run.
	 */
	public Menu menu;

	/**
	 * The UI services of the tabs, by tab index (0 home, 2 plans, 3 ranking).
	 */
	public Map<Integer, UIService> uiServices = new HashMap<Integer, UIService>();

	private OpinionAction opinionAction;

	private TabHost tabHost;

	/**
	 * Tab ids are these indices as strings; onTabChanged parses them back to pick the label.
	 */
	private static final String[] tabLabels = { "首页", "超市", "计划", "排行", "更多" };

	/**
	 * Must stay in the order of tabLabels; index i pairs a label with its activity.
	 */
	private static final Class<?>[] tabActivities = { RecommendActivity.class, SuperMarketActivity.class,
			PlanActivity.class, RankActivity.class, MoreActivity.class };

	/**
	 * Runs the TabNavigation codes on the UI thread against the current main screen.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			MainActivity main = AppCache.mainActivity;
			if (main == null) {
				return;
			}
			int current = main.tabHost.getCurrentTab();
			// msg.what is used as an ordinal of TabNavigation, so getValue must give values in
			// enum order.
			switch (TabNavigation.values()[msg.what]) {
			case next:
				// next on the last tab and previous on the first do nothing.
				if (current < tabLabels.length - 1) {
					main.tabHost.setCurrentTab(current + 1);
				}
				break;
			case previous:
				if (current > 0) {
					main.tabHost.setCurrentTab(current - 1);
				}
				break;
			case set:
				main.tabHost.setCurrentTab(msg.arg1);
				break;
			case setTitle:
				main.setTitle((CharSequence) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the first tab starts: the tab services register themselves here.
		AppCache.mainActivity = this;
		tabHost = getTabHost();
		// A PopupMenu supplies a menu to keep plan item state in before onCreateOptionsMenu runs;
		// it is replaced there.
		menu = new PopupMenu(this, tabHost).getMenu();
		addPlanItems(menu);
		// The plan items stay hidden until the plan tab shows them.
		menu.setGroupVisible(R.id.plan, false);
		loadResourceType();
		// From the main screen on, the user's downloads run in the background, and the app asks
		// the server once whether a newer version is out.
		startService(new Intent(this, DownLoadStatusCheckService.class));
		new UpGradeService(this, null, getString(R.string.app_name)).startCheckForUpGrade("2",
				AppUtils.loadCurrentInstallPackageInfo(this).versionName, UIUtils.getUrl(this, R.string.upgrade));
		for (int i = 0; i < tabLabels.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(tabLabels[i])
					.setContent(new Intent(this, tabActivities[i])));
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The cast picks Activity.setTitle; a String argument would call the static
				// setTitle here and post a message instead.
				setTitle((CharSequence) tabLabels[Integer.parseInt(tabId)]);
			}
		});
		// The first added tab is already current and the change listener came later, so the first
		// title is set by hand.
		tabHost.setCurrentTab(0);
		setTitle((CharSequence) tabLabels[0]);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if still this screen, since a newer main screen may already have
		// registered.
		if (AppCache.mainActivity == this) {
			AppCache.mainActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu) {
		addPlanItems(optionsMenu);
		// The plan tab may have shown the group already.
		optionsMenu.setGroupVisible(R.id.plan, menu.findItem(R.id.add_plan).isVisible());
		// From here on, the tabs show and hide plan items in the real options menu.
		menu = optionsMenu;
		return true;
	}

	private static void addPlanItems(Menu m) {
		m.add(R.id.plan, R.id.add_plan, 0, "新建计划");
		m.add(R.id.plan, R.id.choose_lesson, 1, "选课");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_plan:
			UIUtils.nextPage(this, PlanEditActivity.class);
			return true;
		case R.id.choose_lesson:
			UIUtils.nextPage(this, SuperMarketActivity.class);
			return true;
		default:
			// Other items go to the current tab's UI service; tabs without one fall through to the
			// default handling.
			UIService current = uiServices.get(tabHost.getCurrentTab());
			if (current != null && current.optionsActionsHandle(item)) {
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	public void setOpinionAction(OpinionAction opinionAction) {
		this.opinionAction = opinionAction;
	}

	public static void setTitle(String title) {
		handler.obtainMessage(TabNavigation.setTitle.getValue(), title).sendToTarget();
	}

	public static void nextTab() {
		handler.obtainMessage(TabNavigation.next.getValue()).sendToTarget();
	}

	public static void previousTab() {
		handler.obtainMessage(TabNavigation.previous.getValue()).sendToTarget();
	}

	public static void setTabIndex(int index) {
		// The tab index travels in arg1.
		handler.obtainMessage(TabNavigation.set.getValue(), index, 0).sendToTarget();
	}

	/**
	 * Loads the resource types (type id to play type) into AppCache.ResourceTypes; the readers pick
	 * their screen from them.
	 */
	private void loadResourceType() {
		final EntityDataList<ResourceTypeFromServer> dataList = new EntityDataList<ResourceTypeFromServer>();
		final String url = UIUtils.getUrl(this, R.string.loadResourceType);
		new AbstractDataLoader(null, null, UserCache.userEntity, new Service() {
			@Override
			public Object service(Object object) throws Exception {
				// Reads dataList, so it only has effect once the load has filled it.
				for (ResourceTypeFromServer type : dataList.dataList) {
					// Keyed by the type id; a type loaded again replaces the earlier entry.
					AppCache.ResourceTypes.put(Integer.valueOf(type.id), type);
				}
				return null;
			}
		}) {
			@Override
			public void run() {
				// The token is joined with "&", so the configured URL must already carry a query
				// string.
				Parameters parameters = new Parameters(url + "&token=" + user.getToken(),
						new HashMap<String, String>());
				super.load(parameters, dataList, "type", new ResourceTypeFromServer(), dataList.dataList, null);
			}
		}.loader();
	}
}
