package com.norvenix.literary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.SharedPrefsUtils;
import com.android.base.utils.UIUtils;
import com.android.common.communication.http.Parameters;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.uiservice.zenvador.ZenvaDorStartUpService;
import com.common.utils.MD5Encrypt;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import standin.StandInServer;

/**
 * What the app's tests and the run command share: the stand-in server on the address of the string
 * resource "base", the sign-in behind the licence check, and following the screens the app opens.
 */
public final class AppTestSupport {

	private static StandInServer server;

	private AppTestSupport() {
	}

	/** Starts the stand-in server once per JVM on 127.0.0.1:18080, or uses the one already there. */
	public static synchronized void startServer() throws IOException {
		if (server == null) {
			try {
				server = StandInServer.start(18080, new File("stubs/server/data"));
			} catch (BindException e) {
				// started by the README's command or another run
			}
		}
	}

	/**
	 * Signs in as the tests and tries do (GUIDE.md, Licence): through the app's own HttpService the
	 * stand-in answers the login with regUserStatus "2", which the login screen refuses; so the
	 * session it hands out is put where the login would have put it, and the domain is loaded.
	 */
	public static User signIn(String name, String password) throws Exception {
		startServer();
		Activity context = Robolectric.buildActivity(Activity.class).get();
		Map<String, String> para = new HashMap<String, String>();
		para.put("userName", name);
		para.put("password", MD5Encrypt.StringToMD5(password));
		para.put("sys_type", "2");
		para.put("login_flag", "1");
		User user = new User();
		HttpService.instance().loadNetWorkData(new Parameters(UIUtils.getUrl(context, R.string.LOGIN), para), user);
		assertEquals("the licence check refuses every login", "2", user.getRegUserStatus());
		assertEquals("0", user.getStatus());
		HttpService.instance().loadNetWorkData(new Parameters(UIUtils.getUrl(context, R.string.DOMAIN), null), AppCache.DOMAIN);
		SharedPrefsUtils.putValue(AppInit.getContext(), "token", user.getToken());
		user.setUserName(name);
		user.setPassword(para.get("password"));
		ZenvaDorStartUpService.saveUserToLocal(context, user);
		UserCache.userEntity = user;
		UserCache.userIsLogin = true;
		return user;
	}

	/** Runs the main looper until the condition holds, letting the app's own threads work. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The next screen the app started, created and shown as the system would, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T nextScreen(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Switches the main screen to a tab and returns the tab's screen. Robolectric's TabHost only
	 * records the tabs, so the screen is created here from the tab's intent, as the TabActivity
	 * would.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openTab(MainActivity main, int index) throws ClassNotFoundException {
		main.getTabHost().setCurrentTab(index);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(main.getTabHost()).getCurrentTabSpec());
		Intent intent = spec.getContentAsIntent();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the column in the column screen DXJYactivity and taps its row that shows the title; returns the screen it opens. */
	public static <T extends Activity> T openRow(String columnId, String title) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DXJYactivity.class).putExtra("columnId", columnId).putExtra("name", "推荐");
		DXJYactivity column = Robolectric.buildActivity(DXJYactivity.class, intent).setup().get();
		ListView rows = ((PullToRefreshListView) column.findViewById(R.id.mListView)).getRefreshableView();
		waitFor("the rows", () -> rows.getCount() > 2);
		return tapRow(rows, title);
	}

	/** Taps the row of a list that shows the text; returns the screen it opened, or null. */
	public static <T extends Activity> T tapRow(ListView list, String text) throws ClassNotFoundException {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (visibleTexts(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return nextScreen((Activity) list.getContext());
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Drags a pull-to-refresh list with a finger down from its top, or up past its end, till it
	 * refreshes: a drag that scrolls a long list back to its top ends there and the next one pulls;
	 * scrolling to the bottom loads the next page by itself.
	 */
	public static void pull(PullToRefreshListView view, boolean fromEnd) {
		float x = view.getWidth() / 2f;
		float y = fromEnd ? view.getHeight() - 10 : 10;
		float step = fromEnd ? -20 : 20;
		// the refresh may end within the idle that follows the release: it is read at the release
		boolean refreshing = false;
		for (int drag = 0; drag < 3 && !refreshing; drag++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			long t = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 200; i++) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
			}
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2010, MotionEvent.ACTION_UP, x, y + step * 200, 0));
			refreshing = view.isRefreshing();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the pull refreshes", refreshing);
	}

	/** A touch of the pen (a stylus) at x, y. */
	public static MotionEvent pen(long down, int action, float x, float y) {
		MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
		pp.id = 0;
		pp.toolType = MotionEvent.TOOL_TYPE_STYLUS;
		MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
		pc.x = x;
		pc.y = y;
		pc.pressure = 1f;
		pc.size = 1f;
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1, new MotionEvent.PointerProperties[] { pp },
				new MotionEvent.PointerCoords[] { pc }, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

	/** The texts a user sees on the screen, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the view into a PNG file (real pixels under GraphicsMode NATIVE). */
	public static File screenshot(View view, File file) throws IOException {
		int width = Math.max(1, view.getWidth());
		int height = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
