package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** How the splash screen goes on (DefaultStartUp); without network: DownloadJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

	/**
	 * setup runs the activity through create, start and resume.
	 */
	private StartUpActivity start() {
		return Robolectric.buildActivity(StartUpActivity.class).setup().get();
	}

	private String dialogText() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(com.android.base.R.id.pop_content)).getText().toString();
	}

	@Test
	public void withNetworkTheSplashOpensTheLoginScreen() throws Exception {
		// With mounted storage, the splash goes straight on, without a dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StartUpActivity splash = start();
		waitFor("the splash to finish", splash::isFinishing);
		UserLoginActivity login = nextScreen(splash);
		assertTrue(login.findViewById(R.id.login).isShown());
	}

	@Test
	public void withoutStorageGoOnOpensTheLoginScreenAndExitEndsTheApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Both buttons of the storage dialog, each on a fresh splash. pop_sure goes on to login,
		// pop_cancle doesn't.
		for (int button : new int[] { com.android.base.R.id.pop_sure, com.android.base.R.id.pop_cancle }) {
			StartUpActivity splash = start();
			waitFor("the dialog", () -> ShadowAlertDialog.getLatestDialog() != null);
			assertEquals(splash.getString(com.android.base.R.string.storageUnavailable), dialogText());
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(button).performClick();
			waitFor("the splash to finish", splash::isFinishing);
			Object next = nextScreen(splash);
			// After pop_cancle the next screen is not a login screen. A null also gives false
			// here.
			assertEquals(button == com.android.base.R.id.pop_sure, next instanceof UserLoginActivity);
			// Without the reset, the next pass would see this dialog and not wait for its own.
			ShadowAlertDialog.reset();
		}
	}
}
