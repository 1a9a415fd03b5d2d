/*
 * Checks a server for a newer app version and downloads the package on background threads,
 * reporting each stage to an OnViewUpdateListener through a Handler. start runs the check thread;
 * when an upgrade exists, it either starts the download at once or, when the user must decide,
 * sends YES to the listener instead. The download thread polls the downloader's shared
 * DownLoadInfo once a second, updating a notification and sending progress, success or failure
 * codes. The fields version and downLoadInfo are written by the worker threads and read by the
 * Handler. setViewUpdateListener must be called before any message arrives, since every Handler
 * case calls the listener.
 */
package com.android.base.view.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.base.R;
import com.android.base.entity.Version;
import com.android.base.exception.DeviceException;
import com.android.base.service.Upgrade;
import com.android.base.service.UpgradeBaseService;
import com.android.base.utils.UIUtils;
import com.android.common.communication.http.Parameters;
import com.common.service.ThreadService;
import com.common.service.download.DownLoad;
import com.common.service.download.DownLoadInfo;
import com.common.service.download.FileDownLoader;

import java.util.Map;

/**
 * 自定义升级控件
 *
 */
public class UpgradeCustomTask {

    private static final String tag = "UpgradeCustomTask";

    private Context context;

    /**
     * 检查升级地址及参数。
     */
    private Parameters parameters;

    /**
     * 升级服务类。
     */
    private UpgradeBaseService upgradeService;

    /**
     * 升级视图更新监听器。
     */
    private UpgradeTask.OnViewUpdateListener viewUpdateListener;

    /**
     * 下载实体类。
     */
    private DownLoadInfo downLoadInfo;

    /**
     * 版本实体类。
     */
    private Version version;

    /**
     * 下载进度通知。
     */
    private MyNotification myNotification;

    /**
     * 是否需要用户决定升级。
     */
    private boolean isUserDecision = false;

    /**
     * 是否为用户手动检查升级。
     */
    private boolean isUserCheck = false;

    /**
     * 应用名
     */
    private String appName;

    /**
     * 自定义升级实现;
     *
     * @param context                   上下文。
     * @param requestUpgradeUrl         检查升级地址。
     * @param requestUpgradeUrlParams   检查升级参数。
     */
    public UpgradeCustomTask(Context context, String requestUpgradeUrl, Map<String, String> requestUpgradeUrlParams) {
        this.context = context;
        this.parameters = new Parameters(requestUpgradeUrl, requestUpgradeUrlParams);

        this.upgradeService = new UpgradeBaseService();
        // The short constructor defaults to letting the user decide; the four-argument constructor
        // overrides this right after calling it.
        isUserDecision = true;
    }

    public UpgradeCustomTask(Context context, String requestUpgradeUrl, Map<String, String> requestUpgradeUrlParams, boolean isUserDecision) {
        this(context, requestUpgradeUrl, requestUpgradeUrlParams);
        this.isUserDecision = isUserDecision;
    }

    public void start() {
        startCheck();
    }

    /**
     * 开始检测升级包。
     */
    public void startCheck() {
        UpgradeChecker upgradeChecker = new UpgradeChecker();
        // Runs on a new plain thread so the network request stays off the caller's thread; results
        // come back through handler.
        new Thread(upgradeChecker).start();
    }

    /**
     * Requests the latest version and compares it with the installed app, leaving the result in
     * version for the later download.
     */
    class UpgradeChecker implements Runnable {
        @Override
        public void run() {
            version = upgradeService.requestUpgrade(parameters);
            Upgrade isUpgrade = upgradeService.checkIsUpGrade(context, version);
            // 如果是最新版本。
            if (isUpgrade == Upgrade.NO) {
                // Only a manual check shows a toast when nothing needs upgrading; automatic checks
                // stay silent.
                if (isUserCheck)
                    showHighVersion(context);
            } else {// 需要升级
                // 如果用户不需要决定。
                if (!isUserDecision)
                    startUpgrade();
                else {
                    // Defers to the listener's onUpgradeDownLoadBefore through handler rather than
                    // downloading straight away.
                    UIUtils.sendMessage2Handler(handler, Upgrade.YES.getValue());
                }
            }
        }
    }

    /**
     * Downloads the package described by version, so it must run after UpgradeChecker has set
     * version and after startUpgrade has created myNotification.
     */
    class Upgrader implements Runnable {
        @Override
        public void run() {
            // 拼装出下载地址。
            String downloadUrl = new StringBuilder().append(version.getCtx()).append("/").append(version.getAddress()).toString();

            Log.i(tag, "升级包下载地址：" + downloadUrl);

            // 获得文件下载器。
            FileDownLoader downLoader = null;
            try {
                downLoader = upgradeService.buildUpgradePackageDownloader(context, downloadUrl);
            } catch (DeviceException e1) {
                // downLoadInfo is still null or left from an earlier run here, so the error is
                // recorded only if one exists.
                if (downLoadInfo != null)
                    downLoadInfo.error = e1.getMessage();
                UIUtils.sendMessage2Handler(handler, Upgrade.DOWNLOAD_FAILURE.getValue());
                e1.printStackTrace();
                return;
            }

            // 获得下载信息类。
            downLoadInfo = downLoader.getDownLoadInfo();

            // 下载器已处于失败状态
            if (downLoadInfo.status.get() == DownLoad.FAILURE.getValue()) {
                UIUtils.sendMessage2Handler(handler, Upgrade.DOWNLOAD_FAILURE.getValue());
                return;
            }
            // 开启下载文件。
            try {
                downLoader.download();
            } catch (Exception e) {
                e.printStackTrace();
                downLoadInfo.error = e.getMessage();
                UIUtils.sendMessage2Handler(handler, Upgrade.DOWNLOAD_FAILURE.getValue());
                return;
            }
            // 循环检测下载是否成功。
            while (downLoadInfo.status.get() != DownLoad.FAILURE.getValue()) {
                int percentage = downLoadInfo.getPercentage();

                UIUtils.sendMessage2Handler(handler, Upgrade.ING.getValue(), percentage);

                myNotification.changeProgressStatus(percentage);
                // 下载成功则跳出死循环。
                if (percentage == 100 || downLoadInfo.status.get() == DownLoad.FINISH.getValue()) {
                    myNotification.removeNotification();
                    UIUtils.sendMessage2Handler(handler, Upgrade.DOWNLOAD_SUCCESS.getValue());
                    return;
                }
                ThreadService.threadSleep(1000);
            }
            // 下载失败。
            UIUtils.sendMessage2Handler(handler, Upgrade.DOWNLOAD_FAILURE.getValue());
        }
    }

    /**
     * Shows the download notification titled with appName, so setAppName should be called first,
     * then starts Upgrader on its own thread.
     */
    public void startUpgrade() {
        myNotification = new MyNotification(context, 1);
        myNotification.showCustomizeNotification(R.drawable.download, appName, R.layout.notification_download);

        // 开始升级。
        Upgrader upgrader = new Upgrader();
        new Thread(upgrader).start();
    }

    public UpgradeBaseService getUpgradeService() {
        return upgradeService;
    }

    public void setUpgradeService(UpgradeBaseService upgradeService) {
        this.upgradeService = upgradeService;
    }

    public UpgradeTask.OnViewUpdateListener getViewUpdateListener() {
        return viewUpdateListener;
    }

    public void setViewUpdateListener(UpgradeTask.OnViewUpdateListener viewUpdateListener) {
        this.viewUpdateListener = viewUpdateListener;

        // Gives the listener a back reference to this task; passing null throws
        // NullPointerException here.
        this.viewUpdateListener.setUpgradeCustomTask(this);
    }

    public void setUserCheck(Boolean isUserCheck) {
        this.isUserCheck = isUserCheck;
    }

    public void showHighVersion(final Context context) {

        // context must be an Activity or the cast throws ClassCastException; the toast is posted
        // to its UI thread because the caller is the checker thread.
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.showMsg(context, "当前版本为最新版本");
            }
        });
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    /**
     * 升级线程处理Handler。
     */
    Handler handler = new Handler() {
        // Created during field initialisation with the constructing thread's Looper, so the task
        // must be built on a thread that has a Looper, typically the UI thread, for these
        // callbacks to run there.
        public void handleMessage(Message msg) {
            // msg.what carries an Upgrade getValue() and is used as an index into values(), so
            // each getValue() must equal its constant's ordinal.
            Upgrade upgrade = Upgrade.values()[msg.what];
            switch (upgrade) {
                case YES:
                    getViewUpdateListener().onUpgradeDownLoadBefore();
                    break;
                case NO:
                    getViewUpdateListener().onNoUpgrade();
                    break;
                case ING:
                    // arg1 holds the percentage sent along with ING.
                    Integer percentage = (Integer) msg.arg1;
                    getViewUpdateListener().onUpgradeProgressUpdate(percentage);
                    break;
                case DOWNLOAD_FAILURE:
                    // Passes the shared downLoadInfo, which is null if the failure came before any
                    // downloader existed.
                    getViewUpdateListener().onUpgradeDownLoadFailure(downLoadInfo);
                    break;
                case DOWNLOAD_SUCCESS:
                    getViewUpdateListener().onUpgradeDownLoadSuccess(downLoadInfo);
                    break;
            }
        }

    };
}
