package com.pelteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The map engine: a JSON map parsed by MapService into a MapView, drawn, touched and zoomed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class MapViewTest {

	private MapView view;
	private MapService mapService;
	private Bitmap bitmap;
	private Canvas canvas;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new MapView(activity);
		activity.setContentView(view);
		// These are static and set before any map loads, because the engine draws nodes with them.
		NodeService.close = BitmapFactory.decodeResource(activity.getResources(), R.drawable.common_node_close);
		NodeService.open = BitmapFactory.decodeResource(activity.getResources(), R.drawable.common_node_open);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		mapService = new MapService(view, null, dm);
		// At mdpi one dp is one pixel, so the bitmap covers the whole 1080 × 1920 px display.
		bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	@Test
	public void layoutRules() throws Exception {
		load(read("map.json"));
		Node root = NodeService.rootNode, a = node("a"), b = node("b"), c = node("c");
		float w = NodeService.config.rowLineWidth;
		// branches leave the root's line ends and run rowLineWidth out to their side
		assertEquals(root.lineStartCoordinate.x, a.startCoordinate.x, 0.01);
		assertEquals(a.startCoordinate.x - w, a.endCoordinate.x, 0.01);
		assertEquals(root.lineEndCoordinate.x, b.startCoordinate.x, 0.01);
		assertEquals(b.startCoordinate.x + w, b.endCoordinate.x, 0.01);
		assertTrue(a.isLeft() && !b.isLeft());
		// each title sits on its underline, which is 30 px longer than the text
		for (Node n : Arrays.asList(a, b, c)) {
			assertEquals(n.endCoordinate.y, n.title.endCoordinate.y, 0.01);
			assertEquals(n.endCoordinate.y - n.title.textAreaHeight, n.title.startCoordinate.y, 0.01);
			assertEquals(n.title.textAreaWidth + 30, n.lineEndCoordinate.x - n.lineStartCoordinate.x, 0.01);
		}
		// siblings run top to bottom around their parent
		assertTrue(b.endCoordinate.y < root.startCoordinate.y && root.startCoordinate.y < c.endCoordinate.y);

		// rows: 6 per row for the root (up to 20 shown), 14 for nodes (up to 5 shown), widened
		// until the last row is at least half full
		load(map("文".repeat(33), "字".repeat(30), "诗".repeat(80)));
		Title t = NodeService.rootNode.title;
		// 33 characters at 6 per row make 5 full rows plus 3, and 3 is half of 6. So the rows stay
		// at 6 wide and the sixth holds "文文文".
		assertEquals(6, t.needShowRows);
		assertEquals("文文文", t.showContentArray[5]);
		t = node("n0").title;
		// 30 characters at 14 per row would leave 2 in a third row, less than half. Widening to 15
		// gives 2 full rows.
		assertEquals(2, t.totalRows);
		assertEquals(15, t.showContentArray[1].length());
		t = node("n1").title;
		// 80 characters at 14 per row make 5 full rows plus 10, which is at least half. That gives
		// 6 rows, of which only 5 are shown, so slot 5 stays null.
		assertEquals(6, t.totalRows);
		assertEquals(5, t.needShowRows);
		assertEquals(14, t.showContentArray[4].length());
		assertNull(t.showContentArray[5]);

		load(map("文".repeat(125), "字"));
		// 125 characters at 6 per row make 20 full rows plus 5, so there are 21 rows, capped at 20
		// shown.
		assertEquals(21, NodeService.rootNode.title.totalRows);
		assertEquals(20, NodeService.rootNode.title.needShowRows);
		view.draw(canvas);
	}

	@Test
	public void tapExpandsAndCollapsesANode() throws Exception {
		load(read("map.json"));
		Node b = node("b"), c = node("c"), b1 = node("b1");
		// Distance between b and c before b opens. Opening b pushes c down, and closing it must
		// restore this exact gap.
		float gap = c.endCoordinate.y - b.endCoordinate.y;

		tap(b);
		DisplayMetrics dm = NodeService.dm;
		// A tapped node is recentred, so its line starts at (410, 910) on a 1080 × 1920 display.
		assertEquals(dm.widthPixels / 2 - 130, b.lineStartCoordinate.x, 0.5);
		assertEquals(dm.heightPixels / 2 - 50, b.lineStartCoordinate.y, 0.5);
		assertTrue(b.isOpen && b.isSelected);
		assertTrue(NodeService.inUseNodes.contains(b1));
		assertEquals(b.lineEndCoordinate.x, b1.startCoordinate.x, 0.01);
		assertTrue(c.endCoordinate.y - b.endCoordinate.y > gap);

		tap(b);
		assertFalse(b.isOpen);
		assertFalse(NodeService.inUseNodes.contains(b1));
		assertEquals(gap, c.endCoordinate.y - b.endCoordinate.y, 0.01);
	}

	@Test
	public void pinchZoomsTheMap() throws Exception {
		load(read("map.json"));
		Node b = node("b");
		float x = b.endCoordinate.x, y = b.endCoordinate.y;
		float rowLineWidth = NodeService.config.rowLineWidth;
		float textSize = NodeService.getTextStyle(b.style).getTextSize();
		float titleWidth = NodeService.rootNode.title.textAreaWidth;

		pinch(100, 130); // fingers 30 % further apart: one step of 1.006
		float s = 1f + 2 * 0.003f;
		// Positions scale about the origin, not about the fingers. Line width, text size and title
		// width all scale by the same factor.
		assertEquals(x * s, b.endCoordinate.x, 0.01);
		assertEquals(y * s, b.endCoordinate.y, 0.01);
		assertEquals(rowLineWidth * s, NodeService.config.rowLineWidth, 0.01);
		assertEquals(textSize * s, NodeService.getTextStyle(b.style).getTextSize(), 0.01);
		assertEquals(titleWidth * s, NodeService.rootNode.title.textAreaWidth, 0.01);

		x = b.endCoordinate.x;
		pinch(100, 50); // fingers half as far apart: one step of 0.991
		assertEquals(x * (1f - 3 * 0.003f), b.endCoordinate.x, 0.01);
		// The pinch leaves the engine in Move_Nodes.
		assertEquals(PaintAction.Move_Nodes, NodeService.action);
	}

	private void load(String json) {
		mapService.startEngineFromString(json);
		view.draw(canvas);
	}

	private void tap(Node n) throws InterruptedException {
		float x = (n.title.startCoordinate.x + n.title.endCoordinate.x) / 2;
		float y = (n.title.startCoordinate.y + n.title.endCoordinate.y) / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		long end = System.currentTimeMillis() + 5000;
		while (NodeService.action != PaintAction.Paint_Selected_Nodes && System.currentTimeMillis() < end) {
			Thread.sleep(10); // the event service recentres and selects on its own thread after 200 ms
		}
		// The up is sent only after the selection. The wait above gives up after 5 s without
		// failing.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		view.draw(canvas);
		view.draw(canvas);
	}

	private void pinch(float from, float to) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		// Pointer index 1 is packed into the action. Both fingers sit at y 20, with x at 20 and 20
		// + distance, so distance is the finger spacing.
		view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
		view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, to));
		view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
		view.draw(canvas);
	}

	private static MotionEvent twoFingers(int action, float distance) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 20 + i * distance;
			coords[i].y = 20;
		}
		return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static Node node(String id) {
		return NodeService.allNodesMap.get(id);
	}

	/**
	 * Builds a root "r" with children "n0", "n1" and so on. Captions are inserted unescaped, so
	 * they must not contain quotes or backslashes.
	 */
	private static String map(String rootCaption, String... captions) {
		StringBuilder sb = new StringBuilder("{\"mindmap\":{\"root\":{\"id\":\"r\",\"text\":{\"caption\":\"")
				.append(rootCaption).append("\"},\"children\":[");
		for (int i = 0; i < captions.length; i++) {
			sb.append(i == 0 ? "" : ",").append("{\"id\":\"n").append(i).append("\",\"parentId\":\"r\",\"text\":{\"caption\":\"")
					.append(captions[i]).append("\"}}");
		}
		return sb.append("]}}}").toString();
	}

	private String read(String name) throws Exception {
		// The name is resolved relative to this class's package. If the resource is missing, the
		// stream is null and readAllBytes throws a NullPointerException.
		try (InputStream in = getClass().getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
