package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static com.norvenix.literary.activity.MarketJobsTest.row;
import static com.norvenix.literary.activity.MarketJobsTest.tab;
import static com.norvenix.literary.activity.MarketJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.norvenix.literary.widget.LiteraryWebActivity;
import com.norvenix.literary.widget.MyWebPageActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the user read lately, opened from the "more" tab: go on with an item, or remove it. */
@RunWith(RobolectricTestRunner.class)
public class RecentlyJobsTest {

	/**
	 * The test reads and removes this user's history, so it needs the four items the user has at
	 * the start.
	 */
	@Test
	public void theRecentlyReadListContinuesAndRemovesItems() throws Exception {
		signIn("zhaoliu", "666666");
		MoreActivity more = tab(4);
		ListView functions = (ListView) more.findViewById(R.id.list_content);
		functions.performItemClick(row(functions, "最近阅读"), 1, 1);
		RecentlyActivity recently = nextScreen(more);
		ListView list = (ListView) recently.findViewById(R.id.list_content);
		// The history loads asynchronously. texts gives the title and the "继续" button for each
		// row, so 4 rows make 8 texts.
		waitFor("the history", () -> list.getCount() == 4);
		assertEquals(Arrays.asList("文心雕龙选读", "继续", "网络文艺的评论标准", "继续", "名家讲堂：京剧表演艺术", "继续",
				"中国文联召开全国文艺工作座谈会", "继续"), texts(list));

		// title, screen, the extra that names what it opens, its value
		String[][] opens = { { "文心雕龙选读", ResourceDetailActivity.class.getName(), "ResourceId", "601" },
				{ "网络文艺的评论标准", MyWebPageActivity.class.getName(), "url", "/res/web/703.html" },
				{ "名家讲堂：京剧表演艺术", ResourceDetailActivity.class.getName(), "ResourceId", "302" },
				{ "中国文联召开全国文艺工作座谈会", LiteraryWebActivity.class.getName(), "url", "/res/web/101.html" } };
		// getNextStartedActivity takes each intent off the queue, so every pass checks only the
		// screen its own click opened.
		for (String[] open : opens) {
			row(list, open[0]).findViewById(R.id.read).performClick();
			Intent intent = shadowOf(recently).getNextStartedActivity();
			assertEquals(open[1], intent.getComponent().getClassName());
			// endsWith, because a url extra can carry an address in front of the path.
			assertTrue(open[0], intent.getStringExtra(open[2]).endsWith(open[3]));
		}

		// A long press on the title asks for confirmation first. Only pop_sure removes the item.
		row(list, "名家讲堂：京剧表演艺术").findViewById(R.id.title).performLongClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.findViewById(com.android.base.R.id.pop_sure).performClick();
		// The removal is asynchronous. The list drops from 4 to 3 rows before the toast is
		// checked.
		waitFor("the removal", () -> list.getCount() == 3);
		assertEquals("最近记录删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("文心雕龙选读", "继续", "网络文艺的评论标准", "继续", "中国文联召开全国文艺工作座谈会", "继续"),
				texts(list));
	}
}
