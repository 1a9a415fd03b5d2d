package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.pen;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.android.base.utils.InfoUtils;
import com.common.entity.OpinionEntity;
import com.elnovex.pennable.widget.InkEditor;
import com.norvenix.literary.activity.reader.BookReaderActivity;
import com.norvenix.literary.activity.reader.S_E_BookDirectoryActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Handwritten notes on the pen device (Eben): on a book page, on the table of contents and on an
 * opinion article; each page's note is kept in its own file and comes back with the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesTest {

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The model is set before sign-in and before any screen is built, so the app runs as the
		// pen device the class comment names.
		ShadowBuild.setModel("eben T8");
		signIn("wangwu", "888888");
	}

	private static File notes() throws Exception {
		// Notes are stored as files under the download path, in "webdoc".
		return new File(InfoUtils.getDownLoadPath(RuntimeEnvironment.getApplication()), "webdoc");
	}

	/** What the WebView tells its client once the page it loads is shown. */
	private static String pageShown(WebView web) {
		// Robolectric's WebView loads nothing and calls no client callback, so the test calls
		// onPageFinished itself. A page's note is looked up by this URL.
		String url = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		return url;
	}

	private static void articleShown(Activity article) {
		WebView web = (WebView) article.findViewById(R.id.wlyq_detail_content);
		// The article is loaded as data, not from a URL. Its note file is named by the opinion id,
		// so the URL passed here is only a placeholder.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
	}

	private static int strokes(Activity screen) {
		return ((InkEditor) screen.findViewById(R.id.inkeditor)).getInk().getStrokes().getStrokeData().size();
	}

	/** A line written with the pen across the ink layer. */
	private static void write(Activity screen, float y) {
		InkEditor ink = (InkEditor) screen.findViewById(R.id.inkeditor);
		long t = SystemClock.uptimeMillis();
		ink.dispatchTouchEvent(pen(t, MotionEvent.ACTION_DOWN, 40, y));
		for (int x = 60; x <= 200; x += 20) {
			// y rises by x/10 as x goes from 60 to 200, ending at y+20 where ACTION_UP lands.
			ink.dispatchTouchEvent(pen(t, MotionEvent.ACTION_MOVE, x, y + x / 10));
		}
		ink.dispatchTouchEvent(pen(t, MotionEvent.ACTION_UP, 200, y + 20));
	}

	/** The pixels that the page's ink layer paints as the screen draws it. */
	private static int inked(Activity screen) {
		View ink = screen.findViewById(R.id.inkeditor);
		// Drawing into a bitmap paints real pixels only because the class runs in NATIVE graphics
		// mode.
		Bitmap page = Bitmap.createBitmap(ink.getWidth(), ink.getHeight(), Bitmap.Config.ARGB_8888);
		ink.draw(new Canvas(page));
		int[] pixels = new int[page.getWidth() * page.getHeight()];
		page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
		// Any pixel with alpha above 0 counts as ink.
		return (int) Arrays.stream(pixels).filter(p -> Color.alpha(p) > 0).count();
	}

	private static ActivityController<BookReaderActivity> bookReader() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailActivity.class).putExtra("ResourceId", "602");
		ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class, intent).setup().get();
		waitFor("the detail", () -> visibleTexts(detail.getWindow().getDecorView()).contains("开始阅读"));
		detail.findViewById(R.id.read).performClick();
		// Robolectric does not start the next screen, so the reader is built by hand from the
		// intent the detail screen sent.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookReaderActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<BookReaderActivity> reader = Robolectric.buildActivity(BookReaderActivity.class, next).setup();
		WebView web = (WebView) reader.get().findViewById(R.id.book_content);
		waitFor("the first page", () -> shadowOf(web).getLastLoadedUrl() != null);
		return reader;
	}

	@Test
	public void aNoteOnABookPageIsKeptWithThatPageAndCanBeDeleted() throws Exception {
		ActivityController<BookReaderActivity> left = bookReader();
		String p1 = pageShown((WebView) left.get().findViewById(R.id.book_content));
		write(left.get(), 100);
		write(left.get(), 160);
		assertEquals(2, strokes(left.get()));
		assertEquals(View.VISIBLE, left.get().findViewById(R.id.view_control).getVisibility());
		left.get().findViewById(R.id.txt_save).performClick();
		String tag = "9_small_Epub_602";
		// The file name is "f_", then the tag, then the hashCode of the page's URL. The hashCode
		// can be negative, which gives a name like "..._-123".
		File note = new File(notes(), "f_" + tag + "_" + p1.hashCode());
		assertTrue(note.exists());
		// left and opened again, the page shows its note
		left.pause().stop().destroy();
		BookReaderActivity reader = bookReader().get();
		WebView web = (WebView) reader.findViewById(R.id.book_content);
		assertEquals(p1, pageShown(web));
		assertEquals(2, strokes(reader));
		assertTrue(inked(reader) > 0);

		reader.findViewById(R.id.book_function_2).performClick();
		String p2 = pageShown(web);
		assertTrue(p2.endsWith("/p2.html"));
		assertEquals(0, strokes(reader));
		// a note not saved yet: turning the page asks first
		write(reader, 300);
		reader.findViewById(R.id.book_function_1).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("笔记内容已修改，是否保存笔记？", shadowOf(ask).getMessage());
		// After the negative button, p2's note is on disk and the reader goes back to p1.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The save and the page turn run as posted work, so the main looper is idled before the
		// file is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(notes(), "f_" + tag + "_" + p2.hashCode()).exists());

		assertEquals(p1, pageShown(web));
		assertEquals(2, strokes(reader));
		// Clearing the ink also deletes the page's note file.
		reader.findViewById(R.id.txt_clear).performClick();
		assertEquals(0, strokes(reader));
		assertFalse(note.exists());
		reader.findViewById(R.id.book_function_2).performClick();
		pageShown(web);
		// p2 still has the single stroke saved from its own file.
		assertEquals(1, strokes(reader));
	}

	@Test
	public void aNoteOnTheTableOfContentsComesBackWithIt() throws Exception {
		BookReaderActivity reader = bookReader().get();
		reader.findViewById(R.id.main_header_3_right_2).performClick();
		// The reader starts the table of contents for a result, and the test builds that screen
		// from the same intent.
		Intent asked = shadowOf(reader).getNextStartedActivityForResult().intent;
		S_E_BookDirectoryActivity contents = Robolectric.buildActivity(S_E_BookDirectoryActivity.class, asked).setup().get();
		WebView toc = (WebView) contents.findViewById(R.id.book_directory);
		String url = pageShown(toc);
		assertTrue(url.endsWith("/res/book/12/content.html"));
		write(contents, 120);
		contents.findViewById(R.id.txt_save).performClick();
		assertTrue(new File(notes(), "f_9_small_Epub_602_" + url.hashCode()).exists());
		contents.findViewById(R.id.book_directory_close).performClick();
		assertTrue(contents.isFinishing());

		// A new screen built from the same intent shows the same URL, so it finds the note saved
		// above.
		S_E_BookDirectoryActivity again = Robolectric.buildActivity(S_E_BookDirectoryActivity.class, asked).setup().get();
		pageShown((WebView) again.findViewById(R.id.book_directory));
		assertEquals(1, strokes(again));
		again.findViewById(R.id.txt_clear).performClick();
		assertEquals(0, strokes(again));
	}

	@Test
	public void aNoteOnAnOpinionArticleComesBackWithIt() throws Exception {
		OpinionEntity article = new OpinionEntity();
		article.setOpinion_id("2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpinionDetailActivity.class).putExtra("object", article);
		OpinionDetailActivity first = Robolectric.buildActivity(OpinionDetailActivity.class, intent).setup().get();
		waitFor("the article", () -> visibleTexts(first.getWindow().getDecorView()).contains("电影评论的专业化之路"));
		articleShown(first);
		// The save controls stay hidden until something is written.
		assertFalse(first.findViewById(R.id.view_control).isShown());
		write(first, 150);
		assertTrue(first.findViewById(R.id.view_control).isShown());
		first.findViewById(R.id.txt_save).performClick();
		assertFalse(first.findViewById(R.id.view_control).isShown());
		// The test does not compute the name's suffix, so files are matched by prefix; exactly one
		// must exist.
		String[] saved = notes().list((dir, name) -> name.startsWith("f_9_small_Opinion_2_"));
		assertEquals(Arrays.toString(saved), 1, saved.length);

		OpinionDetailActivity again = Robolectric.buildActivity(OpinionDetailActivity.class, intent).setup().get();
		waitFor("the article", () -> visibleTexts(again.getWindow().getDecorView()).contains("电影评论的专业化之路"));
		articleShown(again);
		assertEquals(1, strokes(again));
		again.findViewById(R.id.txt_clear).performClick();
		// Clearing removes the article's note file as well as its strokes.
		assertEquals(0, notes().list((dir, name) -> name.startsWith("f_9_small_Opinion_2_")).length);
	}
}
