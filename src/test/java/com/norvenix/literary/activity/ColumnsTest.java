package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.openTab;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.entity.CityNewsBean;
import com.common.entity.ResourceEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.activity.reader.S_BookHtmlActivity_f;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;
import com.norvenix.literary.widget.LiteraryWebActivity;
import com.norvenix.literary.widget.MyWebPageActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home page's modules: each opens its column, which pages and opens its rows by type; the fixed column screens. */
@RunWith(RobolectricTestRunner.class)
public class ColumnsTest {

	private RecommendActivity home;

	@Before
	public void openHome() throws Exception {
		// External storage is reported mounted before any screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		home = openTab(main, 0);
		GridView grid = (GridView) home.findViewById(R.id.grid_content);
		waitFor("the modules", () -> grid.getAdapter() != null);
	}

	/** Taps the module tile of the column and returns the screen it opens. */
	private <T extends Activity> T openModule(int columnId) throws Exception {
		GridView grid = (GridView) home.findViewById(R.id.grid_content);
		// Assumes the grid holds the columns in id order, column 1 at index 0.
		View tile = grid.getAdapter().getView(columnId - 1, null, grid);
		tile.findViewById(R.id.row).performClick();
		return nextScreen(home);
	}

	private static ListView rows(Activity column) {
		return ((PullToRefreshListView) column.findViewById(R.id.mListView)).getRefreshableView();
	}

	private static int count(Activity column) {
		ListView list = rows(column);
		// Counts only data rows. The pull-to-refresh header and any footer are left out.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void pull(Activity column, boolean fromEnd) {
		AppTestSupport.pull((PullToRefreshListView) column.findViewById(R.id.mListView), fromEnd);
	}

	/** Taps the row of the given index and returns the screen it opens (a video's once its qualities are read). */
	private static <T extends Activity> T tapRow(Activity column, int index) throws Exception {
		ListView list = rows(column);
		// Index counts data rows; adapter positions include the header rows before them.
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// A video row starts its screen only after its qualities are read, so this waits.
		waitFor("the row's screen", () -> shadowOf(column).peekNextStartedActivity() != null);
		return nextScreen(column);
	}

	/** The fixed column screens, which nothing in the app opens, as the system would start them. */
	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void eachModuleOpensItsColumnWithItsRows() throws Exception {
		// Column 3 shows a web page instead of rows, so its count is not awaited.
		for (int id = 1; id <= 9; id++) {
			WKCActivity column = openModule(id);
			if (id != 3) {
				waitFor("the rows of column " + id, () -> count(column) > 0);
			}
			if (id == 9) {
				// Adapter position 2 is data row 1 behind the single header, the same row that
				// tapRow(column, 1) taps.
				ResourceEntity second = (ResourceEntity) rows(column).getAdapter().getItem(2);
				S_BookHtmlActivity_f reader = tapRow(column, 1);
				ResourceEntity read = (ResourceEntity) reader.getIntent().getSerializableExtra("resource");
				assertEquals(second.getCoursewareId(), read.getCoursewareId());
			}
		}
	}

	@Test
	public void theLastRowOfAFixedColumnOpensItsOwnDetail() throws Exception {
		for (Class<? extends Activity> screen : Arrays.asList(WalkActivity.class, KnowLedgeUpdateActivity.class,
				LDpowerActivity.class, ZSDTActivity.class, BookActivity.class)) {
			Activity column = open(screen);
			waitFor("the rows", () -> count(column) > 0);
			// With one header, adapter position count is the last data row.
			CityNewsBean.ResourceEntity last = (CityNewsBean.ResourceEntity) rows(column).getAdapter().getItem(count(column));
			ResourceDetailActivity detail = tapRow(column, count(column) - 1);
			assertEquals(last.getCoursewareId(), detail.getIntent().getStringExtra("ResourceId"));
		}
	}

	@Test
	public void aColumnPagesByPullingUpUntilItsLastPageAndRefreshesByPullingDown() throws Exception {
		CityNewsActivity news = open(CityNewsActivity.class);
		// This column has 25 rows: a page of 20, then 5, then a no-more-data toast with the count
		// unchanged.
		waitFor("the first page", () -> count(news) == 20);
		pull(news, true);
		waitFor("the second page", () -> count(news) == 25);
		pull(news, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(25, count(news));
		pull(news, false);
		waitFor("the first page again", () -> count(news) == 20);

		MyWebPageActivity page = tapRow(news, 0);
		// Child 1 is the first data row on screen, after the header.
		assertEquals(visibleTexts(rows(news).getChildAt(1)).get(0), page.getIntent().getStringExtra("title"));
		assertTrue(page.getIntent().getStringExtra("url").endsWith(".html"));
	}

	@Test
	public void aColumnsDrawerSwitchesToASubColumnAndAnEmptyOneHasNoMorePages() throws Exception {
		WKCActivity videos = openModule(2);
		waitFor("the rows", () -> count(videos) == 5);
		ListView drawer = (ListView) videos.findViewById(R.id.fl_left);
		assertEquals("文艺视频", ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.title)).getText());
		// The drawer reacts to position alone, so no view is passed.
		drawer.performItemClick(null, 2, 2);
		waitFor("the micro videos", () -> count(videos) == 2);
		assertEquals("文艺视频-微视频", ((TextView) videos.findViewById(R.id.titlev)).getText());
		assertTrue(tapRow(videos, 0) instanceof VideoPlayerActivity);

		drawer.performItemClick(null, 3, 3);
		// A count of 0 also holds before the load ends, so the refresh must be over too.
		waitFor("the empty column", () -> count(videos) == 0 && !((PullToRefreshListView) videos.findViewById(R.id.mListView)).isRefreshing());
		pull(videos, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWebColumnShowsThePagesOfItsSubColumns() throws Exception {
		WKCActivity sites = openModule(3);
		WebView web = (WebView) sites.findViewById(R.id.webview);
		waitFor("the web column", () -> web.getVisibility() == View.VISIBLE);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/res/site/3.html"));
		ListView drawer = (ListView) sites.findViewById(R.id.fl_left);
		drawer.performItemClick(null, 1, 1);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/res/site/31.html"));
		// A link away from the column's own site opens in a separate web screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/res/web/102.html");
		LiteraryWebActivity link = nextScreen(sites);
		assertEquals("中国文艺网", link.getIntent().getStringExtra("title"));
	}

	@Test
	public void aPlainColumnOpensEachRowByItsType() throws Exception {
		DXJYactivity column = open(DXJYactivity.class, "columnId", "2", "name", "文艺视频");
		waitFor("the rows", () -> count(column) == 5);
		for (int i = 0; i < 5; i++) {
			// Position i + 1 skips the header, so this is the title of the row that tapRow(column,
			// i) taps.
			String title = visibleTexts(rows(column).getAdapter().getView(i + 1, null, rows(column))).get(0);
			Activity opened = tapRow(column, i);
			// Only "微视频" rows open the player, and only "名家讲堂" rows the detail.
			assertEquals(title, title.startsWith("微视频"), opened instanceof VideoPlayerActivity);
			assertEquals(title, title.startsWith("名家讲堂"), opened instanceof ResourceDetailActivity);
		}
	}
}
