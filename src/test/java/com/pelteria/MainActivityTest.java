package com.pelteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norvenix.literary.activity.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine's demo entry loads its map from the stand-in server and draws it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Test
	public void demoDrawsTheMapFromTheServer() throws Exception {
		AppTestSupport.startServer(); // on the port of the string pelteriaDemoMap
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Loops while the main looper has nothing queued, which ends once the engine's thread
		// posts its render. The loop gives up after 10 s without failing, and the asserts below
		// decide.
		shadowOf(Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20); // the engine loads and parses on its own thread, then asks for a render
		}
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.findViewById(android.R.id.content);
		// Bitmap.createBitmap throws on a zero width or height, so the content view must already
		// have been laid out.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

		assertEquals("中国古典诗词", NodeService.rootNode.title.allContent);
		assertTrue(NodeService.inUseNodes.contains(NodeService.rootNode));
		// Only the first level is in use: the root plus its direct children.
		assertEquals(NodeService.nodeToSubNode.get(NodeService.rootNode.getId()).size() + 1, NodeService.inUseNodes.size());
	}
}
