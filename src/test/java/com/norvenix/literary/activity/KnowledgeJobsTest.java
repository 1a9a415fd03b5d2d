package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.base.utils.UIUtils;
import com.android.common.service.HttpService;
import com.common.cache.UserCache;
import com.common.entity.ResourceEntity;
import com.common.service.DownLoadStatusCheckService;
import com.norvenix.literary.activity.reader.KnowledgeActivity;
import com.pelteria.NodeService;

import java.lang.reflect.Field;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The knowledge map screen as the app opens it: from a map's detail screen, and from a downloaded map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnowledgeJobsTest {

	@Before
	public void setUp() throws Exception {
		// Marks external storage as mounted before any screen is built, for the screens that check
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("zhangsan", "123456");
	}

	private static ResourceDetailActivity detail(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailActivity.class).putExtra("ResourceId", id);
		ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class, intent).setup().get();
		// The detail screen's text appears only after its resource has loaded.
		waitFor("the detail", () -> visibleTexts(detail.getWindow().getDecorView()).contains("添加收藏"));
		return detail;
	}

	/** The map screen the app started, created and shown; waits until its map's nodes are all read, then draws it. */
	private static ActivityController<KnowledgeActivity> mapScreen(int nodes) throws Exception {
		// Robolectric only records a started activity. This takes the recorded intent, which is
		// consumed, and builds the screen from it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(KnowledgeActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<KnowledgeActivity> map = Robolectric.buildActivity(KnowledgeActivity.class, intent).setup();
		// NodeService holds the map in static fields. The wait needs the exact node count, so a
		// map with another count times out.
		waitFor("the map", () -> NodeService.allNodesMap.size() == nodes);
		View decor = map.get().getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size. createBitmap throws if that size is zero, so
		// setup() must have laid the window out first.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		return map;
	}

	private static String server(int action) throws Exception {
		// "&token=" is appended as is, so the URL from getUrl must already carry a query. A user
		// must be signed in, or UserCache.userEntity is null.
		return HttpService.instance().loadNetWorkData(UIUtils.getUrl(RuntimeEnvironment.getApplication(), action) + "&token=" + UserCache.userEntity.getToken());
	}

	@Test
	public void mapOpensFromItsDetailScreen() throws Exception {
		ResourceDetailActivity detail = detail("501");
		detail.findViewById(R.id.read).performClick();
		// The detail screen finishes as it hands over to the map screen.
		waitFor("the detail to hand over", detail::isFinishing);
		KnowledgeActivity map = mapScreen(6).get();

		assertEquals("[返回, 知识地图：中国古典诗词]", visibleTexts(map.getWindow().getDecorView()).toString());
		assertEquals("中国古典诗词", NodeService.rootNode.title.allContent);
		// the root and its branches, each closed
		int branches = NodeService.nodeToSubNode.get(NodeService.rootNode.getId()).size();
		// Before any branch is opened, only the root and its direct branches are in use.
		assertEquals(branches + 1, NodeService.inUseNodes.size());
		map.findViewById(R.id.pelteria_head_exit).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void readingTheMapIsRecorded() throws Exception {
		ResourceDetailActivity detail = detail("501");
		detail.findViewById(R.id.read).performClick();
		waitFor("the detail to hand over", detail::isFinishing);
		ActivityController<KnowledgeActivity> map = mapScreen(6);
		// the screen asks the server for the reading record and keeps its id in the entity
		Field entity = KnowledgeActivity.class.getDeclaredField("re");
		entity.setAccessible(true);
		ResourceEntity re = (ResourceEntity) entity.get(map.get());
		// Each poll asks the server twice. The record only counts once its id is the one the
		// entity keeps.
		waitFor("the reading record", () -> record("501") != null && record("501").getString("id").equals(re.getCoursewareId()));
		// Destroying the screen is what marks the map as fully read.
		map.destroy();
		waitFor("the map marked read", () -> record("501").getString("percent").equals("100"));
	}

	@Test
	public void favouriteStarFollowsTheServer() throws Exception {
		ResourceDetailActivity detail = detail("501");
		detail.findViewById(R.id.collection).performClick();
		waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The favourite is made on the shared server, so the finally clicks the star again to undo
		// it even if an assertion fails.
		try {
			detail.findViewById(R.id.read).performClick();
			waitFor("the detail to hand over", detail::isFinishing);
			KnowledgeActivity map = mapScreen(6).get();
			View star = map.findViewById(R.id.collection);
			assertEquals(View.GONE, star.getVisibility());
			int marked = map.getResources().getColor(R.drawable.ic_menu_star_holo_light);
			waitFor("the star to show the favourite", () -> ((ColorDrawable) star.getBackground()).getColor() == marked);
		} finally {
			detail.findViewById(R.id.collection).performClick();
			waitFor("the favourite undone", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void downloadedMapOpensFromTheDownloadManager() throws Exception {
		// the main screen starts the background downloads; the system runs that service
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent downloads = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric does not run started services. The test creates the one the main screen
		// asked for and delivers its start with flags 0 and start id 1.
		ServiceController<DownLoadStatusCheckService> service = Robolectric.buildService(DownLoadStatusCheckService.class, downloads).create().startCommand(0, 1);
		try {
			ResourceDetailActivity detail = detail("502");
			detail.findViewById(R.id.download).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(com.android.base.R.id.pop_sure).performClick();
			Activity manager = AppTestSupport.nextScreen(detail);
			waitFor("the download", () -> visibleTexts(manager.getWindow().getDecorView()).contains("观看"));
			// Exactly one download is expected; a download left by another test would fail this.
			assertEquals(1, ((GridView) manager.findViewById(R.id.downloadmanager_grid)).getCount());
			click(manager.getWindow().getDecorView(), "观看");
			// This map has five nodes, the one opened from the detail screen six.
			KnowledgeActivity map = mapScreen(5).get();

			assertEquals("[返回, 知识地图：中国传统艺术门类]", visibleTexts(map.getWindow().getDecorView()).toString());
			assertEquals("传统艺术门类", NodeService.rootNode.title.allContent);
			assertEquals(NodeService.nodeToSubNode.get(NodeService.rootNode.getId()).size() + 1, NodeService.inUseNodes.size());
		} finally {
			service.destroy(); // later tests get no downloads of this one
		}
	}

	/**
	 * Walks the whole tree depth first and clicks every TextView with this text, not only the
	 * first.
	 */
	private static void click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				click(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	private static com.alibaba.fastjson.JSONObject record(String id) {
		try {
			// Any failure to load or parse the answer, or a missing "history" array, fails the
			// test as an AssertionError.
			for (Object o : com.alibaba.fastjson.JSON.parseObject(server(R.string.loadRecently)).getJSONArray("history")) {
				com.alibaba.fastjson.JSONObject h = (com.alibaba.fastjson.JSONObject) o;
				if (id.equals(h.getString("coursewareId"))) {
					return h;
				}
			}
			// No reading record for this resource yet.
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
