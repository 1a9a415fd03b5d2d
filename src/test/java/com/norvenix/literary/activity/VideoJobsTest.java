package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.base.utils.UIUtils;
import com.android.common.communication.http.Parameters;
import com.android.common.service.HttpService;
import com.baidu.cyberplayer.core.BVideoView;
import com.common.cache.UserCache;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourcesChildTypeEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Playing videos (VideoPlayerActivity, UIServiceVideoBaidu) from a detail screen and from a column. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The placeholder video's length, as the media framework would read it from the file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300_000, 0));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A field of the screen's UI service, for what the screen keeps to itself. */
	private static Object uiField(Activity screen, String name) {
		// uiService is declared on BaseActivity. The named field must be declared on the UI
		// service's own class, not a superclass.
		try {
			Field service = com.android.base.view.BaseActivity.class.getDeclaredField("uiService");
			service.setAccessible(true);
			Object ui = service.get(screen);
			Field f = ui.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(ui);
		} catch (ReflectiveOperationException e) {
			// A renamed field fails the test instead of giving null.
			throw new AssertionError(e);
		}
	}

	/** The user's history record of a resource, as the server keeps it. */
	private static ResourcesChildTypeEntity history(String id) {
		Map<String, String> para = new HashMap<String, String>();
		para.put("cid", id);
		// The token is appended by hand, so a user has to be signed in.
		String url = UIUtils.getUrl(RuntimeEnvironment.getApplication(), R.string.loadIdOfPlayHistory) + "&token="
				+ UserCache.userEntity.getToken();
		ResourcesChildTypeEntity h = new ResourcesChildTypeEntity();
		try {
			// The response is read into h.
			HttpService.instance().loadNetWorkData(new Parameters(url, para), h, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return h;
	}

	private static void setPosition(String historyId, String position) throws Exception {
		Map<String, String> para = new HashMap<String, String>();
		para.put("historyId", historyId);
		para.put("position", position);
		String url = UIUtils.getUrl(RuntimeEnvironment.getApplication(), R.string.submitRecod) + "&token="
				+ UserCache.userEntity.getToken();
		HttpService.instance().loadNetWorkData(new Parameters(url, para));
	}

	/** The row of the column menu with this name, or -1. */
	private static int menuRow(ListView menu, String name) {
		// Rows are built fresh with no convertView. The first row with the name wins.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (name.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** Waits until the player's event thread has handled what it was sent, then lets the screen go on. */
	private static void afterPlayerThread(Activity player) throws InterruptedException {
		// The runnable runs after everything posted to that handler before it. Then the main
		// looper handles what the player thread posted back.
		CountDownLatch done = new CountDownLatch(1);
		((Handler) uiField(player, "mEventHandler")).post(done::countDown);
		assertTrue(done.await(15, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the player play for some seconds; its clock shows them at its next 200 ms tick. */
	private static void play(int seconds) {
		// The extra 100 ms lets the clock tick past the last second, e.g. play(10) idles 10100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 100));
	}

	@Test
	public void qualityDialogPlaysResumesFromHistorySwitchesQualityAndSavesProgress() throws Exception {
		signIn("zhangsan", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailActivity.class)
				.putExtra("ResourceId", "302");
		ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class, intent).setup().get();
		// downloadPath is set once the detail has loaded.
		waitFor("the detail", () -> uiField(detail, "downloadPath") != null);
		assertEquals("播放视频", text(detail, R.id.read));

		detail.findViewById(R.id.read).performClick();
		AlertDialog qualities = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView levels = qualities.findViewById(R.id.videoLevelList);
		assertEquals(3, levels.getAdapter().getCount());
		// The dialog lists 3 qualities before their addresses arrive. Row 1 is picked only once
		// url1 is there.
		waitFor("the quality addresses", () -> uiField(detail, "url1") != null);
		levels.performItemClick(levels.getAdapter().getView(1, null, levels), 1, 1);
		VideoPlayerActivity player = nextScreen(detail);
		// The detail screen closes when the player opens.
		assertTrue(detail.isFinishing());

		// History says 1_125000: playback goes on at 125 s of the 300 s video
		waitFor("the player to start", () -> text(player, R.id.time_total).equals("05:00"));
		// 125 s shown as 00:02:05.
		assertEquals("您上次观看到 00:02:05 ,系统为您自动续播.", ShadowToast.getTextOfLatestToast());
		play(10);
		// 125 + 10 = 135 s.
		assertEquals("02:15", text(player, R.id.time_current));
		// another quality goes on from the same place
		player.findViewById(R.id.video_pq).performClick();
		afterPlayerThread(player);
		BVideoView video = player.findViewById(R.id.video_view);
		// getCurrentPosition counts seconds here: 135, not ms.
		assertEquals("the other quality goes on from there", 135, video.getCurrentPosition());
		play(5);
		// 135 + 5 = 140.
		assertEquals(140, video.getCurrentPosition());

		// exit reports the position last shown, in milliseconds
		String[] shown = text(player, R.id.time_current).split(":");
		// E.g. "02:20" gives 2 * 60 + 20 = 140, and "000" makes it "1_140000" in ms.
		String position = "1_" + (Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1])) + "000";
		player.findViewById(R.id.media_controler_head_exit).performClick();
		assertTrue(player.isFinishing());
		waitFor("the saved position", () -> position.equals(history("302").position));
		// The server keeps the history across runs. It is put back to 1_125000 so the next run
		// resumes at 125 s again.
		setPosition(history("302").id, "1_125000");
	}

	@Test
	public void columnRowPlaysAMicroVideoAndTogglesItsFavourite() throws Exception {
		signIn("admin1", "admin123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WKCActivity.class)
				.putExtra("columnId", "2").putExtra("name", "文艺视频");
		WKCActivity column = Robolectric.buildActivity(WKCActivity.class, intent).setup().get();
		ListView menu = column.findViewById(R.id.fl_left);
		waitFor("the column menu", () -> menuRow(menu, "微视频") >= 0);
		// The menu's listener needs only the position. The view is null.
		menu.performItemClick(null, menuRow(menu, "微视频"), 0);
		ListView rows = ((PullToRefreshListView) column.findViewById(R.id.mListView))
				.getRefreshableView();
		// Row 1 must be a type "9" resource before it is played.
		waitFor("the micro videos", () -> rows.getAdapter().getCount() > 2
				&& "9".equals(((ResourceEntity) rows.getAdapter().getItem(1)).getType()));
		ResourceEntity row = (ResourceEntity) rows.getAdapter().getItem(1);
		String id = row.getCoursewareId();
		rows.performItemClick(null, 1, 1);
		waitFor("the player", () -> shadowOf(column).peekNextStartedActivity() != null);
		VideoPlayerActivity player = nextScreen(column);
		assertEquals(1, player.getIntent().getIntExtra("level", -1));
		assertEquals(row.getTitle(), text(player, R.id.media_controler_head_title));
		waitFor("the player to start", () -> text(player, R.id.time_total).equals("05:00"));

		View star = player.findViewById(R.id.collection);
		assertEquals(View.VISIBLE, star.getVisibility());
		// Two clicks add the favourite, then remove it, so the user's favourites end as they
		// began.
		star.performClick();
		waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		star.performClick();
		waitFor("the favourite to go", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));

		// 30 s from the start, then the back key. Like exit, it saves the position: "1_30000".
		play(30);
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		waitFor("the saved position", () -> "1_30000".equals(history(id).position));
	}
}
