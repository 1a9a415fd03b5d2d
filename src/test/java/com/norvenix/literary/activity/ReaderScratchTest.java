package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderScratchTest {
	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("wangwu", "888888");
	}

	@Test
	public void phoneBook() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailActivity.class).putExtra("ResourceId", "601");
		ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class, intent).setup().get();
		waitFor("the detail", () -> visibleTexts(detail.getWindow().getDecorView()).contains("添加收藏"));
		System.out.println(visibleTexts(detail.getWindow().getDecorView()));
		detail.findViewById(R.id.read).performClick();
		android.app.Activity reader = nextScreen(detail);
		System.out.println("READER " + reader);
		WebView web = (WebView) reader.findViewById(R.id.book_content);
		waitFor("page", () -> shadowOf(web).getLastLoadedUrl() != null);
		System.out.println("URL " + shadowOf(web).getLastLoadedUrl());
		System.out.println(visibleTexts(reader.getWindow().getDecorView()));
		reader.findViewById(R.id.book_function_2).performClick();
		System.out.println("URL " + shadowOf(web).getLastLoadedUrl());
		reader.findViewById(R.id.book_function_2).performClick();
		System.out.println("URL " + shadowOf(web).getLastLoadedUrl());
		reader.findViewById(R.id.book_function_2).performClick();
		System.out.println("URL " + shadowOf(web).getLastLoadedUrl()+ " " + ShadowToast.getTextOfLatestToast());
	}
}
