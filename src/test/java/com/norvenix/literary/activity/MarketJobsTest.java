package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The market tab of the main screen: its column tree, column resources and recently updated tab. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

	@Before
	public void signInBehindTheLicence() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("zhaoliu", "666666");
	}

	/** Opens tab index of the main screen, as its TabHost starts the tab's activity. */
	static <T extends Activity> T tab(int index) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(index);
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) intent.getComponent().getClass();
		return null;
	}

	@Test
	public void theMarketShowsTheColumnTreeAsTabs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(1);
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		SuperMarketActivity market = Robolectric.buildActivity(SuperMarketActivity.class, intent).setup().get();
		waitFor("the tabs", () -> market.findViewById(R.id.viewPager) != null);
		ViewPager pager = (ViewPager) market.findViewById(R.id.viewPager);
		System.out.println(visibleTexts(market.findViewById(R.id.indicator)));
		waitFor("the resources", () -> visibleTexts(pager).contains("名家讲堂：当代文学的现实主义"));
		System.out.println(visibleTexts(pager));
	}
}
