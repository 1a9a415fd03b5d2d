package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.openRow;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.base.view.BaseActivity;
import com.android.common.db.DefaultDownDBService;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.entity.ResourceEntity;
import com.common.service.DownLoadStatusCheckService;
import com.common.service.download.DownLoad;
import com.common.service.download.DownLoadInfo;
import com.common.uiservice.NodeUtil;
import com.common.uiservice.zenvador.ReadService;
import com.norvenix.literary.activity.reader.BookReaderActivity;
import com.norvenix.literary.activity.reader.BookReaderActivity_f;
import com.norvenix.literary.activity.reader.EPelteRiaActivity;
import com.norvenix.literary.activity.reader.S_BookDirectoryActivity;
import com.norvenix.literary.activity.reader.S_BookHtmlActivity;
import com.norvenix.literary.activity.reader.S_BookHtmlActivity_f;
import com.norvenix.literary.activity.reader.S_E_BookDirectoryActivity;
import com.norvenix.literary.activity.reader.S_E_EPUBActivity;
import com.norvenix.literary.newfunction.activity.BookMainActivity;
import com.norvenix.literary.widget.URLUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reading a book or an article page by page, as the app opens them: from a detail screen or a column row. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	/**
	 * Books 601 and 602 both load their pages from this path, p1.html to p3.html.
	 */
	private static final String BOOK = "/res/book/12/";

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("wangwu", "888888");
	}

	/** The reading history this test left behind is taken back, so other tests see the user as before. */
	@After
	public void forgetHistory() throws Exception {
		// Each history entry is cancelled by its id, so record starts out null in the next test.
		for (Object o : JSON.parseObject(server(R.string.loadRecently, null)).getJSONArray("history")) {
			server(R.string.cancleRecently, ((JSONObject) o).getString("id"));
		}
	}

	private static String server(int action, String subId) throws Exception {
		// A null subId sends no parameters at all.
		return HttpService.instance().loadNetWorkData(URLUtils.create(action,
				subId == null ? Collections.<String, String>emptyMap() : Collections.singletonMap("subId", subId)));
	}

	/** The user's reading record of a resource, as the recently-read list shows it, or null. */
	static JSONObject record(String id) {
		// Finds the first history entry with this coursewareId. Checked exceptions become an
		// AssertionError so this can run inside waitFor's lambdas.
		try {
			for (Object o : JSON.parseObject(server(R.string.loadRecently, null)).getJSONArray("history")) {
				if (id.equals(((JSONObject) o).getString("coursewareId"))) {
					return (JSONObject) o;
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String page(Activity reader) {
		// This is the last URL loaded into the page view, and null until the first page loads.
		return shadowOf((WebView) reader.findViewById(R.id.book_content)).getLastLoadedUrl();
	}

	private static ResourceDetailActivity detail(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailActivity.class).putExtra("ResourceId", id);
		ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class, intent).setup().get();
		// The detail is ready once its read button's text shows.
		waitFor("the detail", () -> visibleTexts(detail.getWindow().getDecorView()).contains("开始阅读"));
		return detail;
	}

	/** Opens the resource's detail screen and taps its read button; returns the reader it starts. */
	private static ActivityController<S_BookHtmlActivity> readFromDetail(String id) throws Exception {
		ResourceDetailActivity detail = detail(id);
		detail.findViewById(R.id.read).performClick();
		// The detail finishes itself on read, so the reader's intent is taken from the
		// application.
		assertTrue(detail.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(S_BookHtmlActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<S_BookHtmlActivity> reader = Robolectric.buildActivity(S_BookHtmlActivity.class, next).setup();
		waitFor("the first page", () -> page(reader.get()) != null);
		return reader;
	}

	@Test
	public void aBookIsReadPageByPageWithItsContents() throws Exception {
		S_BookHtmlActivity reader = readFromDetail("601").get();
		assertEquals("[返回, 文心雕龙选读, 目录, 上一页, 下一页]", visibleTexts(reader.getWindow().getDecorView()).toString());
		assertTrue(page(reader).endsWith(BOOK + "p1.html"));

		// book_function_1 goes back a page and book_function_2 goes forward. At either end a toast
		// shows and the page stays.
		reader.findViewById(R.id.book_function_1).performClick();
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		assertTrue(page(reader).endsWith(BOOK + "p1.html"));
		reader.findViewById(R.id.book_function_2).performClick();
		reader.findViewById(R.id.book_function_2).performClick();
		assertTrue(page(reader).endsWith(BOOK + "p3.html"));
		reader.findViewById(R.id.book_function_2).performClick();
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertTrue(page(reader).endsWith(BOOK + "p3.html"));

		// the contents: the table of contents page, and the chapter the user picks there
		reader.findViewById(R.id.main_header_3_right_2).performClick();
		// The request intent is kept before the contents screen is taken, so its result can be
		// handed back to the reader.
		Intent asked = shadowOf(reader).peekNextStartedActivityForResult().intent;
		S_BookDirectoryActivity contents = nextScreen(reader);
		WebView toc = (WebView) contents.findViewById(R.id.book_directory);
		assertTrue(shadowOf(toc).getLastLoadedUrl().endsWith(BOOK + "content.html"));
		// The chapter link is built from the contents URL. Passing it to the page client stands in
		// for the user's tap on it.
		String chosen = shadowOf(toc).getLastLoadedUrl().replace("content.html", "p2.html");
		shadowOf(toc).getWebViewClient().shouldOverrideUrlLoading(toc, chosen);
		assertTrue(contents.isFinishing());
		shadowOf(reader).receiveResult(asked, Activity.RESULT_OK, shadowOf(contents).getResultIntent());
		assertEquals(chosen, page(reader));
		reader.findViewById(R.id.book_function_2).performClick();
		assertTrue(page(reader).endsWith(BOOK + "p3.html"));
	}

	@Test
	public void progressIsSavedAndReadingResumesThere() throws Exception {
		// This holds only because the history is taken back after each test.
		assertNull(record("601"));
		ActivityController<S_BookHtmlActivity> first = readFromDetail("601");
		waitFor("the reading record", () -> record("601") != null);
		first.get().findViewById(R.id.book_function_2).performClick();
		first.get().findViewById(R.id.book_function_2).performClick();
		// Progress is written as the reader goes away. After two forward taps the reader is on p3:
		// position "2_" is the 0-based page, and percent 100 is 3 of 3 pages.
		first.pause().stop().destroy();
		waitFor("the progress", () -> "2_".equals(record("601").getString("position")));
		assertEquals("100", record("601").getString("percent"));

		S_BookHtmlActivity again = readFromDetail("601").get();
		assertTrue(page(again).endsWith(BOOK + "p3.html"));
	}

	/** The position is "page_" and the percent counts the pages reached; a position past the end starts over. */
	@Test
	public void progressStringsAndAPositionPastTheEnd() throws Exception {
		ActivityController<S_BookHtmlActivity> first = readFromDetail("602");
		waitFor("the reading record", () -> record("602") != null);
		first.pause().stop().destroy();
		// Only p1 was reached, giving position "0_" and percent 33, which is 1 of 3 pages.
		waitFor("the progress", () -> "33".equals(record("602").getString("percent")));
		assertEquals("0_", record("602").getString("position"));

		Map<String, String> params = new HashMap<String, String>();
		params.put("historyId", record("602").getString("id"));
		// Page 7 does not exist in a 3-page book, so reading starts again at p1.
		params.put("position", "7_");
		HttpService.instance().loadNetWorkData(URLUtils.create(R.string.submitRecod, params));
		assertTrue(page(readFromDetail("602").get()).endsWith(BOOK + "p1.html"));
	}

	/** A book whose chapter list cannot be read shows an error and records no progress. */
	@Test
	public void aBookThatCannotBeLoadedRecordsNoProgress() throws Exception {
		ResourceEntity broken = new ResourceEntity();
		broken.setCoursewareId("602");
		// none.xml is not there, so the chapter list cannot be read.
		broken.setResourceUrl(AppCache.DOMAIN.getOther() + BOOK + "none.xml");
		ActivityController<S_BookHtmlActivity> first = Robolectric.buildActivity(S_BookHtmlActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), S_BookHtmlActivity.class).putExtra("resource", broken)).setup();
		waitFor("the history id", () -> record("602") != null && record("602").getString("id").equals(broken.getCoursewareId()));
		waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
		first.pause().stop().destroy();
		// A normal read afterwards records 1 of 3 pages, which is 33.
		readFromDetail("602").pause().stop().destroy();
		waitFor("the progress", () -> "33".equals(record("602").getString("percent")));
	}

	/** Taps the favourite star on and off again. */
	private static void favourOnAndOff(Activity reader) throws Exception {
		View star = reader.findViewById(R.id.main_header_3_right);
		int marked = reader.getResources().getColor(R.drawable.ic_menu_star_holo_light);
		star.performClick();
		waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(marked, ((ColorDrawable) star.getBackground()).getColor());
		star.performClick();
		waitFor("the favourite undone", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// After the second tap the star no longer has the marked colour.
		assertTrue(marked != ((ColorDrawable) star.getBackground()).getColor());
	}

	/** An article opened from a column row: its reader has no page buttons, but a favourite star. */
	@Test
	public void anArticleFromAColumnRowIsReadAndMarkedAsFavourite() throws Exception {
		S_BookHtmlActivity_f reader = openRow("9", "论文艺的人民性");
		waitFor("the page", () -> page(reader) != null);
		assertTrue(page(reader).endsWith("/res/book/13/p1.html"));
		// Articles opened from a column row have no page bar.
		assertEquals(View.GONE, reader.findViewById(R.id.book_bottom_function).getVisibility());
		waitFor("the reading record", () -> record("701") != null);
		favourOnAndOff(reader);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void onAnEbenDeviceTheArticleOpensInThePenReader() throws Exception {
		// This model name makes the app open the pen readers: BookReaderActivity_f here and
		// BookReaderActivity in the next test.
		ShadowBuild.setModel("eben T8");
		BookReaderActivity_f reader = openRow("9", "论文艺的人民性");
		waitFor("the page", () -> page(reader) != null);
		assertTrue(page(reader).endsWith("/res/book/13/p1.html"));
		waitFor("the reading record", () -> record("701") != null);
		favourOnAndOff(reader);
	}

	/** On the pen device the book opens in its own reader, with the font size chosen by the menu key. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void onAnEbenDeviceTheBookOpensInThePenReader() throws Exception {
		ShadowBuild.setModel("eben T8");
		ResourceDetailActivity detail = detail("601");
		detail.findViewById(R.id.read).performClick();
		BookReaderActivity reader = nextScreen(detail);
		waitFor("the first page", () -> page(reader) != null);
		assertTrue(page(reader).endsWith(BOOK + "p1.html"));
		reader.findViewById(R.id.book_function_2).performClick();
		assertTrue(page(reader).endsWith(BOOK + "p2.html"));
		// the contents, on the pen device's own screen
		reader.findViewById(R.id.main_header_3_right_2).performClick();
		Intent asked = shadowOf(reader).peekNextStartedActivityForResult().intent;
		S_E_BookDirectoryActivity contents = nextScreen(reader);
		WebView toc = (WebView) contents.findViewById(R.id.book_directory);
		String chosen = shadowOf(toc).getLastLoadedUrl().replace("content.html", "p3.html");
		shadowOf(toc).getWebViewClient().shouldOverrideUrlLoading(toc, chosen);
		assertTrue(contents.isFinishing());
		shadowOf(reader).receiveResult(asked, Activity.RESULT_OK, shadowOf(contents).getResultIntent());
		assertEquals(chosen, page(reader));

		WebSettings settings = ((WebView) reader.findViewById(R.id.book_content)).getSettings();
		// The pen reader starts at LARGER. The menu key opens the font dialog, and checking a size
		// applies it at once and closes the dialog.
		assertEquals(WebSettings.TextSize.LARGER, settings.getTextSize());
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Dialog fonts = ShadowDialog.getLatestDialog();
		((RadioGroup) fonts.findViewById(R.id.font_menu)).check(R.id.font_smaller);
		assertEquals(WebSettings.TextSize.SMALLER, settings.getTextSize());
		assertTrue(!fonts.isShowing());
	}

	/** A downloaded book opens from its detail screen as an EPUB, read chapter by chapter. */
	@Test
	public void aDownloadedBookIsReadAsAnEpub() throws Exception {
		// The status service runs so the download is tracked until it finishes.
		ServiceController<DownLoadStatusCheckService> downloads = Robolectric.buildService(DownLoadStatusCheckService.class).create().startCommand(0, 1);
		ResourceDetailActivity detail = detail("601");
		detail.findViewById(R.id.download).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(com.android.base.R.id.pop_cancle).performClick();
		String url = AppCache.DOMAIN.getOther() + "/book/12/12.epub";
		DefaultDownDBService db = DefaultDownDBService.getInstance(detail);
		// Download records are keyed by url and user, so this is enough to find the record to
		// delete afterwards.
		DownLoadInfo download = new DownLoadInfo();
		download.url = url;
		download.user = "wangwu";
		try {
			waitFor("the download", () -> db.loadDownLoadInfoStatus(url, "wangwu") == DownLoad.FINISH.getValue());

			ResourceDetailActivity again = detail("601");
			again.findViewById(R.id.read).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(com.android.base.R.id.pop_sure).performClick();
			BookMainActivity main = nextScreen(again);
			// BookMainActivity finishes once it has started the EPUB reader.
			assertTrue(main.isFinishing());
			S_E_EPUBActivity book = nextScreen(main);
			WebView web = (WebView) book.findViewById(R.id.webview);
			assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/12/OEBPS/chapter1.xhtml"));
			// The book has two chapters. Going back at chapter 1 and forward at chapter 2 both
			// leave the chapter as it was.
			book.findViewById(R.id.book_function_1).performClick();
			assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/chapter1.xhtml"));
			book.findViewById(R.id.book_function_2).performClick();
			assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/chapter2.xhtml"));
			book.findViewById(R.id.book_function_2).performClick();
			assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/chapter2.xhtml"));
			book.findViewById(R.id.book_function_1).performClick();
			assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/chapter1.xhtml"));
		} finally {
			// the book is no longer downloaded, for the other tests
			db.deleteDownloadInfo(db.loadDownLoadInfo(download));
			// The service is destroyed even when a wait failed.
			downloads.destroy();
		}
	}

	/**
	 * The read service opens a resource in the viewer of its type's play type (the types come with
	 * the main screen): a map in EPelteRiaActivity, a book through BookMainActivity. No screen of the
	 * app creates a read service; it is driven here as its constructor asks, from a screen.
	 */
	@Test
	public void theReadServiceOpensEachResourceInTheViewerOfItsType() throws Exception {
		// Building the main screen loads the play types into AppCache.ResourceTypes. The two keys
		// waited for are those of the resources read below.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the play types", () -> AppCache.ResourceTypes.containsKey(5) && AppCache.ResourceTypes.containsKey(6));
		// RankActivity serves only as a BaseActivity to build the read service from.
		RankActivity screen = Robolectric.buildActivity(RankActivity.class).setup().get();

		EPelteRiaActivity map = read(screen, "501");
		// The map is drawn once the frame holds one child per entry of NodeUtil.s_textMap, with
		// more than one entry.
		waitFor("the map", () -> ((ViewGroup) map.findViewById(R.id.frameLayout)).getChildCount() == NodeUtil.s_textMap.size()
				&& NodeUtil.s_textMap.size() > 1);
		assertTrue(visibleTexts(map.getWindow().getDecorView()).contains("知识地图：中国古典诗词"));
		map.findViewById(R.id.pelteria_head_exit).performClick();
		waitFor("the map closed", map::isFinishing);

		BookMainActivity book = read(screen, "601");
		S_BookHtmlActivity reader = nextScreen(book);
		waitFor("the first page", () -> page(reader) != null);
		assertTrue(page(reader).endsWith(BOOK + "p1.html"));
	}

	private static <T extends Activity> T read(BaseActivity screen, String id) throws Exception {
		ResourceEntity resource = new ResourceEntity();
		resource.setId(id);
		new ReadService(screen, resource).read();
		// Waits for the service to start a screen, then returns that screen as the caller's type.
		waitFor("the viewer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return nextScreen(screen);
	}
}
