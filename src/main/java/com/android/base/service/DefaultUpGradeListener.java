/*
 * Reacts to upgrade-task events. Before the download it asks the user through a dialog and, on
 * confirm, starts the UpgradeCustomTask it was given. Afterwards it shows a long message reporting
 * the outcome, and on success it passes the downloaded file's path to AppUtils.installApp.
 * setUpgradeCustomTask must be called before the user confirms, or confirming only writes a log
 * line.
 */
package com.android.base.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.android.base.R;
import com.android.base.utils.AppUtils;
import com.android.base.utils.UIUtils;
import com.android.base.view.custom.UpgradeCustomTask;
import com.android.base.view.custom.UpgradeTask;
import com.common.service.Service;
import com.common.service.download.DownLoadInfo;

public class DefaultUpGradeListener implements UpgradeTask.OnViewUpdateListener
{

    /**
     * The class name, used as the log tag.
     */
    private final String tag = getClass().getName();

    AlertDialog dialog = null;

    private Activity context;
    /**
     * Set through setUpgradeCustomTask and still null until that call has been made.
     */
    private UpgradeCustomTask upgradeCustomTask;
    private PopDialogService popDialogService;

    public DefaultUpGradeListener(Activity context)
    {
        this.context = context;
        popDialogService = new PopDialogService(context);
    }

    @Override
    public void onUpgradeDownLoadBefore()
    {
        // The text and button labels come from string resources, and 17 is passed to popDialog
        // unchanged; the decline callback does nothing.
        popDialogService.popDialog(R.string.ugGradeHint, R.string.ugGrade, R.string.notGrade, new Service()
        {
            @Override
            public Object service(Object object) throws Exception
            {
                if (upgradeCustomTask != null)
                {
                    upgradeCustomTask.startUpgrade();
                }
                else
                {
                    Log.i(tag, "The upgradeCustomTask is null !!");
                }
                return null;
            }
        }, new Service()
        {
            @Override
            public Object service(Object object) throws Exception
            {

                return null;
            }
        }, 17);
    }

    @Override
    public void onUpgradeProgressUpdate(Integer... values)
    {

    }

    @Override
    public void onNoUpgrade()
    {

    }

    @Override
    public void onUpgradeDownLoadSuccess(DownLoadInfo info)
    {
        UIUtils.showMsgLong(context, "升级包下载成功！！");
        // Joins savePath and saveFileName with a slash, so "dl" and "a.apk" give "dl/a.apk"; a
        // savePath that already ends in a slash would produce a double slash.
        AppUtils.installApp(context, info.savePath + "/" + info.saveFileName);
    }

    @Override
    public void onUpgradeDownLoadFailure(DownLoadInfo info)
    {
        UIUtils.showMsgLong(context, "升级包下载失败!!！");
    }

    @Override
    public void setUpgradeCustomTask(UpgradeCustomTask upgradeCustomTask)
    {
        this.upgradeCustomTask = upgradeCustomTask;
    }
}
