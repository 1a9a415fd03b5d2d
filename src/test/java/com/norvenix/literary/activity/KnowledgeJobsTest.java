package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;

import com.android.base.utils.UIUtils;
import com.android.common.service.HttpService;
import com.common.cache.UserCache;
import com.norvenix.literary.activity.reader.KnowledgeActivity;
import com.pelteria.NodeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The knowledge map screen as the app opens it: from a map's detail screen, and from a downloaded map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnowledgeJobsTest {

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("zhangsan", "123456");
	}

	private static ResourceDetailActivity detail(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailActivity.class).putExtra("ResourceId", id);
		ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class, intent).setup().get();
		waitFor("the detail", () -> visibleTexts(detail.getWindow().getDecorView()).contains("添加收藏"));
		return detail;
	}

	/** The map screen the app started, created and shown; waits until its map is parsed, then draws it. */
	private static ActivityController<KnowledgeActivity> mapScreen() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(KnowledgeActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<KnowledgeActivity> map = Robolectric.buildActivity(KnowledgeActivity.class, intent).setup();
		waitFor("the map", () -> NodeService.rootNode.title != null);
		View decor = map.get().getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		return map;
	}

	private static String server(int action) throws Exception {
		return HttpService.instance().loadNetWorkData(UIUtils.getUrl(RuntimeEnvironment.getApplication(), action) + "&token=" + UserCache.userEntity.getToken());
	}

	@Test
	public void mapOpensFromItsDetailScreen() throws Exception {
		ResourceDetailActivity detail = detail("501");
		detail.findViewById(R.id.read).performClick();
		waitFor("the detail to hand over", detail::isFinishing);
		KnowledgeActivity map = mapScreen().get();

		assertEquals("[返回, 知识地图：中国古典诗词]", visibleTexts(map.getWindow().getDecorView()).toString());
		assertEquals("中国古典诗词", NodeService.rootNode.title.allContent);
		// the root and its branches, each closed
		int branches = NodeService.nodeToSubNode.get(NodeService.rootNode.getId()).size();
		assertEquals(branches + 1, NodeService.inUseNodes.size());
		map.findViewById(R.id.pelteria_head_exit).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void readingTheMapIsRecorded() throws Exception {
		ResourceDetailActivity detail = detail("502");
		detail.findViewById(R.id.read).performClick();
		waitFor("the detail to hand over", detail::isFinishing);
		ActivityController<KnowledgeActivity> map = mapScreen();
		waitFor("the reading record", () -> record("502") != null);
		map.destroy();
		waitFor("the map marked read", () -> record("502").getString("percent").equals("100"));
	}

	@Test
	public void favouriteStarFollowsTheServer() throws Exception {
		ResourceDetailActivity detail = detail("501");
		detail.findViewById(R.id.collection).performClick();
		waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		try {
			detail.findViewById(R.id.read).performClick();
			waitFor("the detail to hand over", detail::isFinishing);
			KnowledgeActivity map = mapScreen().get();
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
	public void scratchDownload() throws Exception {
		ResourceDetailActivity detail = detail("502");
		detail.findViewById(R.id.download).performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(com.android.base.R.id.pop_sure).performClick();
		android.app.Activity manager = AppTestSupport.nextScreen(detail);
		Robolectric.buildService(com.common.service.DownLoadStatusCheckService.class).create().startCommand(0, 1);
		waitFor("the download", () -> { ((android.widget.BaseAdapter) ((android.widget.GridView) manager.findViewById(R.id.downloadmanager_grid)).getAdapter()).notifyDataSetChanged(); return visibleTexts(manager.getWindow().getDecorView()).contains("观看"); });
		System.out.println(visibleTexts(manager.getWindow().getDecorView()));
	}

	private static com.alibaba.fastjson.JSONObject record(String id) {
		try {
			for (Object o : com.alibaba.fastjson.JSON.parseObject(server(R.string.loadRecently)).getJSONArray("history")) {
				com.alibaba.fastjson.JSONObject h = (com.alibaba.fastjson.JSONObject) o;
				if (id.equals(h.getString("coursewareId"))) {
					return h;
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
