package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.openTab;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.tapRow;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.SharedPrefsUtils;
import com.common.cache.UserCache;
import com.common.utils.MD5Encrypt;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the login screen and of the password screen, from the splash or the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * Even the right password ends in this message, so it marks a login that passed every other
	 * check.
	 */
	private static final String EXPIRED = "软件已经到期,请联系提供商!!";
	private static final String SAVED = "保存成功，谢谢您!!";

	@Before
	public void setUp() throws Exception {
		// Every test talks to this server, so a test that changes an account has to change it
		// back.
		AppTestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private UserLoginActivity openLogin() throws Exception {
		StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		// The login screen is the one the splash starts as it finishes.
		waitFor("the splash to finish", splash::isFinishing);
		return nextScreen(splash);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String value) {
		((TextView) screen.findViewById(id)).setText(value);
	}

	/** Clicks login and waits until the screen's error line shows something. */
	private static String login(UserLoginActivity login, String name, String password) throws Exception {
		// The wait is for a non-empty error line, so the last message must be cleared first or it
		// would answer at once.
		type(login, R.id.login_error, "");
		type(login, R.id.username, name);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		waitFor("the login answer", () -> text(login, R.id.login_error).length() > 0);
		return text(login, R.id.login_error);
	}

	/** The showing dialog of the app's own pop layout with this text, or null. */
	private static Dialog shown(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Shown dialogs include ones already dismissed; only those still showing count.
			TextView content = dialog.isShowing() ? (TextView) dialog.findViewById(com.android.base.R.id.pop_content) : null;
			if (content != null && text.equals(content.getText().toString())) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void loginChecksTheFormAndTheLicenceRefusesTheRightPassword() throws Exception {
		UserLoginActivity login = openLogin();
		assertEquals("用户名和密码不能为空!!", login(login, "", "123456"));
		assertEquals("请输入正确的用户名!!", login(login, "zhang san", "123456"));
		assertEquals(login.getString(com.android.base.R.string.sorry3), login(login, "zhangsan", "wrong1"));
		// The latest dialog is the wait dialog of the wrong-password attempt, which must be closed
		// again.
		AlertDialog wait = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue("the wait dialog was shown and closed", shadowOf(wait).hasBeenDismissed() && !wait.isShowing());
		assertEquals(EXPIRED, login(login, "zhangsan", "123456"));
		assertFalse(login.isFinishing());
		// nextScreen is null when no screen was started.
		assertNull("no main screen", nextScreen(login));
	}

	@Test
	public void autoLoginFromTheSplashEndsInTheExpiryMessage() throws Exception {
		// what an earlier login on this device left: the user, his password and auto-login on
		Activity any = Robolectric.buildActivity(Activity.class).get();
		// Passwords are kept under the user name as their MD5, and auto-login under
		// "<name>-isAutoLogin".
		SharedPrefsUtils.putValue(any, "PreLoginUserName", "zhangsan");
		SharedPrefsUtils.putValue(any, "zhangsan", MD5Encrypt.StringToMD5("123456"));
		SharedPrefsUtils.putValue(any, "zhangsan-isAutoLogin", "true");
		UserLoginActivity login = openLogin();
		assertEquals(EXPIRED, text(login, R.id.login_error));
		assertEquals("zhangsan", text(login, R.id.username));
		assertNull("no main screen", nextScreen(login));
	}

	@Test
	public void forgottenPasswordGivesTheAdministratorsPhone() throws Exception {
		UserLoginActivity login = openLogin();
		login.findViewById(R.id.forget_pass).performClick();
		// Without a user name only a toast is shown, and no dialog.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "zhangsan");
		login.findViewById(R.id.forget_pass).performClick();
		waitFor("the administrator's phone", () -> ShadowAlertDialog.getLatestDialog() != null);
		assertEquals("向管理员索要密码,电话:010-65000001",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void helpShowsTheBundledPage() throws Exception {
		UserLoginActivity login = openLogin();
		menuItem(login, R.id.illustration);
		HelpActivity help = nextScreen(login);
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.help_content)).getLastLoadedUrl());
		try (InputStream page = help.getAssets().open("help.html")) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("忘记密码"));
		}
	}

	/** Opens register from the login screen's menu and sends the name and the password twice. */
	private static UserRegisterActivity register(UserLoginActivity login, String name, String password, String again)
			throws Exception {
		menuItem(login, R.id.register);
		UserRegisterActivity register = nextScreen(login);
		type(register, R.id.username, name);
		type(register, R.id.password, password);
		type(register, R.id.password2, again);
		register.findViewById(R.id.register).performClick();
		return register;
	}

	@Test
	public void registeredNameComesBackToTheLoginAndMeetsTheLicenceCheck() throws Exception {
		UserLoginActivity login = openLogin();
		UserRegisterActivity register = register(login, "zhouqi", "zhouqi7", "zhouqi7");
		waitFor("the account", register::isFinishing);
		// Robolectric does not pass a finished screen's result back. This hands the register
		// screen's result code and intent to the login screen.
		shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
		assertEquals("zhouqi", text(login, R.id.username));
		assertEquals(EXPIRED, login(login, "zhouqi", "zhouqi7"));
	}

	@Test
	public void registerRefusesABadFormAndATakenName() throws Exception {
		UserLoginActivity login = openLogin();
		// Each call opens a fresh register screen from the menu. A name with a space is refused
		// before any password check.
		assertEquals("请输入正确的用户名!!", text(register(login, "zhou qi", "zhouqi7", "zhouqi7"), R.id.hint));
		assertEquals(login.getString(com.android.base.R.string.newPasswrodinvalid),
				text(register(login, "zhouba", "zhou8", "zhou8"), R.id.hint));
		assertEquals(login.getString(com.android.base.R.string.newRepeatnewNotSame),
				text(register(login, "zhouba", "zhouba8", "zhouba9"), R.id.hint));
		// The name is taken on the server, so the register screen stays open behind the refusal.
		UserRegisterActivity taken = register(login, "zhangsan", "zhouba8", "zhouba8");
		waitFor("the refusal", () -> shown(login.getString(com.android.base.R.string.sorry3)) != null);
		assertFalse(taken.isFinishing());
	}

	/** Picks an item of the screen's own options menu (the menu key on the login screen). */
	private static void menuItem(UserLoginActivity login, int id) {
		// The login screen fills the menu itself, so the item ids are the ones it really offers.
		Menu menu = new RoboMenu(login);
		login.onCreateOptionsMenu(menu);
		login.onOptionsItemSelected(menu.findItem(id));
	}

	// ------------------------------------------------------------ the password screen, behind the login

	/** Signs in behind the licence check and opens "修改密码" from the main screen's "more" tab. */
	private static PasswordModifyActivity openPasswordScreen() throws Exception {
		// Tab 4 is the "more" tab.
		MoreActivity more = openTab(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);
		return tapRow((ListView) more.findViewById(R.id.list_content), "修改密码");
	}

	/** Types the three fields and saves through the action bar's save item. */
	private static void save(PasswordModifyActivity screen, String old, String now, String again) {
		type(screen, R.id.personinfomodify_old_pwd, old);
		type(screen, R.id.personinfomodify_new_pwd, now);
		type(screen, R.id.personinfomodify_new_pwd2, again);
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.findItem(R.id.save));
	}

	@Test
	public void passwordScreenChecksItsInput() throws Exception {
		signIn("wangwu", "888888");
		PasswordModifyActivity screen = openPasswordScreen();
		// The checks come in this order: old password empty, new one invalid, new equal to old,
		// repeat different.
		save(screen, "", "wangwu99", "wangwu99");
		assertEquals(screen.getString(com.android.base.R.string.pleaseInputOldPassword), text(screen, R.id.oldPasswordHint));
		save(screen, "888888", "12345", "12345");
		assertEquals(screen.getString(com.android.base.R.string.newPasswrodinvalid), text(screen, R.id.newPasswordHint));
		save(screen, "888888", "888888", "888888");
		assertEquals(screen.getString(com.android.base.R.string.newOldNotSame), text(screen, R.id.newPasswordHint));
		save(screen, "888888", "wangwu99", "wangwu98");
		assertEquals(screen.getString(com.android.base.R.string.newRepeatnewNotSame), text(screen, R.id.newPasswordHint));
	}

	@Test
	public void changedPasswordIsTheOneTheServerTakesNext() throws Exception {
		signIn("wangwu", "888888");
		PasswordModifyActivity screen = openPasswordScreen();
		try {
			save(screen, "888888", "wangwu99", "wangwu99");
			waitFor("the answer", () -> shown(SAVED) != null);
			shown(SAVED).findViewById(com.android.base.R.id.pop_sure).performClick();
			// After the sure button, the new password's MD5 is stored under the user name.
			assertEquals(MD5Encrypt.StringToMD5("wangwu99"), SharedPrefsUtils.getValue(screen, "wangwu", ""));
			UserLoginActivity login = openLogin();
			// Once changed, the old password is refused like any wrong one.
			assertEquals(login.getString(com.android.base.R.string.sorry3), login(login, "wangwu", "888888"));
			assertEquals(EXPIRED, login(login, "wangwu", "wangwu99"));
		} finally {
			// the server is shared by every test: the old password comes back
			signIn("wangwu", "wangwu99");
			// The account now has the new password, so it signs in with that and changes it back.
			save(openPasswordScreen(), "wangwu99", "888888", "888888");
			waitFor("the password back", () -> shown(SAVED) != null);
		}
	}

	@Test
	public void aNewPasswordTypedWithASpaceIsTheOneTheLoginTakes() throws Exception {
		signIn("wangwu", "888888");
		try {
			// The trailing space is kept: the login below succeeds only with it.
			save(openPasswordScreen(), "888888", "wangwu99 ", "wangwu99 ");
			waitFor("the answer", () -> shown(SAVED) != null);
			shown(SAVED).findViewById(com.android.base.R.id.pop_sure).performClick();
			assertEquals(EXPIRED, login(openLogin(), "wangwu", "wangwu99 "));
		} finally {
			signIn("wangwu", "wangwu99");
			save(openPasswordScreen(), "wangwu99", "888888", "888888");
			waitFor("the password back", () -> shown(SAVED) != null);
		}
	}

	@Test
	public void anExpiredSessionSignsInAgainAndMeetsTheLicenceCheck() throws Exception {
		User first = signIn("lisi", "654321");
		// Signing in again ends the first session on the server. Putting the first user back makes
		// the next request carry its stale token.
		signIn("lisi", "654321"); // the same account elsewhere: the first session is over
		UserCache.userEntity = first;
		PasswordModifyActivity screen = openPasswordScreen();
		save(screen, "654321", "lisi1234", "lisi1234");
		String expired = screen.getString(com.android.base.R.string.sessionTimeout);
		waitFor("the session dialog", () -> shown(expired) != null);
		// The cancel button of this dialog is the one labelled to go on using the app, and it
		// tries to sign in again.
		TextView goOn = (TextView) shown(expired).findViewById(com.android.base.R.id.pop_cancle);
		assertEquals("继续使用", goOn.getText().toString());
		goOn.performClick();
		String refused = "不能继续使用了，重新登录出现\n问题，点确定进入登录页在次登录。";
		waitFor("the answer of signing in again", () -> shown(refused) != null);
		// Signing in again was refused, and the stale user's token is cleared.
		assertNull("the refused session is not kept", first.getToken());
		shown(refused).findViewById(com.android.base.R.id.pop_sure).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		signIn("lisi", "654321"); // the password was not changed
	}
}
