package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.openTab;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.tapRow;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Public opinion from the "more" tab: the topics of a scope and their articles, an article, and
 * the user's own topics with their keywords.
 */
@RunWith(RobolectricTestRunner.class)
public class OpinionJobsTest {

	private MoreActivity more;

	private ListView openMore(String user, String password) throws Exception {
		// Each test signs in with its own account, because the topic tests depend on what that
		// account already has.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn(user, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		more = openTab(main, 4);
		return (ListView) more.findViewById(R.id.list_content);
	}

	/** Picks a topic in the dialog the opinion rows of the "more" tab show. */
	private OpinionResourcesActivity pickTopic(ListView list, String row, String topic) throws Exception {
		tapRow(list, row);
		// The topic list arrives later than the dialog, so the test waits for a dialog that
		// already has its list view.
		waitFor("the topics", () -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView() != null);
		ListView topics = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		for (int i = 0; i < topics.getAdapter().getCount(); i++) {
			if (topic.equals(topics.getAdapter().getItem(i))) {
				topics.performItemClick(null, i, i);
				return nextScreen(more);
			}
		}
		throw new AssertionError("no topic " + topic + " in " + visibleTexts(topics));
	}

	private static ListView waitForArticles(OpinionResourcesActivity articles, String... titles) throws InterruptedException {
		ListView rows = (ListView) articles.findViewById(R.id.list_content);
		// The titles shown include the heat line ("热度:88") as well as the article titles.
		waitFor(String.join(", ", titles), () -> visibleTexts(rows).containsAll(java.util.Arrays.asList(titles)));
		return rows;
	}

	private static OpinionDetailActivity openArticle(OpinionResourcesActivity articles, ListView rows, int index) throws Exception {
		rows.getChildAt(index).performClick();
		return nextScreen(articles);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void menu(Activity screen, int menuId, int itemId) {
		// A PopupMenu is used only to get an empty Menu. The screen's menu resource is inflated
		// into it, and the item is handed straight to onOptionsItemSelected.
		Menu menu = new PopupMenu(screen, null).getMenu();
		screen.getMenuInflater().inflate(menuId, menu);
		screen.onOptionsItemSelected(menu.findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void topicsAndTheirArticles() throws Exception {
		ListView list = openMore("wangwu", "888888");
		OpinionResourcesActivity articles = pickTopic(list, "全部舆情", "行业动态");
		ListView rows = waitForArticles(articles, "戏曲进校园覆盖全国", "热度:88", "美术展览观众人数创新高");
		OpinionDetailActivity article = openArticle(articles, rows, 0);
		waitFor("the article", () -> "戏曲进校园覆盖全国".equals(text(article, R.id.wlyq_detail_title)));
		assertEquals("日期:2017-06-18", text(article, R.id.wlyq_detail_time));
		WebView content = (WebView) article.findViewById(R.id.wlyq_detail_content);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("戏曲"));
	}

	/** Opens the keyword screen of a field of the topic screen, types the keywords and saves them. */
	private static void editKeywords(OpinionRuleDetailActivity topic, int field, String... keywords) throws Exception {
		OpinionRuleKeyEditActivity edit = keywordScreen(topic, field, keywords);
		menu(edit, R.menu.save_options_actions, R.id.save);
		assertTrue(edit.isFinishing());
		// Robolectric does not pass results between screens, so the edit screen's result is handed
		// to the topic screen by hand.
		shadowOf(topic).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	private static OpinionRuleKeyEditActivity keywordScreen(OpinionRuleDetailActivity topic, int field, String... keywords) throws Exception {
		topic.findViewById(field).performClick();
		OpinionRuleKeyEditActivity edit = nextScreen(topic);
		LinearLayout boxes = (LinearLayout) edit.findViewById(R.id.opinion_edit_pop_content);
		// In each box row, child 1 is the EditText. Boxes with no keyword given are set to "",
		// which clears what an earlier call typed.
		for (int i = 0; i < boxes.getChildCount(); i++) {
			((EditText) ((ViewGroup) boxes.getChildAt(i)).getChildAt(1)).setText(i < keywords.length ? keywords[i] : "");
		}
		return edit;
	}

	/** Saves the topic screen and hands its result to the topic list, as the system does. */
	private static void saveTopic(OpinionRuleActivity topics, OpinionRuleDetailActivity topic) throws Exception {
		menu(topic, R.menu.save_options_actions, R.id.save);
		// Saving goes to the server, so the test waits for the topic screen to finish instead of
		// asserting it at once.
		waitFor("the topic to be saved", topic::isFinishing);
		shadowOf(topics).receiveResult(topic.getIntent(), shadowOf(topic).getResultCode(), shadowOf(topic).getResultIntent());
	}

	private static View rowOf(ListView rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (visibleTexts(rows.getChildAt(i)).contains(name)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void ownTopicsAreAddedEditedShownAndDeleted() throws Exception {
		ListView list = openMore("lisi", "654321");
		OpinionRuleActivity topics = tapRow(list, "舆情定制");
		ListView rows = (ListView) topics.findViewById(R.id.list_content);
		waitFor("the empty note", () -> topics.findViewById(R.id.noData).isShown());
		assertEquals("还没有定制栏目，请点击“新建”添加", text(topics, R.id.noData));

		menu(topics, R.menu.opinion_customize_list_actions, R.id.newOpinionCustomized);
		OpinionRuleDetailActivity topic = nextScreen(topics);
		((EditText) topic.findViewById(R.id.opinion_title)).setText("戏曲");
		editKeywords(topic, R.id.opinion_matching_keyword_edit, "戏曲", "楚剧");
		// Each keyword is followed by ";", including the last one.
		assertEquals("戏曲;楚剧;", text(topic, R.id.opinion_matching_keyword));
		saveTopic(topics, topic);
		// A topic row shows its name and the delete label ("删除").
		waitFor("the new topic", () -> visibleTexts(rows).equals(java.util.Arrays.asList("戏曲", "删除")));

		rowOf(rows, "戏曲").performClick();
		OpinionRuleDetailActivity edited = nextScreen(topics);
		waitFor("the topic's keywords", () -> "戏曲;楚剧;".equals(text(edited, R.id.opinion_matching_keyword)));
		// The excluded keyword "校园" must filter out the matching article checked below.
		editKeywords(edited, R.id.opinion_matching_unkeyword, "校园");
		saveTopic(topics, edited);
		waitFor("the edited topic", () -> visibleTexts(rows).equals(java.util.Arrays.asList("戏曲", "删除")));

		OpinionResourcesActivity articles = pickTopic(list, "我的舆情", "戏曲");
		ListView found = waitForArticles(articles, "湖北楚剧传承新举措");
		assertFalse(visibleTexts(found).contains("戏曲进校园覆盖全国"));

		rowOf(rows, "戏曲").findViewById(R.id.delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否真的删除吗?", ((TextView) dialog.findViewById(com.android.base.R.id.pop_content)).getText().toString());
		dialog.findViewById(com.android.base.R.id.pop_sure).performClick();
		waitFor("the topic to go", () -> topics.findViewById(R.id.noData).isShown());
		tapRow(list, "我的舆情");
		// With no own topics left, the row shows a toast instead of a dialog.
		waitFor("no own topics", () -> "暂无舆情专题".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void keywordsAndTheTopicNameAreChecked() throws Exception {
		ListView list = openMore("admin1", "admin123");
		OpinionRuleActivity topics = tapRow(list, "舆情定制");
		menu(topics, R.menu.opinion_customize_list_actions, R.id.newOpinionCustomized);
		OpinionRuleDetailActivity topic = nextScreen(topics);

		OpinionRuleKeyEditActivity edit = keywordScreen(topic, R.id.opinion_matching_keyword);
		menu(edit, R.menu.save_options_actions, R.id.save);
		// No keyword at all is rejected, and the screen stays open.
		assertEquals("请至少输入一个关键词", ShadowToast.getTextOfLatestToast());
		edit = keywordScreen(topic, R.id.opinion_matching_keyword, "书法", "篆刻!");
		menu(edit, R.menu.save_options_actions, R.id.save);
		// The message counts from 1, so the second box is "第2个".
		assertEquals("第2个关键词不能含有特殊字符", ShadowToast.getTextOfLatestToast());
		edit = keywordScreen(topic, R.id.opinion_matching_keyword, "书".repeat(21));
		menu(edit, R.menu.save_options_actions, R.id.save);
		// 21 characters is one over the limit of 20.
		assertEquals("关键词长度必须为1-20", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		OpinionRuleKeyEditActivity excluded = keywordScreen(topic, R.id.opinion_matching_unkeyword);
		menu(excluded, R.menu.save_options_actions, R.id.save);
		// The excluded field may stay empty, so this screen finishes.
		assertTrue("excluded keywords may stay empty", excluded.isFinishing());

		menu(topic, R.menu.save_options_actions, R.id.save);
		assertEquals("请输入栏目名称", ShadowToast.getTextOfLatestToast());
		((EditText) topic.findViewById(R.id.opinion_title)).setText("书法篆刻艺术专题研究栏目");
		// The name set above is 12 characters, two over the limit of 10.
		menu(topic, R.menu.save_options_actions, R.id.save);
		assertEquals("栏目名称只能是1-10个汉字、字母或数字", ShadowToast.getTextOfLatestToast());
		((EditText) topic.findViewById(R.id.opinion_title)).setText("书法 篆刻");
		// A space is rejected even though the name is short enough.
		menu(topic, R.menu.save_options_actions, R.id.save);
		assertEquals("栏目名称只能是1-10个汉字、字母或数字", ShadowToast.getTextOfLatestToast());
		((EditText) topic.findViewById(R.id.opinion_title)).setText("书法");
		menu(topic, R.menu.save_options_actions, R.id.save);
		// The earlier keyword screens were never saved, so the topic still has no matching
		// keyword.
		assertEquals("请输入匹配关键词", ShadowToast.getTextOfLatestToast());
		assertFalse(topic.isFinishing());
	}
}
