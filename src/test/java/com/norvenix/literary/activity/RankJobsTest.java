package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static com.norvenix.literary.activity.MarketJobsTest.row;
import static com.norvenix.literary.activity.MarketJobsTest.tab;
import static com.norvenix.literary.activity.MarketJobsTest.texts;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.common.adapter.FragmentsAdapter;
import com.common.entity.ResourceEntity;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ranking tab of the main screen: the overall list and one list per resource type. */
@RunWith(RobolectricTestRunner.class)
public class RankJobsTest {

	@Test
	public void theRankingShowsFiveListsByType() throws Exception {
		signIn("zhaoliu", "666666");
		RankActivity rank = tab(3);
		List<String> titles = Arrays.asList("总排行", "知识地图", "视频", "电子图书", "文章");
		assertEquals(titles, visibleTexts(rank.findViewById(R.id.indicator)));
		ViewPager pager = (ViewPager) rank.findViewById(R.id.viewPager);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) rank.findViewById(R.id.indicator)).getChildAt(0);
		// null skips the type check on the overall list, which mixes types.
		String[] types = { null, "类型: 知识地图", "类型: 视频", "类型: 电子图书", "类型: 文章" };
		// counts[i] is the exact row count tab i must reach before its checks: 20 on the overall
		// list, then 3, 3, 4 and 20.
		int[] counts = { 20, 3, 3, 4, 20 };
		for (int i = 0; i < types.length; i++) {
			tabs.getChildAt(i).performClick();
			AbsListView list = ((ListFragment) ((FragmentsAdapter) pager.getAdapter()).getItem(i)).getContentView();
			int count = counts[i];
			// The list may still be null, or partly filled, right after the tab is tapped.
			waitFor("the list of tab " + i, () -> list != null && list.getCount() == count);
			List<String> texts = texts(list);
			// The TreeSet drops repeated labels, so each type tab must show exactly one distinct
			// type label.
			Set<String> shown = new TreeSet<String>();
			for (String text : texts) {
				if (text.startsWith("类型: ")) {
					shown.add(text);
				}
			}
			if (types[i] != null) {
				assertEquals(Arrays.asList(types[i]), Arrays.asList(shown.toArray()));
			}
			assertEquals("排行-" + titles.get(i), rank.getTitle());
			// A list's first text is the rank, 1 for the top row.
			assertEquals("1", texts.get(0));
		}
		AbsListView videos = ((ListFragment) ((FragmentsAdapter) pager.getAdapter()).getItem(2)).getContentView();
		// This is the entity behind the first video row. Its detail screen must get the entity's
		// courseware id as ResourceId.
		ResourceEntity first = (ResourceEntity) videos.getAdapter().getItem(0);
		row(videos, first.title).performClick();
		ResourceDetailActivity detail = nextScreen(rank);
		assertEquals(first.getCoursewareId(), detail.getIntent().getStringExtra("ResourceId"));
	}
}
