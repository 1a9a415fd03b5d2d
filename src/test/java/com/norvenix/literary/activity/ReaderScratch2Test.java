package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.common.entity.OpinionEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderScratch2Test {
	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBuild.setModel("eben T8");
		signIn("wangwu", "888888");
	}

	@Test
	public void ebenOpinion() throws Exception {
		OpinionEntity o = new OpinionEntity();
		o.setOpinion_id("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpinionDetailActivity.class).putExtra("object", o);
		System.out.println("BUILD");
		OpinionDetailActivity a = Robolectric.buildActivity(OpinionDetailActivity.class, intent).setup().get();
		System.out.println("BUILT");
		waitFor("text", () -> visibleTexts(a.getWindow().getDecorView()).size() > 2);
		System.out.println(visibleTexts(a.getWindow().getDecorView()));
	}
}
