package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.openRow;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.norvenix.literary.web.WebViewActivity;
import com.norvenix.literary.widget.LiteraryWebActivity;
import com.norvenix.literary.widget.MyWebPageActivity;
import com.norvenix.literary.widget.URLUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Web pages as the app opens them from column rows, a web column's links and the exams list. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * Runs before every test, so each one starts with external storage reported as mounted and the
	 * same user signed in.
	 */
	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("wangwu", "888888");
	}

	/**
	 * Arguments after the action are read in pairs: key, then value. An odd count throws
	 * ArrayIndexOutOfBounds, and a repeated key keeps its last value. For example, ("id", "101",
	 * "libType", "1") sends {id=101, libType=1}. Any failure becomes an AssertionError, so the
	 * test fails instead of the caller handling it.
	 */
	private static String server(int action, String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		try {
			return HttpService.instance().loadNetWorkData(URLUtils.create(action, params));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * True only when "isfavt" is exactly "1". A missing field also gives false.
	 */
	private static boolean favourite(String id, String libType) {
		return "1".equals(JSON.parseObject(server(R.string.isCollection, "id", id, "libType", libType)).getString("isfavt"));
	}

	/**
	 * The shadow records the address handed to the WebView. No page is actually rendered.
	 */
	private static String loaded(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl();
	}

	@Test
	public void aNewsRowOpensItsPageWithReadingHistoryAndFavourite() throws Exception {
		MyWebPageActivity page = openRow("1", "中国文联召开全国文艺工作座谈会");
		assertTrue(loaded(page).endsWith("/res/web/101.html"));
		assertTrue(visibleTexts(page.getWindow().getDecorView()).contains("中国文联召开全国文艺工作座谈会"));
		// The reading record is written in the background, so it is polled rather than read once.
		waitFor("the reading record", () -> ReaderJobsTest.record("101") != null);
		View star = page.findViewById(R.id.ivRightA);
		waitFor("the star", () -> star.getVisibility() == View.VISIBLE);
		star.performClick();
		// The same star toggles. Each click is awaited through its toast before the server is
		// asked.
		waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(favourite("101", "1"));
		star.performClick();
		waitFor("the favourite undone", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!favourite("101", "1"));
		// Removes the reading record so the next run starts without it.
		server(R.string.cancleRecently, "subId", ReaderJobsTest.record("101").getString("id"));
	}

	/** A link inside a web column opens as a page of the literature library, with its own favourite. */
	@Test
	public void aLinkOfAWebColumnIsFavouredThroughTheLiteratureLibrary() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WKCActivity.class).putExtra("columnId", "3").putExtra("name", "文艺网站");
		WKCActivity sites = Robolectric.buildActivity(WKCActivity.class, intent).setup().get();
		WebView web = (WebView) sites.findViewById(R.id.webview);
		waitFor("the web column", () -> web.getVisibility() == View.VISIBLE);
		// The link keeps the column page's address and only swaps its last path part.
		String link = shadowOf(web).getLastLoadedUrl().replace("/site/3.html", "/web/103.html");
		// Calling the client directly stands in for a tap on the link. The activity it starts is
		// picked up from the shadow on the next line.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		ActivityController<LiteraryWebActivity> controller = Robolectric.buildActivity(LiteraryWebActivity.class,
				shadowOf(sites).getNextStartedActivity()).setup();
		LiteraryWebActivity page = controller.get();
		assertEquals(link, loaded(page));
		// a second after the page is shown, it asks the literature library about itself
		WebView pageView = (WebView) page.findViewById(R.id.myWebView);
		// The shadow WebView never finishes a page by itself, so the callback is fired by hand.
		// The looper is then advanced one second to run the delayed request.
		shadowOf(pageView).getWebViewClient().onPageFinished(pageView, link);
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		View star = page.findViewById(R.id.ivRightA);
		waitFor("the star", () -> star.getVisibility() == View.VISIBLE);
		star.performClick();
		waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Looks only at the first 20 favourites. The new one must fall within that page.
		String favourites = server(R.string.myCollection, "type", "1", "pageNo", "1", "pageSize", "20");
		// libType "2" marks an entry of the literature library, where a news row uses "1".
		assertTrue(favourites, favourites.contains("\"libType\":\"2\"") && favourites.contains(link));
		star.performClick();
		waitFor("the favourite undone", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!server(R.string.myCollection, "type", "1", "pageNo", "1", "pageSize", "20").contains(link));
	}

	/**
	 * The article screen with comments, likes and favourite. Nothing in the app starts it: it is
	 * opened here with what a column row hands a page (its id, address and title).
	 */
	@Test
	public void anArticleTakesCommentsALikeAndTheFavourite() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("id", "102")
				.putExtra("url", AppCache.DOMAIN.getOther() + "/web/102.html").putExtra("title", "文艺志愿者走进革命老区慰问演出");
		WebViewActivity article = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertTrue(loaded(article).endsWith("/res/web/102.html"));
		waitFor("the reading record", () -> ReaderJobsTest.record("102") != null);
		waitFor("no comments yet", () -> article.findViewById(R.id.noData).getVisibility() == View.VISIBLE);

		((EditText) article.findViewById(R.id.etComment2)).setText("写得好");
		article.findViewById(R.id.commitComment).performClick();
		ListView comments = (ListView) article.findViewById(R.id.lvComment);
		waitFor("the comment", () -> comments.getCount() == 1);
		List<String> comment = visibleTexts(comments.getAdapter().getView(0, null, comments));
		assertTrue(comment.toString(), comment.containsAll(Arrays.asList(" 王五", " 写得好", "原文：文艺志愿者走进革命老区慰问演出")));
		assertEquals("您的评论提交成功", ShadowToast.getTextOfLatestToast());

		article.findViewById(R.id.upImage).performClick();
		waitFor("the like", () -> "已赞".equals(ShadowToast.getTextOfLatestToast()));
		// After one like the listener is removed, so the icon can no longer be clicked.
		assertTrue(!article.findViewById(R.id.upImage).hasOnClickListeners());

		article.findViewById(R.id.collectionImage).performClick();
		waitFor("the favourite", () -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(favourite("102", "1"));
		// Clean-up goes straight to the server, not through the screen.
		server(R.string.cancleCollection, "id", "102", "libType", "1");
		server(R.string.cancleRecently, "subId", ReaderJobsTest.record("102").getString("id"));

		// the text size, from the more menu, is kept for the next article
		article.findViewById(R.id.more).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.text_size_big).performClick();
		// "Big" text gives a zoom of 110. The new activity below, built with the same intent, must
		// read the same value back.
		assertEquals(110, ((WebView) article.findViewById(R.id.myWebView)).getSettings().getTextZoom());
		WebViewActivity next = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(110, ((WebView) next.findViewById(R.id.myWebView)).getSettings().getTextZoom());
	}
}
