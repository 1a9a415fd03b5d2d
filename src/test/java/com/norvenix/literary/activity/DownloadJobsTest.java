package com.norvenix.literary.activity;

import static com.norvenix.literary.activity.AppTestSupport.nextScreen;
import static com.norvenix.literary.activity.AppTestSupport.openTab;
import static com.norvenix.literary.activity.AppTestSupport.signIn;
import static com.norvenix.literary.activity.AppTestSupport.visibleTexts;
import static com.norvenix.literary.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.InfoUtils;
import com.android.common.db.DefaultDownDBService;
import com.common.cache.AppCache;
import com.common.service.DownLoadStatusCheckService;
import com.common.service.download.DownDBService;
import com.common.service.download.DownLoad;
import com.common.service.download.DownLoadInfo;
import com.common.service.download.DownloadThreadInfo;
import com.common.service.download.FileDownLoader;
import com.norvenix.literary.activity.reader.KnowledgeActivity;
import com.norvenix.literary.activity.reader.S_E_EPUBActivity;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Downloads: queued on a detail screen, run in the background, handled in the download manager, opened offline. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	/**
	 * The file the stub server sends for the videos downloaded here. Downloads are compared to it
	 * byte for byte.
	 */
	private static final File VIDEO = new File("stubs/server/data/files/video/placeholder.mp4");

	/**
	 * Kept so tearDown can destroy the service. It stays null in tests that never run it.
	 */
	private ServiceController<DownLoadStatusCheckService> downloads;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every video reports 300 000 ms, which the player shows as "05:00".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300_000, 0));
	}

	@After
	public void tearDown() {
		if (downloads != null) {
			downloads.destroy();
		}
	}

	/** The system runs the download service the main screen starts (Robolectric only records it). */
	private void runDownloads(Intent started) {
		assertEquals(DownLoadStatusCheckService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records a started service, so the test creates it and delivers one
		// start command itself.
		downloads = Robolectric.buildService(DownLoadStatusCheckService.class, started).create().startCommand(0, 1);
	}

	private static ResourceDetailActivity detail(String id) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailActivity.class).putExtra("ResourceId", id);
		ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class, intent).setup().get();
		waitFor("the detail of " + id, () -> text(detail, com.pelteria.R.id.title).length() > 0);
		return detail;
	}

	/** Queues the resource's download on its detail screen and answers whether to open the manager. */
	private static ResourceDetailActivity queue(String id, boolean openManager) throws InterruptedException {
		ResourceDetailActivity detail = detail(id);
		detail.findViewById(R.id.download).performClick();
		assertEquals("已经放入下载任务中,立即去下载管理中查看吗?", dialogText());
		// "pop_sure" goes on to the manager; "pop_cancle" stays on the detail.
		button(openManager ? com.android.base.R.id.pop_sure : com.android.base.R.id.pop_cancle).performClick();
		return detail;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		return ((TextView) button(com.android.base.R.id.pop_content)).getText().toString();
	}

	private static View button(int id) {
		return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(id);
	}

	/** The manager's row of the download with this name, as the grid shows it now, or null. */
	private static View row(Activity manager, String name) {
		// Rows are rebuilt from the adapter on each call, so they show the current state. The
		// first row with the name wins.
		GridView grid = manager.findViewById(R.id.downloadmanager_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) row.findViewById(R.id.download_name)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static String state(Activity manager, String name) {
		View row = row(manager, name);
		return row == null ? null : ((TextView) row.findViewById(R.id.download_status)).getText().toString();
	}

	private static String names(Activity manager) {
		GridView grid = manager.findViewById(R.id.downloadmanager_grid);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			// Each name is followed by ';', the last one too. An empty grid gives "".
			names.append(((TextView) row.findViewById(R.id.download_name)).getText()).append(';');
		}
		return names.toString();
	}

	private static File downloaded(User user, String name) throws Exception {
		// Downloads are stored per user: download path, then user id, then file name.
		return new File(InfoUtils.getDownLoadPath(RuntimeEnvironment.getApplication()), user.getUser_id() + "/" + name);
	}

	@Test
	public void detailScreenQueuesADownloadThatRunsInTheBackgroundAndPlaysFromDisk() throws Exception {
		User user = signIn("admin1", "admin123");
		runDownloads(new Intent(RuntimeEnvironment.getApplication(), DownLoadStatusCheckService.class));
		ResourceDetailActivity detail = detail("301");
		detail.findViewById(R.id.download).performClick();
		// A single tap shows the toast, relabels the button and opens the dialog.
		assertEquals("已添加“名家讲堂：中国书法的笔墨精神”到下载列表中！", ShadowToast.getTextOfLatestToast());
		assertEquals("已下载", text(detail, R.id.download));
		assertEquals("已经放入下载任务中,立即去下载管理中查看吗?", dialogText());
		button(com.android.base.R.id.pop_sure).performClick();
		DownloadManagerActivity manager = nextScreen(detail);

		waitFor("the download", () -> "下载完成".equals(state(manager, "名家讲堂：中国书法的笔墨精神")));
		assertEquals("[名家讲堂：中国书法的笔墨精神, 下载完成, 100%, 观看]", visibleTexts(row(manager, "名家讲堂：中国书法的笔墨精神")).toString());
		assertArrayEquals(Files.readAllBytes(VIDEO.toPath()), Files.readAllBytes(downloaded(user, "301_dq.mp4").toPath()));
		assertTrue("the service tells the manager", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> DownLoadStatusCheckService.DOWNLOADSTATUS.equals(i.getAction())));

		// on its detail screen the resource is now on disk: no second download, and it plays from there
		ResourceDetailActivity again = detail("301");
		again.findViewById(R.id.download).performClick();
		assertEquals("该课件已下载，不能重复下载", ShadowToast.getTextOfLatestToast());
		again.findViewById(R.id.read).performClick();
		assertEquals("该文件已经在下载任务中,选择你要观看的类型?", dialogText());
		button(com.android.base.R.id.pop_sure).performClick();
		VideoPlayerActivity player = nextScreen(again);
		assertEquals(downloaded(user, "301_dq.mp4").getPath(), player.getIntent().getStringExtra("resourceUrl"));
		waitFor("the player to start", () -> text(player, R.id.time_total).equals("05:00"));
	}

	@Test
	public void managerFromTheMoreTabSortsPausesResumesEditsAndDeletes() throws Exception {
		User user = signIn("lisi", "654321");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The download service that MainActivity starts is taken here but run only later, so the
		// queued items wait.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Activity more = openTab(main, 4);
		ListView functions = more.findViewById(R.id.list_content);
		// Every row showing "下载管理" gets clicked; there is no break.
		for (int i = 0; i < functions.getAdapter().getCount(); i++) {
			View row = functions.getAdapter().getView(i, null, functions);
			if (visibleTexts(row).contains("下载管理")) {
				functions.performItemClick(row, i, i);
			}
		}
		DownloadManagerActivity empty = nextScreen(more);
		assertEquals("", names(empty));

		// two downloads queued while the service has not run yet
		DownDBService db = DefaultDownDBService.getInstance(more);
		// The book is queued first and the map second. By time the map comes first; by type the
		// order flips.
		queue("601", false);
		waitFor("the book queued", () -> db.loadDownLoads("lisi").size() == 1);
		ResourceDetailActivity detail = queue("501", true);
		waitFor("the map queued", () -> db.loadDownLoads("lisi").size() == 2);
		DownloadManagerActivity manager = nextScreen(detail);
		assertEquals("知识地图：中国古典诗词;文心雕龙选读;", names(manager));
		manager.findViewById(R.id.radio_type).performClick();
		assertEquals("文心雕龙选读;知识地图：中国古典诗词;", names(manager));
		manager.findViewById(R.id.radio_time).performClick();
		assertEquals("知识地图：中国古典诗词;文心雕龙选读;", names(manager));
		assertEquals("等待下载中", state(manager, "文心雕龙选读"));

		TextView action = row(manager, "文心雕龙选读").findViewById(R.id.action);
		assertEquals("暂停", action.getText().toString());
		action.performClick();
		assertEquals("暂停下载", state(manager, "文心雕龙选读"));
		assertEquals("继续", action.getText().toString());
		String url = AppCache.DOMAIN.getOther() + "/book/12/12.epub";
		// A pause is written to the database, not only shown on the row.
		assertEquals(DownLoad.PAUSE.getValue(), DefaultDownDBService.getInstance(manager).loadDownLoadInfoStatus(url, "lisi"));

		// the service runs what waits and leaves the paused one
		runDownloads(service);
		waitFor("the map", () -> "下载完成".equals(state(manager, "知识地图：中国古典诗词")));
		assertEquals("暂停下载", state(manager, "文心雕龙选读"));
		action.performClick();
		assertEquals("等待下载中", state(manager, "文心雕龙选读"));
		waitFor("the book", () -> "下载完成".equals(state(manager, "文心雕龙选读")));
		assertTrue(downloaded(user, "12.epub").isFile());

		// edit: delete buttons instead of actions; deleting asks first
		Menu menu = new PopupMenu(manager, manager.findViewById(R.id.radioGroup)).getMenu();
		manager.onCreateOptionsMenu(menu);
		MenuItem edit = menu.getItem(0);
		assertEquals("编辑", edit.getTitle().toString());
		// Item id 1 is missing while online.
		assertNull("the login item is for offline use", menu.findItem(1));
		manager.onOptionsItemSelected(edit);
		assertEquals("完成", edit.getTitle().toString());
		View row = row(manager, "文心雕龙选读");
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
		row.findViewById(R.id.delete).performClick();
		assertEquals("是否真的删除这个资源吗？\n删除后将无法恢复!!", dialogText());
		button(com.android.base.R.id.pop_sure).performClick();
		assertEquals("知识地图：中国古典诗词;", names(manager));
		assertFalse(downloaded(user, "12.epub").exists());
		// After deletion the download has no status left in the database, so 0 is read.
		assertEquals(0, DefaultDownDBService.getInstance(manager).loadDownLoadInfoStatus(url, "lisi"));
		manager.onOptionsItemSelected(edit);
		assertEquals("编辑", edit.getTitle().toString());
	}

	@Test
	public void withoutNetworkTheSplashOpensTheManagerAndDownloadsOpenFromDisk() throws Exception {
		User user = signIn("admin2", "admin123");
		runDownloads(new Intent(RuntimeEnvironment.getApplication(), DownLoadStatusCheckService.class));
		queue("301", false);
		queue("501", false);
		queue("601", false);
		DownDBService db = DefaultDownDBService.getInstance(RuntimeEnvironment.getApplication());
		// All three must be finished before the network goes away, since they are then opened from
		// disk.
		waitFor("the downloads", () -> db.loadDownLoads("admin2").stream().filter(i -> i.status.get() == DownLoad.FINISH.getValue()).count() == 3);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info is how the splash screen sees being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		String noNetwork = splash.getString(com.android.base.R.string.networkUnavailable);
		waitFor("the dialog", () -> noNetwork.equals(dialogText()));
		button(com.android.base.R.id.pop_cancle).performClick();
		waitFor("the download manager", splash::isFinishing);
		DownloadManagerActivity manager = nextScreen(splash);
		// The flag arrives as the string "false", not as a boolean.
		assertEquals("false", manager.getIntent().getStringExtra("isNetworkAble"));
		assertEquals("当前没有开启网络,将不能记录学习进度,现在去开启网络记录进度", dialogText());
		button(com.android.base.R.id.pop_sure).performClick();
		Menu menu = new PopupMenu(manager, manager.findViewById(R.id.radioGroup)).getMenu();
		manager.onCreateOptionsMenu(menu);
		assertEquals("登入", menu.findItem(1).getTitle().toString());

		row(manager, "名家讲堂：中国书法的笔墨精神").findViewById(R.id.read).performClick();
		VideoPlayerActivity player = nextScreen(manager);
		assertEquals("localvideo", player.getIntent().getStringExtra("localvideo"));
		waitFor("the video", () -> text(player, R.id.time_total).equals("05:00"));

		row(manager, "知识地图：中国古典诗词").findViewById(R.id.read).performClick();
		KnowledgeActivity map = nextScreen(manager);
		assertEquals("downfile", map.getIntent().getStringExtra("from"));
		assertEquals("[返回, 知识地图：中国古典诗词]", visibleTexts(map.getWindow().getDecorView()).toString());

		row(manager, "文心雕龙选读").findViewById(R.id.read).performClick();
		S_E_EPUBActivity book = nextScreen(manager);
		assertEquals(downloaded(user, "12.epub").getPath(), book.getIntent().getStringExtra("path"));
		assertFalse(book.isFinishing());
	}

	@Test
	public void aStoppedDownloadGoesOnWhereEachThreadStoppedAndBadAnswersFailIt() throws Exception {
		// FileDownLoader.init asks the server for the size, so the server must run even though no
		// one signs in.
		AppTestSupport.startServer();
		Context context = RuntimeEnvironment.getApplication();
		DefaultDownDBService db = DefaultDownDBService.getInstance(context);
		String dir = InfoUtils.getDownLoadPath(context) + "/rules";
		byte[] video = Files.readAllBytes(VIDEO.toPath());

		DownLoadInfo info = download("http://127.0.0.1:18080/res/video/302_dq.mp4", dir);
		FileDownLoader loader = new FileDownLoader(info, db);
		loader.init();
		assertEquals(video.length, info.totalSize);
		// With two threads each block is half the size plus one, rounding up. For example, 1001
		// bytes give blocks of 501, and two blocks cover all the bytes.
		assertEquals(video.length / 2 + 1, info.blockSize);
		// as a pause leaves it: 1000 bytes of the first block on disk and counted
		DownloadThreadInfo first = info.getDownloadThreadInfos().get(0);
		// Thread state, total count and temp file must agree, as a real pause would leave them,
		// for the resume to start at byte 1000.
		first.downLength = 1000;
		info.downLoadSize.set(1000);
		byte[] kept = new byte[1000];
		// The bytes are 'k' rather than the video's own, so a refetch of the first 1000 bytes
		// would show in the file.
		Arrays.fill(kept, (byte) 'k');
		try (RandomAccessFile temp = new RandomAccessFile(info.getFilePathName() + ".temp", "rw")) {
			temp.write(kept);
		}
		loader.download();
		waitFor("the rest", () -> db.loadDownLoadInfoStatus(info.url, info.user) == DownLoad.FINISH.getValue());
		// Once finished, the data sits under the final name, not the ".temp" one.
		byte[] file = Files.readAllBytes(new File(info.getFilePathName()).toPath());
		assertArrayEquals("the first 1000 bytes were not fetched again", kept, Arrays.copyOf(file, 1000));
		assertArrayEquals(Arrays.copyOfRange(video, 1000, video.length), Arrays.copyOfRange(file, 1000, file.length));

		DownLoadInfo missing = download("http://127.0.0.1:18080/res/video/999_dq.mp4", dir);
		// A 404 fails the download already in init, with no download call.
		new FileDownLoader(missing, db).init();
		assertEquals(DownLoad.FAILURE.getValue(), missing.status.get());
		assertEquals("服务器响应错误 , 服务器响应返回码：404", missing.error);

		// an answer without ranges: the whole file where a block was asked for
		DownLoadInfo whole = download("http://127.0.0.1:18080/gbxxapi/DOMAIN?", dir);
		FileDownLoader wholeLoader = new FileDownLoader(whole, db);
		wholeLoader.init();
		wholeLoader.download();
		waitFor("the failure", () -> whole.status.get() == DownLoad.FAILURE.getValue());
		assertEquals("服务器不支持分段下载 , 服务器响应返回码：200", whole.error);
	}

	private static DownLoadInfo download(String url, String dir) {
		DownLoadInfo info = new DownLoadInfo();
		info.url = url;
		// The user "rules" and the "rules" folder keep these files apart from the signed-in users'
		// downloads.
		info.user = "rules";
		info.savePath = dir;
		// Two threads split the file into the two blocks checked above.
		info.threadNum = 2;
		info.status.set(DownLoad.WAITING.getValue());
		return info;
	}
}
