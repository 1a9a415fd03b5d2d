package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static com.norvenix.literary.activity.MarketJobsTest.row;
import static com.norvenix.literary.activity.MarketJobsTest.tab;
import static com.norvenix.literary.activity.MarketJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.service.HttpService;
import com.common.adapter.FragmentsAdapter;
import com.common.adapter.AbstractDataLoader;
import com.common.entity.ResourceEntity;
import com.common.service.ShowReceiver;
import com.norvenix.literary.activity.reader.KnowledgeActivity;
import com.norvenix.literary.activity.reader.S_BookHtmlActivity;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.URLUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A resource's detail screen, reached from the market: its information, favourite, reading, plans, related resources. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

	@Before
	public void signInBehindTheLicence() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("zhaoliu", "666666");
	}

	/** Opens the market's tab of the index, and there the detail of the resource titled so. */
	static ResourceDetailActivity openDetail(int page, String title) throws Exception {
		SuperMarketActivity market = tab(1);
		waitFor("the market", () -> market.findViewById(R.id.viewPager) != null);
		// The indicator's first child holds one view per tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) market.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(page).performClick();
		ViewPager pager = (ViewPager) market.findViewById(R.id.viewPager);
		SuperMarketFragment fragment = (SuperMarketFragment) ((FragmentsAdapter) pager.getAdapter()).getItem(page);
		waitFor("the resources", () -> fragment.listView.getCount() > 0);
		row(fragment.listView, title).performClick();
		ResourceDetailActivity detail = nextScreen(market);
		waitFor("the detail", () -> title.equals(text(detail, R.id.title)));
		waitFor("the detail's requests", DetailJobsTest::settled);
		return detail;
	}

	/** No request of the app's loaders or of its loopj client is running and the screen has handled all it was sent. */
	static boolean settled() {
		try {
			ThreadPoolExecutor loopj = (ThreadPoolExecutor) field(field(null, AsyncHttpRequest.class, "client"), "threadPool");
			// Both pools must have nothing running and nothing queued, and the main looper must be
			// idle. Otherwise a late answer could still change the screen.
			return AbstractDataLoader.threadPool.getActiveCount() == 0 && AbstractDataLoader.threadPool.getQueue().isEmpty()
					&& loopj.getActiveCount() == 0 && loopj.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
		} catch (Exception e) {
			// A failed reflection ends the wait as a test failure, not as false.
			throw new AssertionError(e);
		}
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps read until the detail and its configuration have loaded (before that the tap does nothing). */
	private static void read(ResourceDetailActivity detail, java.util.function.BooleanSupplier opened) throws Exception {
		// The tap is repeated on every poll until opened reports true. A tap made before the
		// detail loads is simply lost.
		waitFor("reading", () -> {
			detail.findViewById(R.id.read).performClick();
			return opened.getAsBoolean();
		});
	}

	private static Object field(Object object, String name) throws Exception {
		return field(object, object.getClass(), name);
	}

	private static Object field(Object object, Class<?> type, String name) throws Exception {
		// getDeclaredField sees only the class's own fields, so the search climbs the
		// superclasses. A null object reads a static field.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	@Test
	public void theDetailShowsAResourceAndTurnsItsFavouriteOnAndOff() throws Exception {
		ResourceDetailActivity detail = openDetail(0, "名家讲堂：中国书法的笔墨精神");
		List<String> texts = visibleTexts(detail.getWindow().getDecorView());
		assertTrue(texts.contains("作者: 欧阳中石"));
		assertTrue(texts.contains("出品人: 中国文联"));
		assertEquals("本讲从笔墨入手，讲述中国书法的精神内涵。", text(detail, R.id.detail).trim());
		assertEquals("播放视频", text(detail, R.id.read));
		assertEquals("添加收藏", text(detail, R.id.collection));

		detail.findViewById(R.id.collection).performClick();
		waitFor("the favourite", () -> "已收藏".equals(text(detail, R.id.collection)));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// a second screen of the same resource asks the server
		ResourceDetailActivity second = Robolectric.buildActivity(ResourceDetailActivity.class, detail.getIntent()).setup().get();
		waitFor("the favourite state", () -> "已收藏".equals(text(second, R.id.collection)) && settled());

		detail.findViewById(R.id.collection).performClick();
		waitFor("the favourite off", () -> "添加收藏".equals(text(detail, R.id.collection)));
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		// the second screen's cancel comes too late: the server refuses it and its label stays
		second.findViewById(R.id.collection).performClick();
		waitFor("the refusal", () -> "未知错误!!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已收藏", text(second, R.id.collection));
	}

	@Test
	public void readingOpensEachTypeInItsOwnWay() throws Exception {
		ResourceDetailActivity video = openDetail(0, "名家讲堂：中国书法的笔墨精神");
		// A video opens a quality dialog rather than a screen.
		read(video, () -> ShadowAlertDialog.getLatestDialog() != null);
		Object service = field(video, "uiService");
		// A quality can be chosen only once uiService holds the addresses.
		waitFor("the video's addresses", () -> {
			try {
				return field(service, "url1") != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		ListView levels = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.videoLevelList);
		// Row position 1 is the "普清" quality. It must arrive as level 1 and as index 1 of
		// urlArray.
		levels.performItemClick(row(levels, "普清视频"), 1, 1);
		Intent play = shadowOf(video).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("level", -1));
		assertTrue(play.getStringArrayExtra("urlArray")[1].endsWith("/hls/video/301_pq.mp4"));

		ResourceDetailActivity map = openDetail(4, "知识地图：中国古典诗词");
		// Maps and books start their screen and finish the detail. The finish is the sign that the
		// read worked.
		read(map, () -> map.isFinishing());
		Intent knowledge = shadowOf(map).getNextStartedActivity();
		assertEquals(KnowledgeActivity.class.getName(), knowledge.getComponent().getClassName());
		assertTrue(knowledge.getStringExtra("resourceUrl").endsWith("/res/km/1.json"));

		// Each entry is the market tab index and the title on that tab.
		for (String[] book : new String[][] { { "1", "文心雕龙选读" }, { "2", "论文艺的人民性" } }) {
			ResourceDetailActivity detail = openDetail(Integer.parseInt(book[0]), book[1]);
			read(detail, () -> detail.isFinishing());
			Intent reader = shadowOf(detail).getNextStartedActivity();
			assertEquals(S_BookHtmlActivity.class.getName(), reader.getComponent().getClassName());
			assertEquals(book[1], ((ResourceEntity) reader.getSerializableExtra("resource")).getTitle());
		}
	}

	@Test
	public void aResourceGoesIntoAPersonalPlanChosenFromTheList() throws Exception {
		ResourceDetailActivity detail = openDetail(1, "艺术概论");
		detail.findViewById(R.id.addPlan).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView plans = (ListView) dialog.findViewById(R.id.planList);
		waitFor("the personal plans", () -> plans.getCount() == 1);
		// Adding before a plan is chosen only shows a toast and keeps the dialog open.
		dialog.findViewById(R.id.addToPlan).performClick();
		assertEquals("请选择学习计划", ShadowToast.getTextOfLatestToast());
		row(plans, "书法艺术自学").performClick();
		dialog.findViewById(R.id.addToPlan).performClick();
		waitFor("the plan's answer", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!dialog.isShowing());
		Map<String, String> params = new HashMap<String, String>();
		// This asks the server for the plan's resources directly, so the check does not rest on
		// the dialog.
		params.put("planId", "55");
		params.put("state", "2");
		String courses = HttpService.instance().loadNetWorkData(URLUtils.create(R.string.loadPersonPlanResource, params));
		assertTrue(courses, courses.contains("\"title\":\"艺术概论\""));
	}

	@Test
	public void relatedResourcesAreTheResourcesOfATypeWithTheTitle() throws Exception {
		ResourceDetailActivity detail = openDetail(0, "名家讲堂：中国书法的笔墨精神");
		detail.findViewById(R.id.relative_video).performClick();
		RelateResultActivity videos = nextScreen(detail);
		AbsListView list = ((ListFragment) videos.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getContentView();
		waitFor("the related videos", () -> list.getCount() == 1);
		assertEquals("名家讲堂：中国书法的笔墨精神", texts(list).get(0));
		row(list, "名家讲堂：中国书法的笔墨精神").performClick();
		assertEquals("301", nextScreen(videos).getIntent().getStringExtra("ResourceId"));

		detail.findViewById(R.id.relative_book).performClick();
		RelateResultActivity books = nextScreen(detail);
		waitFor("no related books", () -> books.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theShowBroadcastOpensTheDetailOfTheBookItNames() throws Exception {
		// The receiver is named explicitly so the broadcast reaches it. coursewareId and type go
		// as ints, not strings.
		Intent show = new Intent().setClassName(RuntimeEnvironment.getApplication(), ShowReceiver.class.getName());
		show.putExtra(ShowReceiver.RESOURCE_TYPE, "VIEW_BOOK_DETAIL");
		show.putExtra("coursewareId", 601);
		show.putExtra("type", 6);
		show.putExtra("title", "文心雕龙选读");
		RuntimeEnvironment.getApplication().sendBroadcast(show);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(ResourceDetailActivity.class.getName(), started.getComponent().getClassName());
		// Null because the screen was started from the application context, not from an activity.
		ResourceDetailActivity detail = nextScreen(null);
		waitFor("the book's detail", () -> "文心雕龙选读".equals(text(detail, R.id.title)));
		assertEquals("作者: 刘勰", text(detail, R.id.author));
	}
}
