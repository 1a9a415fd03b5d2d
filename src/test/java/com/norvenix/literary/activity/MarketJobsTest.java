package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.openTab;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.base.utils.InfoUtils;
import com.android.base.utils.SharedPrefsUtils;
import com.common.adapter.FragmentsAdapter;
import com.common.entity.MarketCategoryEntity;
import com.common.service.CategoryParseService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The market tab of the main screen: its column tree, column resources and recently updated tab. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

	@Before
	public void signInBehindTheLicence() throws Exception {
		// The column tree is cached as a file under the download path, and the cache test below
		// reads that file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("zhaoliu", "666666");
	}

	/** Opens the main screen and its tab of the index. */
	static <T extends Activity> T tab(int index) throws ClassNotFoundException {
		// Each call builds a new main screen. Calling it twice gives two screens, and the second
		// one reads whatever the first one cached.
		return openTab(Robolectric.buildActivity(MainActivity.class).setup().get(), index);
	}

	/** Lets the screen draw its next frame. */
	static void frame() {
		// Moves the main looper's clock on by 20 ms and runs whatever comes due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The texts of a list's rows on screen. */
	static List<String> texts(AbsListView list) {
		frame();
		return visibleTexts(list);
	}

	/** The row of the list showing the text, scrolled to as a user would. */
	static View row(AbsListView list, String text) {
		// Position -1 checks the rows already on screen before any scroll. Each step is one less
		// than the number of visible rows, so each window overlaps the last by one row. For
		// example, with 5 rows visible the positions go -1, 3, 7. Math.max keeps the loop moving
		// when 0 or 1 row is visible.
		for (int position = -1; position < list.getCount(); position += Math.max(1, list.getChildCount() - 1)) {
			if (position >= 0) {
				list.setSelection(position);
			}
			frame();
			for (int i = 0; i < list.getChildCount(); i++) {
				if (visibleTexts(list.getChildAt(i)).contains(text)) {
					return list.getChildAt(i);
				}
			}
		}
		// The message lists only the rows left on screen after the last scroll.
		throw new AssertionError(text + " not in " + visibleTexts(list));
	}

	private static SuperMarketFragment page(ViewPager pager, int index) {
		return (SuperMarketFragment) ((FragmentsAdapter) pager.getAdapter()).getItem(index);
	}

	private static SuperMarketActivity openMarket() throws Exception {
		SuperMarketActivity market = tab(1);
		// The pager is not there at once, so the test waits until the tabs have been built.
		waitFor("the tabs", () -> market.findViewById(R.id.viewPager) != null);
		return market;
	}

	@Test
	public void theMarketShowsTheColumnTreeAsTabsAndAColumnsResources() throws Exception {
		SuperMarketActivity market = openMarket();
		ViewPager pager = (ViewPager) market.findViewById(R.id.viewPager);
		// Every tab except the last comes from the column tree. "最近更新" (recently updated) is
		// always appended as the last tab.
		assertEquals(Arrays.asList("专家讲座", "指尖图书馆", "文章", "微视课堂", "知识地图", "最近更新"),
				visibleTexts(market.findViewById(R.id.indicator)));
		SuperMarketFragment lectures = page(pager, 0);
		waitFor("the tab's resources", () -> lectures.listView.getCount() == 3);
		assertEquals(Arrays.asList("全部内容", "名家讲堂", "文学讲座"), texts(lectures.categoryListView));

		row(lectures.categoryListView, "名家讲堂").performClick();
		// Tapping a parent column expands its children into the list, directly below it.
		assertEquals(Arrays.asList("全部内容", "名家讲堂", "书法", "戏曲", "文学讲座"), texts(lectures.categoryListView));
		row(lectures.categoryListView, "戏曲").performClick();
		// Tapping a leaf column limits the tab's resources to that column.
		waitFor("the column's resources", () -> lectures.listView.getCount() == 1);
		assertEquals("名家讲堂：京剧表演艺术", texts(lectures.listView).get(0));

		row(lectures.listView, "名家讲堂：京剧表演艺术").performClick();
		ResourceDetailActivity detail = nextScreen(market);
		assertEquals("302", detail.getIntent().getStringExtra("ResourceId"));
	}

	@Test
	public void theMarketIsRecreatedWhenTheScreenTurns() throws Exception {
		ActivityController<SuperMarketActivity> turned = Robolectric.buildActivity(SuperMarketActivity.class).setup();
		waitFor("the tabs", () -> turned.get().findViewById(R.id.viewPager) != null);
		// recreate() runs the destroy and create cycle of a screen rotation. The pager must come
		// back afterwards.
		turned.recreate();
		waitFor("the tabs again", () -> turned.get().findViewById(R.id.viewPager) != null);
	}

	@Test
	public void theLastTabListsTheRecentlyUpdatedResources() throws Exception {
		SuperMarketActivity market = openMarket();
		ViewPager pager = (ViewPager) market.findViewById(R.id.viewPager);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) market.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(5).performClick();
		// The title is "超市-" followed by the selected tab's name.
		assertEquals("超市-最近更新", market.getTitle());
		AbsListView grid = ((ListFragment) ((FragmentsAdapter) pager.getAdapter()).getItem(5)).getContentView();
		waitFor("the recently updated resources", () -> grid.getCount() == 20);
		List<String> texts = texts(grid);
		assertEquals(Arrays.asList("新时代文艺评论", "名家讲堂：中国书法的笔墨精神"), texts.subList(0, 2));
		row(grid, "新时代文艺评论").performClick();
		ResourceDetailActivity detail = nextScreen(market);
		assertEquals("604", detail.getIntent().getStringExtra("ResourceId"));
	}

	@Test
	public void theColumnTreeIsCachedPerUnitUntilTheServersTimeStampChanges() throws Exception {
		openMarket();
		// The time-stamp key and the cache file both end in the unit id, here 1.
		String key = "MarketCategoryUpdateTime_1";
		assertEquals("20170701120000", SharedPrefsUtils.getValue(AppInit.getContext(), key, "0"));
		File cache = new File(InfoUtils.getDownLoadPath(AppInit.getContext()), "column/1.xml");
		String xml = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
		// The cached file is edited on the device, so the following screens show whether they read
		// the cache or the server.
		Files.write(cache.toPath(), xml.replace("文学讲座", "文学讲座（本机）").getBytes(StandardCharsets.UTF_8));

		// The stored stamp still matches the server's, so the edited cache is shown.
		SuperMarketActivity unchanged = openMarket();
		ViewPager pager = (ViewPager) unchanged.findViewById(R.id.viewPager);
		assertEquals(Arrays.asList("全部内容", "名家讲堂", "文学讲座（本机）"), texts(page(pager, 0).categoryListView));

		// An older stamp makes the next open fetch the tree again, then overwrite both the file
		// and the stamp.
		SharedPrefsUtils.putValue(AppInit.getContext(), key, "20170620120000");
		SuperMarketActivity changed = openMarket();
		pager = (ViewPager) changed.findViewById(R.id.viewPager);
		assertEquals(Arrays.asList("全部内容", "名家讲堂", "文学讲座"), texts(page(pager, 0).categoryListView));
		assertEquals("20170701120000", SharedPrefsUtils.getValue(AppInit.getContext(), key, "0"));
		// "文学讲座<" checks that the name is directly followed by its closing tag, which means the
		// local suffix is gone.
		assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("文学讲座<"));
	}

	@Test
	@Config(qualifiers = "small")
	public void onAPhoneALeafColumnOpensItsOwnResourceList() throws Exception {
		SuperMarketActivity market = openMarket();
		ViewPager pager = (ViewPager) market.findViewById(R.id.viewPager);
		SuperMarketFragment lectures = page(pager, 0);
		row(lectures.categoryListView, "文学讲座").performClick();
		ResourceListActivity list = nextScreen(market);
		assertEquals("文学讲座", list.getActionBar().getTitle());
		AbsListView rows = (AbsListView) list.findViewById(R.id.list_content);
		waitFor("the column's resources", () -> rows.getCount() == 1);
		assertEquals("名家讲堂：当代文学的现实主义", texts(rows).get(0));
	}

	@Test
	public void theColumnTreeIsBuiltFromTheParentIds() throws Exception {
		Map<String, MarketCategoryEntity> columns = new HashMap<String, MarketCategoryEntity>();
		Map<String, String> children = new HashMap<String, String>();
		CategoryParseService tree = new CategoryParseService(columns, children);
		// The root is the parent id that never appears as a column id (9 here). Children are
		// listed comma-separated in document order. Level is the depth below the root: 2 has level
		// 1, 21 has 2, 211 has 3.
		tree.parse("<columns><c id=\"2\" parent_id=\"9\"><content><name>视频</name></content></c>"
				+ "<c id=\"21\" parent_id=\"2\"><content><name>讲座</name></content></c>"
				+ "<c id=\"211\" parent_id=\"21\"><content><name>书法</name></content></c>"
				+ "<c id=\"3\" parent_id=\"9\"><content><name>图书</name></content></c></columns>");
		assertEquals("9", tree.findRootId());
		assertEquals("2,3", children.get("9"));
		assertEquals("讲座", columns.get("21").name);
		int[] levels = { columns.get("2").level, columns.get("21").level, columns.get("211").level, columns.get("3").level };
		assertArrayEquals(new int[] { 1, 2, 3, 1 }, levels);
		assertTrue(columns.get("21").isParent);
		assertFalse(columns.get("211").isParent || columns.get("3").isParent);
	}
}
