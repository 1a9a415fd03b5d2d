package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.android.base.entity.Version;
import com.android.base.service.UpGradeService;
import com.android.base.service.Upgrade;
import com.android.base.service.UpgradeBaseService;
import com.android.base.utils.UIUtils;
import com.android.common.communication.http.Parameters;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app asks the server for its newest version, offers it and downloads the package. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@Before
	public void setUp() throws Exception {
		// The package is downloaded to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppTestSupport.startServer();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void mainScreenOffersTheNewVersionAndDownloadsThePackageWithItsNotification() throws Exception {
		signIn("admin1", "admin123");
		Application app = RuntimeEnvironment.getApplication();
		// The installed version is set to 1.0, below the server's 1.1, so the main screen offers
		// the upgrade.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String offer = main.getString(com.android.base.R.string.ugGradeHint);
		// The wait is on the offer's text, so any other dialog shown first doesn't end it.
		waitFor("the offer", () -> ShadowAlertDialog.getLatestDialog() != null
				&& offer.equals(text((AlertDialog) ShadowAlertDialog.getLatestDialog(), com.android.base.R.id.pop_content)));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("暂不升级", text(dialog, com.android.base.R.id.pop_cancle));
		assertEquals("升级", text(dialog, com.android.base.R.id.pop_sure));
		dialog.findViewById(com.android.base.R.id.pop_sure).performClick();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 shows the download's progress. It is gone once the package is in (see
		// below).
		assertNotNull("the download shows its progress", shadowOf(notifications).getNotification(1));

		waitFor("the package", () -> "升级包下载成功！！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(notifications).getNotification(1));
		// On success, the package is handed to the installer: ACTION_VIEW with the package-archive
		// type, byte for byte the server's file.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("wenyi-1.1.apk", apk.getName());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/apk/wenyi-1.1.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void theNewestVersionIsNotOfferedAgain() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String url = UIUtils.getUrl(activity, R.string.upgrade);
		// a check the user asks for, from the version the server has as newest
		new UpGradeService(activity, null, true, "文艺学习").startCheckForUpGrade("2", "1.1", url);
		waitFor("the answer", () -> "当前版本为最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// An up-to-date check only toasts and offers nothing.
		assertNull(ShadowAlertDialog.getLatestDialog());

		UpgradeBaseService upgrade = new UpgradeBaseService();
		Map<String, String> para = new HashMap<String, String>();
		para.put("sys_type", "2");
		para.put("version", "1.0");
		// From 1.0 the server answers 1.1 and it is an upgrade. From 1.1 the same request gives
		// Upgrade.NO.
		Version newer = upgrade.requestUpgrade(new Parameters(url, para));
		assertEquals("1.1", newer.getVersion());
		assertEquals(Upgrade.FROM_SERVER, upgrade.checkIsUpGrade(activity, newer));
		para.put("version", "1.1");
		assertEquals(Upgrade.NO, upgrade.checkIsUpGrade(activity, upgrade.requestUpgrade(new Parameters(url, para))));
	}
}
