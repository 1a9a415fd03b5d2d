package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.pull;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static com.norvenix.literary.activity.MarketJobsTest.row;
import static com.norvenix.literary.activity.MarketJobsTest.tab;
import static com.norvenix.literary.activity.MarketJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.common.service.HttpService;
import com.common.entity.ResourceEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.activity.reader.S_BookHtmlActivity_f;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;
import com.norvenix.literary.widget.LiteraryWebActivity;
import com.norvenix.literary.widget.MyWebPageActivity;
import com.norvenix.literary.widget.URLUtils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's favourites, opened from the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {

	/**
	 * Pairs of key and value make the request's parameters. An odd count throws on the last key.
	 * The raw response body is returned.
	 */
	private static String call(int action, String... keysAndValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return HttpService.instance().loadNetWorkData(URLUtils.create(action, params));
	}

	@Test
	public void theFavouritesPageOpenByTypeAndGoByALongPress() throws Exception {
		signIn("zhaoliu", "666666");
		// 21 articles first, then one resource of each type and a literary web page, newest first in the list
		for (int id = 711; id <= 731; id++) {
			call(R.string.addCollection, "id", String.valueOf(id), "libType", "1");
		}
		for (String id : new String[] { "302", "501", "601", "701", "703", "901" }) {
			call(R.string.addCollection, "id", id, "libType", "1");
		}
		// The page is registered first. The favourite is then added by the id in that answer, with
		// libType 2 rather than 1.
		String page = call(R.string.isliteraryc, "title", "文联新闻", "imgUrl", "", "url", "http://127.0.0.1:18080/res/web/101.html");
		call(R.string.addCollection, "id", JSON.parseObject(page).getString("id"), "libType", "2");

		MoreActivity more = tab(4);
		ListView functions = (ListView) more.findViewById(R.id.list_content);
		functions.performItemClick(row(functions, "我的收藏"), 0, 0);
		MyCollection favourites = nextScreen(more);
		PullToRefreshListView view = (PullToRefreshListView) favourites.findViewById(R.id.mListView);
		ListView list = view.getRefreshableView();
		// The first page holds 20 rows. The second pull-up then adds the remaining 8 of the 28.
		waitFor("the first page", () -> favourites.list.size() == 20);
		assertEquals("文联新闻", texts(list).get(0));
		// This scrolls to the bottom so the pull counts as one from the end.
		list.scrollListBy(100000);
		pull(view, true);
		waitFor("the second page", () -> favourites.list.size() == 28);
		list.scrollListBy(100000);
		pull(view, true);
		// A pull-up past the last page loads nothing. Only the toast shows it, so the looper is
		// run long enough for the toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		list.scrollListBy(-100000);
		pull(view, false);
		// The refresh must also have ended, since the list briefly holds 20 rows before the reload
		// finishes.
		waitFor("the first page again", () -> favourites.list.size() == 20 && !view.isRefreshing());

		// title, screen, the extra that names what it opens, its value
		String[][] opens = { { "文联新闻", LiteraryWebActivity.class.getName(), "url", "/res/web/101.html" },
				{ "微视频：一分钟了解剪纸", VideoPlayerActivity.class.getName(), "resourceUrl", "/hls/video/901_dq.mp4" },
				{ "网络文艺的评论标准", MyWebPageActivity.class.getName(), "url", "/res/web/703.html" },
				{ "论文艺的人民性", S_BookHtmlActivity_f.class.getName(), "resource", "701" },
				{ "文心雕龙选读", ResourceDetailActivity.class.getName(), "ResourceId", "601" },
				{ "知识地图：中国古典诗词", ResourceDetailActivity.class.getName(), "ResourceId", "501" },
				{ "名家讲堂：京剧表演艺术", ResourceDetailActivity.class.getName(), "ResourceId", "302" } };
		for (int i = 0; i < opens.length; i++) {
			String[] open = opens[i];
			// Positions are one past the row's index because of the pull-to-refresh header at
			// position 0. Newest first, so the rows come in the order of opens.
			list.performItemClick(row(list, open[0]), i + 1, i + 1);
			waitFor("the screen of " + open[0], () -> shadowOf(favourites).peekNextStartedActivity() != null);
			Intent intent = shadowOf(favourites).getNextStartedActivity();
			assertEquals(open[1], intent.getComponent().getClassName());
			Object extra = intent.getExtras().get(open[2]);
			// Some screens get the whole ResourceEntity and others a plain string. Both are
			// compared by their ending.
			String value = extra instanceof ResourceEntity ? ((ResourceEntity) extra).getCoursewareId() : (String) extra;
			assertTrue(open[0] + ": " + value, value.endsWith(open[3]));
		}

		// Position 5 is the fifth row, index 4, plus the header.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, "文心雕龙选读"), 5, 5);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.findViewById(com.android.base.R.id.pop_sure).performClick();
		waitFor("the removal", () -> favourites.list.size() == 19);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!texts(list).contains("文心雕龙选读"));
		// A page of 30 holds all 27 favourites left, so absence on the server is really checked.
		assertTrue(!call(R.string.myCollection, "type", "1", "pageSize", "30", "pageNo", "1").contains("文心雕龙选读"));
	}
}
