package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.openTab;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.tapRow;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Feedback from the "more" tab: a requirement or an opinion, and the checks of its fields. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Set before each test to the list of the "more" tab; every test opens its feedback form from
	 * a row of this list.
	 */
	private ListView more;

	@Before
	public void openMore() throws Exception {
		// Signs in before the main screen is built, so the screens below start with this user's
		// session.
		signIn("wangwu", "888888");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 4 is the "more" tab. The cast fails if openTab lands on any other screen.
		more = (ListView) ((MoreActivity) openTab(main, 4)).findViewById(R.id.list_content);
	}

	private static void fill(FeedbackActivity form, String title, String content, String contact) {
		((EditText) form.findViewById(R.id.feedback_title)).setText(title);
		((EditText) form.findViewById(R.id.feedback_content)).setText(content);
		((EditText) form.findViewById(R.id.feedback_contact)).setText(contact);
	}

	private static void save(FeedbackActivity form) {
		// The PopupMenu is only a source of an empty Menu to inflate into. The save item is then
		// handed straight to onOptionsItemSelected, as tapping it in the action bar would.
		Menu menu = new PopupMenu(form, null).getMenu();
		form.getMenuInflater().inflate(R.menu.save_options_actions, menu);
		form.onOptionsItemSelected(menu.findItem(R.id.save));
		// Runs what the save posted to the main looper, so the error lines are set before the
		// caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(FeedbackActivity form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	private static void sendAndWaitForThanks(FeedbackActivity form) throws InterruptedException {
		save(form);
		waitFor("the thanks", () -> {
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// Before any dialog is shown, getLatestDialog is null. Until its content exists, the
			// pop text view is null. Both count as not yet thanked.
			TextView message = dialog == null ? null : (TextView) dialog.findViewById(com.android.base.R.id.pop_content);
			return message != null && "保存成功，谢谢您!!".equals(message.getText().toString());
		});
	}

	@Test
	public void aRequirementAndAnOpinionAreSent() throws Exception {
		FeedbackActivity requirement = tapRow(more, "提需求");
		// The row decides the kind sent: "1" for a requirement, "2" for an opinion.
		assertEquals("1", requirement.getIntent().getStringExtra("type"));
		fill(requirement, "希望增加戏曲专题", "请增加更多戏曲视频。", "13700000009");
		sendAndWaitForThanks(requirement);

		// Without this reset, the first form's thanks dialog would still be the latest one and
		// would end the second wait at once.
		ShadowAlertDialog.reset();
		FeedbackActivity opinion = tapRow(more, "提意见");
		assertEquals("2", opinion.getIntent().getStringExtra("type"));
		// Content padded with spaces and a mail address as the contact are both accepted.
		fill(opinion, "阅读器翻页", "  翻页有时不灵敏。 ", "wangwu@example.org");
		sendAndWaitForThanks(opinion);
	}

	@Test
	public void eachEmptyOrTooLongFieldIsNamedInTurnAndATouchClearsIt() throws Exception {
		FeedbackActivity form = tapRow(more, "提意见");
		save(form);
		// Only one error is named per save, in the order title, content, contact.
		assertEquals("请输入标题", text(form, R.id.title_error));
		// 51 characters is one past the 50 the message allows.
		fill(form, "标".repeat(51), "", "");
		save(form);
		assertEquals("标题不能超过50个字", text(form, R.id.title_error));
		// A content of one space counts as empty.
		fill(form, "标题", " ", "");
		save(form);
		assertEquals("请输入反馈内容", text(form, R.id.content_error));
		fill(form, "标题", "内容", "");
		save(form);
		assertEquals("请输入联系方式", text(form, R.id.contact_error));
		// A single ACTION_DOWN at (5, 5) inside the contact field, with down time equal to event
		// time.
		long t = SystemClock.uptimeMillis();
		form.findViewById(R.id.feedback_contact).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Touching a field clears the error lines, not only its own.
		assertTrue(text(form, R.id.contact_error).isEmpty());
		assertTrue(text(form, R.id.title_error).isEmpty());
	}
}
