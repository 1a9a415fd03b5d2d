package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's run command: launches the launcher activity under Robolectric, follows the screens
 * the app opens by itself, and prints each one with a screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		// The screens load their data over HTTP, so the server has to be up before the launcher
		// starts.
		AppTestSupport.startServer();
		// With storage removed, the splash would stop at its storage dialog instead of going on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		for (int n = 1; screen != null; n++) {
			final Activity shown = screen;
			View root = shown.getWindow().getDecorView();
			System.out.println("== screen " + n + ": " + shown.getClass().getName() + " | title: " + shown.getTitle());
			System.out.println("   texts: " + AppTestSupport.visibleTexts(root));
			// The file name is the screen's number and class, e.g. "1-StartUpActivity.png", so the
			// files sort in the order they were shown.
			File png = AppTestSupport.screenshot(root, new File("target/screens/" + n + "-" + shown.getClass().getSimpleName() + ".png"));
			System.out.println("   screenshot: " + png.getPath());
			try {
				// A screen that doesn't finish by itself waits for the user.
				waitFor("the app to open another screen", shown::isFinishing);
			} catch (AssertionError stays) {
				// The timeout is the normal end of the walk, not a failure.
				break;
			}
			// A null next screen also ends the loop.
			screen = nextScreen(shown);
		}
	}
}
