package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.pull;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static com.norvenix.literary.activity.MarketJobsTest.row;
import static com.norvenix.literary.activity.MarketJobsTest.tab;
import static com.norvenix.literary.activity.MarketJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.common.entity.ResourceEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.activity.reader.S_BookHtmlActivity_f;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;
import com.norvenix.literary.widget.MyWebPageActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Searching the resources: the old form from the "more" tab and the new form from the home page. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@Before
	public void signInBehindTheLicence() throws Exception {
		signIn("zhaoliu", "666666");
	}

	/**
	 * Row 2 of the "more" menu, found by its text.
	 */
	private static SearchActivity openOldSearch() throws Exception {
		MoreActivity more = tab(4);
		ListView list = (ListView) more.findViewById(R.id.list_content);
		list.performItemClick(row(list, "资源搜索"), 2, 2);
		return nextScreen(more);
	}

	/**
	 * The button picks the field searched: R.id.search for everything, search_title or
	 * search_author.
	 */
	private static SearchResultActivity search(SearchActivity search, String word, int button) throws Exception {
		((EditText) search.findViewById(R.id.search_keyword)).setText(word);
		search.findViewById(button).performClick();
		SearchResultActivity result = nextScreen(search);
		// Either rows or the noData view ends the wait, so a search without hits doesn't time out.
		waitFor("the results", () -> resultList(result).getCount() > 0 || visible(result, R.id.noData));
		return result;
	}

	private static AbsListView resultList(SearchResultActivity result) {
		ListFragment fragment = (ListFragment) result.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		return fragment == null ? null : fragment.getContentView();
	}

	/**
	 * Selecting the last row brings the footer into play.
	 */
	private static void scrollToEnd(AbsListView list) {
		list.setSelection(list.getCount() - 1);
		// texts is called only to go through the rows. Its result is unused.
		texts(list);
	}

	private static boolean visible(Activity screen, int id) {
		View view = screen.findViewById(id);
		// A null view counts as not visible.
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	@Test
	public void theOldSearchPagesThroughItsResults() throws Exception {
		SearchResultActivity result = search(openOldSearch(), "文艺", R.id.search);
		AbsListView list = resultList(result);
		// 32 hits come in pages of 30. The title carries the total.
		waitFor("the first page", () -> list.getCount() == 30);
		assertEquals("查找关键字\"文艺\"的结果如下：(32)", result.getActionBar().getTitle());
		scrollToEnd(list);
		assertTrue(visible(result, R.id.lastRow));
		// The lastRow footer loads the other 2 and is gone once all 32 are shown.
		result.findViewById(R.id.lastRow).performClick();
		waitFor("the last page", () -> list.getCount() == 32);
		scrollToEnd(list);
		assertEquals(View.GONE, result.findViewById(R.id.lastRow).getVisibility());
	}

	@Test
	public void theOldSearchFiltersByTypeTitleAndAuthorAndKeepsItsHistory() throws Exception {
		SearchActivity search = openOldSearch();
		// The knowledge button filters the search: the parameters in the "object" extra carry type
		// "5".
		search.findViewById(R.id.knowledge).performClick();
		SearchResultActivity byTitle = search(search, "文艺", R.id.search_title);
		@SuppressWarnings("unchecked")
		HashMap<String, String> params = (HashMap<String, String>) byTitle.getIntent().getSerializableExtra("object");
		assertEquals("5", params.get("type"));
		assertEquals("文艺", params.get("title"));
		assertEquals("知识地图：文艺政策要点", texts(resultList(byTitle)).get(0));
		assertEquals(1, resultList(byTitle).getCount());

		// Back to all before the author search.
		search.findViewById(R.id.all).performClick();
		SearchResultActivity byAuthor = search(search, "铁凝", R.id.search_author);
		assertEquals("名家讲堂：当代文学的现实主义", texts(resultList(byAuthor)).get(0));
		assertEquals(1, resultList(byAuthor).getCount());

		SearchResultActivity none = search(search, "没有这样的资源", R.id.search);
		assertTrue(visible(none, R.id.noData));

		((EditText) search.findViewById(R.id.search_keyword)).setText("  ");
		// A keyword of blanks counts as empty: only a toast, and no screen is started.
		search.findViewById(R.id.search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		SearchActivity again = openOldSearch();
		ListView history = (ListView) again.findViewById(R.id.search_history);
		List<String> rows = texts(history);
		// Three words were searched, newest first. The blank search is not recorded.
		assertEquals(3, rows.size());
		assertTrue(rows.get(0).endsWith("   没有这样的资源") && rows.get(1).endsWith("   铁凝"));
		// Clicking a history row puts its word back in the field.
		history.performItemClick(row(history, rows.get(2)), 2, 2);
		assertEquals("文艺", ((EditText) again.findViewById(R.id.search_keyword)).getText().toString());
	}

	@Test
	public void theNewSearchPagesAndOpensEachHitByItsType() throws Exception {
		RecommendActivity home = tab(0);
		home.findViewById(R.id.search_right).performClick();
		SearchActivityNew search = nextScreen(home);
		PullToRefreshListView view = (PullToRefreshListView) search.findViewById(R.id.mListView);
		// Before any keyword, the form shows the first 30 of everything.
		waitFor("everything", () -> search.list.size() == 30);

		((EditText) search.findViewById(R.id.search_content)).setText("文艺");
		search.findViewById(R.id.start_search).performClick();
		waitFor("the first page", () -> search.list.size() == 30 && search.list.get(0).title.contains("文艺"));
		// Pulling at the end loads the next page, 30 + 2 = 32.
		pull(view, true);
		waitFor("the second page", () -> search.list.size() == 32);
		scrollToEnd(view.getRefreshableView());
		pull(view, true);
		// A second pull past the last page only toasts. The main looper has to run for the toast
		// to show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// title, screen, the extra that names what it opens, its value
		String[][] hits = { { "名家讲堂：京剧表演艺术", ResourceDetailActivity.class.getName(), "ResourceId", "302" },
				{ "知识地图：中国古典诗词", ResourceDetailActivity.class.getName(), "ResourceId", "501" },
				{ "文心雕龙选读", ResourceDetailActivity.class.getName(), "ResourceId", "601" },
				{ "网络文艺的评论标准", MyWebPageActivity.class.getName(), "url", "/res/web/703.html" },
				{ "论文艺的人民性", S_BookHtmlActivity_f.class.getName(), "resource", "701" },
				{ "微视频：古琴之声", VideoPlayerActivity.class.getName(), "resourceUrl", "/hls/video/902_dq.mp4" } };
		// Each title gives exactly one hit. The hit's type decides the screen and the extra it
		// carries.
		for (String[] hit : hits) {
			((EditText) search.findViewById(R.id.search_content)).setText(hit[0]);
			search.findViewById(R.id.start_search).performClick();
			waitFor(hit[0], () -> search.list.size() == 1);
			ListView list = view.getRefreshableView();
			list.performItemClick(row(list, hit[0]), 1, 1);
			// The screen starts asynchronously. peek leaves the intent queued for the get below.
			waitFor("the screen of " + hit[0], () -> shadowOf(search).peekNextStartedActivity() != null);
			Intent intent = shadowOf(search).getNextStartedActivity();
			assertEquals(hit[1], intent.getComponent().getClassName());
			Object extra = intent.getExtras().get(hit[2]);
			// The "resource" extra is a ResourceEntity, and its coursewareId is compared. The
			// other extras are strings.
			String value = extra instanceof ResourceEntity ? ((ResourceEntity) extra).getCoursewareId() : (String) extra;
			assertTrue(hit[0] + ": " + value, value.endsWith(hit[3]));
		}

		((EditText) search.findViewById(R.id.search_content)).setText("没有这样的资源");
		search.findViewById(R.id.start_search).performClick();
		// Without hits, the list is hidden and no_data shown.
		waitFor("no hits", () -> visible(search, R.id.no_data));
		assertEquals(View.GONE, view.getVisibility());
		((EditText) search.findViewById(R.id.search_content)).setText("");
		// The field is empty here.
		search.findViewById(R.id.start_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
	}
}
