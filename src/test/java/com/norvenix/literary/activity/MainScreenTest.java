package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.openTab;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.tapRow;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.android.base.utils.SharedPrefsUtils;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.widget.ImageCycleView;
import com.norvenix.literary.widget.MyTokenWebPageActivity;
import com.norvenix.literary.widget.WebPageActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The main screen behind the login: its tabs, the home page and the "more" tab's screens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainActivity main;

	@Before
	public void signInAndOpenMain() throws Exception {
		// The storage state is set before sign-in and before the main screen is built, so both of
		// them see it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("zhangsan", "123456");
		// AppCache is static and outlives a single test, so the types are cleared here; the wait
		// below then sees this screen's own load and not a list left by an earlier test.
		AppCache.ResourceTypes.clear();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void theMainScreenLoadsTheResourceTypesAndMovesBetweenItsTabs() throws Exception {
		waitFor("the resource types", () -> AppCache.ResourceTypes.size() == 7);
		// get(7) works when size() is 7 only because the cache is looked up by key, not by
		// position.
		assertEquals("6", AppCache.ResourceTypes.get(7).playType);
		assertEquals("首页", main.getTitle());

		openTab(main, 1);
		waitFor("the market's title", () -> main.getTitle().toString().startsWith("超市-"));
		RankActivity rank = openTab(main, 3);
		waitFor("the ranking's title", () -> main.getTitle().toString().startsWith("排行-"));
		// a drag past the ranking's last page goes on to the next tab
		ViewPager pager = (ViewPager) rank.findViewById(R.id.viewPager);
		// No smooth scroll, so the pager is on its last page at once instead of after an
		// animation.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		// The listener at index 3 is cast to a page change listener, and 3 is also the ranking
		// tab's index.
		ViewPager.OnPageChangeListener skip = (ViewPager.OnPageChangeListener) main.uiServices.get(3);
		// The drag state is reported first, as a real drag would report it. The scroll callbacks
		// that follow stay on the last page with zero offset, which stands for a drag that cannot
		// go further.
		skip.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
		for (int i = 0; i < 5; i++) {
			skip.onPageScrolled(pager.getAdapter().getCount() - 1, 0, 0);
		}
		waitFor("the more tab", () -> main.getTabHost().getCurrentTab() == 4);
		assertEquals("更多", main.getTitle());
		// nextTab and previousTab are static; called one after the other, they must cancel out and
		// leave the ranking tab showing.
		MainActivity.nextTab();
		MainActivity.previousTab();
		waitFor("the ranking tab", () -> main.getTabHost().getCurrentTab() == 3);
	}

	@Test
	public void addingAResourceToAPlanWithoutPlansOpensThePlansTab() throws Exception {
		// This second sign-in replaces the user from setUp. The "no plans" state in the dialog
		// below depends on this account.
		signIn("wangwu", "888888");
		RecommendActivity home = openTab(main, 0);
		GridView grid = (GridView) home.findViewById(R.id.grid_content);
		waitFor("the modules", () -> grid.getAdapter() != null);
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.row).performClick();
		WKCActivity column = nextScreen(home);
		ListView rows = ((PullToRefreshListView) column.findViewById(R.id.mListView)).getRefreshableView();
		waitFor("the rows", () -> rows.getAdapter().getCount() > 2);
		rows.performItemClick(null, 1, 1);
		ResourceDetailActivity detail = nextScreen(column);
		detail.findViewById(R.id.addPlan).performClick();
		AlertDialog plans = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		waitFor("no plans", () -> plans.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		plans.findViewById(R.id.addToPlan).performClick();
		// Adding to a plan when there are no plans switches the main screen to the plans tab
		// (index 2) and closes the detail screen.
		waitFor("the plans tab", () -> main.getTabHost().getCurrentTab() == 2);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void thePlansTabShowsThePlanMenuOnItsPersonalPage() throws Exception {
		// The plan menu item is hidden until the plans tab shows its last page.
		assertFalse(main.menu.findItem(R.id.add_plan).isVisible());
		PlanActivity plans = openTab(main, 2);
		ViewPager pager = (ViewPager) plans.findViewById(R.id.viewPager);
		// The last page of the plans pager is the one that brings up the plan menu.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		waitFor("the plan menu", () -> main.menu.findItem(R.id.add_plan).isVisible());
		main.onOptionsItemSelected(main.menu.findItem(R.id.add_plan));
		assertTrue(nextScreen(main) instanceof PlanEditActivity);
	}

	@Test
	public void homeShowsTheModulesWithTheirBadgesTheBannersAndTheSearch() throws Exception {
		RecommendActivity home = openTab(main, 0);
		GridView grid = (GridView) home.findViewById(R.id.grid_content);
		waitFor("the modules", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
		assertEquals(9, grid.getAdapter().getCount());
		// On a module row, text 0 is its unread badge and text 1 is its name.
		List<String> texts = visibleTexts(grid);
		assertEquals("城市要闻", texts.get(1));
		// the count of its items not yet read (other tests read some of them)
		assertTrue(texts.toString(), Integer.parseInt(texts.get(0)) > 0);

		// The banners' ViewPager is the first child of the first child of the ImageCycleView.
		ViewGroup banners = (ViewGroup) ((ViewGroup) ((ImageCycleView) home.findViewById(R.id.ad_view)).getChildAt(0)).getChildAt(0);
		assertEquals(3, ((ViewPager) banners).getAdapter().getCount());
		banners.getChildAt(0).performClick();
		Activity page = nextScreen(home);
		assertTrue(page instanceof WebPageActivity);
		assertTrue(page.getIntent().getStringExtra("url").endsWith("/res/web/101.html"));

		home.findViewById(R.id.search_right).performClick();
		assertTrue(nextScreen(home) instanceof SearchActivityNew);
	}

	private ListView openMore() throws Exception {
		// Index 4 is the "more" tab.
		MoreActivity more = openTab(main, 4);
		return (ListView) more.findViewById(R.id.list_content);
	}

	@Test
	public void theMoreTabOpensTheScreensNothingElseOpens() throws Exception {
		ListView list = openMore();
		// Each pair holds a row's label and the class of the screen that tapping it must open.
		Object[][] rows = { { "我的收藏", MyCollection.class }, { "最近阅读", RecentlyActivity.class },
				{ "资源搜索", SearchActivity.class }, { "舆情定制", OpinionRuleActivity.class },
				{ "下载管理", DownloadManagerActivity.class }, { "修改密码", PasswordModifyActivity.class } };
		for (Object[] row : rows) {
			Activity screen = tapRow(list, (String) row[0]);
			assertEquals(row[1], screen.getClass());
		}
		// These two rows open the same screen, and only the "type" extra ("1" or "2") tells them
		// apart.
		assertEquals("1", tapRow(list, "提需求").getIntent().getStringExtra("type"));
		assertEquals("2", tapRow(list, "提意见").getIntent().getStringExtra("type"));
	}

	@Test
	public void theOpinionRowsPickATopicOfTheirScopeAndOpenItsOpinions() throws Exception {
		ListView list = openMore();
		// This row opens a topic dialog instead of a screen, so tapRow finds no next screen.
		assertNull(tapRow(list, "单位舆情"));
		waitFor("the topics", () -> ShadowAlertDialog.getLatestDialog() != null);
		AlertDialog topics = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("中国文联舆情", topics.getListView().getAdapter().getItem(0));
		topics.getListView().performItemClick(null, 0, 0);
		// The dialog starts the opinions screen from the activity that hosts the list.
		OpinionResourcesActivity opinions = nextScreen((Activity) list.getContext());
		ListView rows = (ListView) opinions.findViewById(R.id.list_content);
		waitFor("the opinions", () -> rows.getAdapter().getCount() > 0);
	}

	@Test
	public void theExamsOpenTheirPageWithTheTokenAndTheTrainingsList() throws Exception {
		ListView list = openMore();
		LLArms exams = (LLArms) tapRow(list, "专题培训");
		ListView rows = ((PullToRefreshListView) exams.findViewById(R.id.mListView)).getRefreshableView();
		waitFor("the exams", () -> rows.getAdapter().getCount() > 2);
		List<String> texts = visibleTexts(rows);
		assertTrue(texts.toString(), texts.contains("2017年度文艺理论考试"));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		MyTokenWebPageActivity page = nextScreen(exams);
		String token = UserCache.userEntity.getToken();
		String url = shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl();
		// The loaded URL must be exactly the intent's url followed by "?token=" and the user's
		// token.
		assertTrue(url, url.endsWith(".html?token=" + token));
		assertEquals(page.getIntent().getStringExtra("url") + "?token=" + token, url);
		// The page is fetched again over HTTP to check that it is the exam named in the intent's
		// title.
		String html = HttpService.instance().loadNetWorkData(url);
		assertTrue(html, html.contains(page.getIntent().getStringExtra("title")));

		OfflineTrainActivity trainings = (OfflineTrainActivity) tapRow(list, "线下培训");
		ListView trainingRows = ((PullToRefreshListView) trainings.findViewById(R.id.mListView)).getRefreshableView();
		waitFor("the trainings", () -> trainingRows.getAdapter().getCount() > 2);
		assertTrue(visibleTexts(trainingRows).contains("书法创作高级研修班"));
	}

	@Test
	public void loggingOutForgetsTheUserAndGoesBackToTheLoginScreen() throws Exception {
		ListView list = openMore();
		// Logging out asks for confirmation first, so no screen opens directly.
		assertNull(tapRow(list, "退出登录"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(com.android.base.R.id.pop_sure).performClick();
		Activity login = nextScreen((Activity) list.getContext());
		assertTrue(login instanceof UserLoginActivity);
		// After the logout is confirmed, the flag is set, the cached user is cleared, the main
		// screen finishes and auto-login is turned off.
		assertTrue(AppCache.LOGOUTFLAG.get());
		assertNull(UserCache.userEntity);
		assertTrue(((Activity) list.getContext()).isFinishing());
		// Auto-login is stored per user under "<user>-isAutoLogin" as the string "false".
		assertEquals("false", SharedPrefsUtils.getValue(login, "zhangsan-isAutoLogin", ""));
	}
}
