package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.openTab;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.base.utils.UIUtils;
import com.android.common.communication.http.Parameters;
import com.android.common.service.HttpService;
import com.common.adapter.FragmentsAdapter;
import com.common.cache.UserCache;
import com.common.entity.Data;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The plans tab: company and personal plans by state, starting and deleting a plan, a new plan,
 * choosing courses, a plan's courses by tab and its information. Each test that changes plans
 * uses a user of its own or puts back what it changed.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

	private MainActivity main;
	private PlanActivity plans;

	/**
	 * Storage is reported as mounted before signing in and building the main screen, so the app
	 * sees it mounted from the start. Tab 2 of the main screen is the plans screen.
	 */
	private PlanActivity openPlans(String user, String password) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn(user, password);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		plans = openTab(main, 2);
		return plans;
	}

	private static ViewPager pager(Activity screen) {
		return (ViewPager) screen.findViewById(R.id.viewPager);
	}

	/**
	 * Page 0 holds the company plans and page 1 the personal ones. Each page switches between plan
	 * states with its own buttons.
	 */
	private static ListFragment page(Activity screen, int index) {
		return (ListFragment) ((FragmentsAdapter) pager(screen).getAdapter()).getItem(index);
	}

	/** The texts of a page's list. */
	private static String rows(Activity screen, int index) {
		// Before the list view exists this gives an empty string, so a waitFor keeps polling
		// instead of failing on null.
		AbsListView list = page(screen, index).getContentView();
		return list == null ? "" : visibleTexts(list).toString();
	}

	/**
	 * Passes once every text is a substring of the printed row list. A text may therefore match
	 * only part of a longer row text.
	 */
	private static void waitForRows(Activity screen, int index, String... texts) throws InterruptedException {
		waitFor(String.join(", ", texts), () -> {
			String shown = rows(screen, index);
			for (String t : texts) {
				if (!shown.contains(t)) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * Searches depth first and returns the first match. Only a shown TextView whose whole text
	 * equals text counts. Gives null when nothing matches.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view showing text in a page's list, or the row holding it. */
	private static void tapInList(Activity screen, int index, String text, boolean row) {
		AbsListView list = page(screen, index).getContentView();
		View view = withText(list, text);
		assertNotNull(text, view);
		// Climbs to the list's direct child, the row view, so the row gets the click instead of
		// the text view.
		while (row && view.getParent() != list) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static void tapButton(Activity screen, int index, int id) {
		page(screen, index).getViewById(id).performClick();
	}

	/**
	 * The latest dialog must be an AlertDialog whose content is exactly question. Its sure button
	 * is then pressed.
	 */
	private static void confirm(String question) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(com.android.base.R.id.pop_content)).getText().toString());
		dialog.findViewById(com.android.base.R.id.pop_sure).performClick();
	}

	/**
	 * Only the latest toast counts. A test that expects the same message twice therefore resets
	 * the toasts in between.
	 */
	private static void waitForToast(String text) throws InterruptedException {
		waitFor("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** An action of the stand-in server asked directly, for what a test sets up or puts back. */
	private void ask(int action, String... keyValues) throws Exception {
		Map<String, String> para = new HashMap<String, String>();
		// keyValues holds key, value pairs. An odd count throws on the missing value, and a
		// repeated key keeps its last value.
		for (int i = 0; i < keyValues.length; i += 2) {
			para.put(keyValues[i], keyValues[i + 1]);
		}
		Data answer = new Data();
		// The request carries the signed-in user's token, and the answer must have status "0".
		HttpService.instance().loadNetWorkData(new Parameters(UIUtils.getUrl(main, action) + "&token="
				+ UserCache.userEntity.getToken(), para), answer);
		assertEquals("0", answer.status);
	}

	@Test
	public void companyAndPersonalPlansByState() throws Exception {
		openPlans("zhangsan", "123456");
		waitForRows(plans, 0, "书法艺术专题学习", "开始学习", "选课进度：");
		assertEquals("计划-单位计划", plans.getTitle());
		tapButton(plans, 0, R.id.ing);
		waitForRows(plans, 0, "2017年度文艺干部网络学习计划", "学习进度：");
		assertFalse(rows(plans, 0).contains("书法艺术专题学习"));
		tapButton(plans, 0, R.id.finish);
		waitForRows(plans, 0, "2016年度学习计划", "获得学分：0");
		// The add-plan item is hidden on the company page and shown on the personal page.
		assertFalse(main.menu.findItem(R.id.add_plan).isVisible());

		pager(plans).setCurrentItem(1);
		waitForRows(plans, 1, "古典诗词专题", "暑期读书计划", "删除");
		assertTrue(main.menu.findItem(R.id.add_plan).isVisible());
		plans.findViewById(R.id.choose_lesson).performClick();
		assertEquals(SuperMarketActivity.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
		tapButton(plans, 1, R.id.ing);
		waitForRows(plans, 1, "春季视频学习");
		pager(plans).setCurrentItem(0);
		// The choose-lesson item is hidden again once the company page is current.
		assertFalse(main.menu.findItem(R.id.choose_lesson).isVisible());
	}

	@Test
	public void startingToStudyMovesACompanyPlanToInProgress() throws Exception {
		// Starting a plan moves it for good, so this test signs in as a user no other test here
		// uses.
		openPlans("wangwu", "888888");
		waitForRows(plans, 0, "书法艺术专题学习", "开始学习");
		tapInList(plans, 0, "开始学习", false);
		confirm("把任务添加到学习中去,可以开始学习");
		waitForToast("请到(学习中)查看");
		tapButton(plans, 0, R.id.ing);
		waitForRows(plans, 0, "书法艺术专题学习", "学习进度：");
	}

	/**
	 * The add-plan item shows only on the personal page, so that page is made current first. The
	 * item is then handed to the activity directly.
	 */
	private PlanEditActivity newPlanScreen() throws Exception {
		pager(plans).setCurrentItem(1);
		main.onOptionsItemSelected(main.menu.findItem(R.id.add_plan));
		return nextScreen(main);
	}

	/**
	 * A throwaway menu inflated from the same resource supplies a real save item for
	 * onOptionsItemSelected.
	 */
	private static void save(PlanEditActivity edit) {
		Menu menu = new PopupMenu(edit, null).getMenu();
		edit.getMenuInflater().inflate(R.menu.save_options_actions, menu);
		edit.onOptionsItemSelected(menu.findItem(R.id.save));
	}

	/**
	 * month here is 1-based, while DatePickerDialog's is 0-based: (2030, 1, 5) sets January 5.
	 * Idling the main looper lets posted work fill the field before the caller reads it.
	 */
	private static void pickDate(PlanEditActivity edit, int id, int year, int month, int day) {
		edit.findViewById(id).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewPlanFromThePlanMenu() throws Exception {
		openPlans("admin1", "admin123");
		PlanEditActivity edit = newPlanScreen();
		((EditText) edit.findViewById(R.id.title)).setText("冬季读书");
		pickDate(edit, R.id.start, 2030, 1, 5);
		pickDate(edit, R.id.end, 2030, 3, 1);
		// The field keeps the unpadded form, while the list at the end shows 2030-01-05.
		assertEquals("2030-1-5", ((EditText) edit.findViewById(R.id.start)).getText().toString());
		save(edit);
		waitFor("the plan to be saved", edit::isFinishing);
		tapButton(plans, 1, R.id.waitting);
		waitForRows(plans, 1, "冬季读书", "学习时间：2030-01-05 至 2030-03-01");
	}

	@Test
	public void aNewPlanNeedsAnEndNotBeforeItsStartAndATitle() throws Exception {
		openPlans("admin1", "admin123");
		PlanEditActivity edit = newPlanScreen();
		// There are three saves: with no dates, with an end before the start, then with valid
		// dates and an empty title. The toasts are reset so an earlier one cannot satisfy the next
		// wait.
		save(edit);
		waitForToast("请选择开始时间和结束时间，结束时间不能早于开始时间");
		pickDate(edit, R.id.start, 2030, 3, 1);
		pickDate(edit, R.id.end, 2030, 2, 1);
		ShadowToast.reset();
		save(edit);
		waitForToast("请选择开始时间和结束时间，结束时间不能早于开始时间");
		pickDate(edit, R.id.end, 2030, 4, 1);
		ShadowToast.reset();
		save(edit);
		// an empty title: the server refuses it, and the app shows its refusal in a dialog
		String refusal = edit.getString(com.android.base.R.string.sorry3);
		waitFor("the server's refusal", () -> {
			View text = ShadowDialog.getLatestDialog().findViewById(com.android.base.R.id.pop_content);
			return text instanceof TextView && refusal.equals(((TextView) text).getText().toString());
		});
		// A refused plan keeps the edit screen open.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void deletingAPersonalPlanMovesItToDeleted() throws Exception {
		openPlans("admin2", "admin123");
		// The plan to delete is made through the server, for a user of this test alone.
		ask(R.string.savePlan, "title", "待删除的计划", "startTime", "2030-01-01", "endTime", "2030-12-31");
		pager(plans).setCurrentItem(1);
		waitForRows(plans, 1, "待删除的计划");
		tapInList(plans, 1, "删除", false);
		confirm("真的删除吗");
		waitFor("the plan to leave the list", () -> !rows(plans, 1).contains("待删除的计划"));
		tapButton(plans, 1, R.id.finish);
		// The deleted plan is then listed under the finish state button.
		waitForRows(plans, 1, "待删除的计划");
	}

	/** Opens a company plan of the plans page's current state tab. */
	private PlanDetailActivity openCompanyPlan(String title) throws Exception {
		waitForRows(plans, 0, title);
		tapInList(plans, 0, title, true);
		return nextScreen(plans);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The choose screen of a company plan's tab, after the count the detail screen shows. */
	private static PlanChooseClassActivity chooseScreen(PlanDetailActivity detail, int tab, String count) throws Exception {
		pager(detail).setCurrentItem(tab);
		waitFor("the count " + count, () -> count.equals(text(detail, R.id.hadchoosed)));
		assertTrue(detail.findViewById(R.id.chooseClass).isShown());
		detail.findViewById(R.id.chooseClass).performClick();
		PlanChooseClassActivity choose = nextScreen(detail);
		assertEquals(count, text(choose, R.id.hadchoosed));
		return choose;
	}

	private static void toggle(PlanChooseClassActivity choose, String course) throws Exception {
		AbsListView offered = (AbsListView) choose.findViewById(R.id.list_content);
		waitFor("the course " + course, () -> visibleTexts(offered).contains(course));
		View row = withText(offered, course);
		while (row.getParent() != offered) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.rowbutton).performClick();
	}

	@Test
	public void choosingCoursesForACompanyPlan() throws Exception {
		openPlans("admin1", "admin123");
		PlanDetailActivity detail = openCompanyPlan("书法艺术专题学习");
		// This is tab 1 of the detail screen. The choose button shows there for this waiting plan.
		PlanChooseClassActivity choose = chooseScreen(detail, 1, "已选课：0门，至少应选1门");
		toggle(choose, "艺术概论");
		choose.findViewById(R.id.right).performClick();
		waitFor("the choice to be saved", choose::isFinishing);
		// The choose screen updates its own count before it finishes.
		assertEquals("已选课：1门，至少应选1门", text(choose, R.id.hadchoosed));
		// The detail is handed a canceled result with no data, and that alone makes it reload the
		// count.
		shadowOf(detail).receiveResult(choose.getIntent(), Activity.RESULT_CANCELED, null);
		waitFor("the new count", () -> "已选课：1门，至少应选1门".equals(text(detail, R.id.hadchoosed)));
		waitForRows(detail, 1, "艺术概论");
	}

	@Test
	public void aPlansCoursesByTabAndDeletingOne() throws Exception {
		openPlans("zhangsan", "123456");
		tapButton(plans, 0, R.id.ing);
		PlanDetailActivity detail = openCompanyPlan("2017年度文艺干部网络学习计划");
		waitForRows(detail, 0, "名家讲堂：中国书法的笔墨精神", "文心雕龙选读");
		assertEquals("已选课：2门，至少应选2门", text(detail, R.id.hadchoosed));
		assertFalse(rows(detail, 0).contains("删除"));
		pager(detail).setCurrentItem(1);
		waitForRows(detail, 1, "名家讲堂：京剧表演艺术", "删除");
		waitFor("the elective count", () -> "已选课：1门，至少应选2门".equals(text(detail, R.id.hadchoosed)));
		// The choose button is hidden for this in-progress plan.
		assertFalse(detail.findViewById(R.id.chooseClass).isShown());
		try {
			tapInList(detail, 1, "删除", false);
			confirm("真的删除吗");
			waitFor("the course to leave the plan", () -> "已选课：0门，至少应选2门".equals(text(detail, R.id.hadchoosed)));
			assertFalse(rows(detail, 1).contains("名家讲堂：京剧表演艺术"));
		} finally {
			// Puts the deleted elective back through the server, even when an assertion failed, so
			// the plan lists it again on the next run.
			ask(R.string.SaveCompanyPlanWaitingResource, "planId", "11", "ctype", "2", "yearId", "2017", "coursewareId", "302");
		}
	}

	@Test
	public void aPlansInformation() throws Exception {
		openPlans("zhangsan", "123456");
		PlanDetailActivity detail = openCompanyPlan("书法艺术专题学习");
		// The right header button opens the plan information screen.
		detail.findViewById(R.id.right).performClick();
		PlanShowActivity show = nextScreen(detail);
		waitFor("the plan", () -> "书法艺术专题学习".equals(text(show, R.id.companyPlanName)));
		assertEquals("2017-03-01至2099-12-31", text(show, R.id.companyPlanShijian));
		assertEquals("1门（由单位管理员指定）", text(show, R.id.companyPlanBixiu));
		assertEquals("3门（至少选择1门） 已选择：0门", text(show, R.id.companyPlanXuanxiu));
		assertEquals("选学书法与传统艺术课程。", text(show, R.id.companyPlanYaoqiu));
		// The personal-plan section stays hidden for a company plan.
		assertFalse(show.findViewById(R.id.personPlanLL).isShown());
	}

	@Test
	public void aSecondTapUnchoosesACourseAndTheCountAddsTheChosenOnes() throws Exception {
		openPlans("admin1", "admin123");
		PlanDetailActivity detail = openCompanyPlan("书法艺术专题学习");
		// Tab 2 asks for at least 0 courses, yet saving with nothing chosen must still leave the
		// screen open.
		PlanChooseClassActivity choose = chooseScreen(detail, 2, "已选课：0门，至少应选0门");
		toggle(choose, "网络文艺的评论标准");
		toggle(choose, "网络文艺的评论标准");
		choose.findViewById(R.id.right).performClick();
		// Idling runs posted work, so a finish caused by the tap would already show.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("nothing chosen, nothing saved", choose.isFinishing());
		toggle(choose, "网络文艺的评论标准");
		choose.findViewById(R.id.right).performClick();
		waitFor("the choice to be saved", choose::isFinishing);
		assertEquals("已选课：1门，至少应选0门", text(choose, R.id.hadchoosed));
	}
}
