/*
 * Runs an already built FileDownLoader as an AsyncTask, polling its DownLoadInfo in the background
 * and forwarding start, progress and the final Upgrade result to an OnViewUpdateListener on the UI
 * thread. The listener must be set before execute, since onPreExecute calls it first.
 */
package com.android.base.view.custom;

import android.content.Context;
import android.os.AsyncTask;

import com.android.base.service.Upgrade;
import com.common.service.ThreadService;
import com.common.service.download.DownLoad;
import com.common.service.download.DownLoadInfo;
import com.common.service.download.FileDownLoader;

/**
 * 检测更新异步任务。
 *
 */
public class UpgradeTask extends AsyncTask<Integer, Integer, Upgrade> {

    private Context context;
    private FileDownLoader fileDownLoader;
    private OnViewUpdateListener viewUpdateListener;

    public UpgradeTask(Context context, FileDownLoader fileDownLoader) {
        this.context = context;
        this.fileDownLoader = fileDownLoader;
    }

    @Override
    protected Upgrade doInBackground(Integer... params) {
        // With no downloader there is nothing to fetch, and this is reported as NO.
        if (fileDownLoader == null)
            return Upgrade.NO; // 没有需要升级
        DownLoadInfo downLoadInfo = fileDownLoader.getDownLoadInfo();
        // A download that is already complete is reported as success without downloading again.
        if (downLoadInfo.getPercentage() == 100 ||
                downLoadInfo.status.get() == DownLoad.FINISH.getValue()) {
            return Upgrade.DOWNLOAD_SUCCESS;
        }
        // 执行文件下载
        try {
            fileDownLoader.download();
        } catch (Exception e) {
            e.printStackTrace();
            downLoadInfo.error = e.getMessage();
            return Upgrade.DOWNLOAD_FAILURE;
        }
        // 循环检测下载是否成功
        while (!isCancelled()) {
            if (downLoadInfo.status.get() == DownLoad.FAILURE.getValue()) {
                return Upgrade.DOWNLOAD_FAILURE;
            }
            int percentage = downLoadInfo.getPercentage();
            publishProgress(percentage);
            // Only an exact 100 ends the wait as success; a FINISH status alone does not.
            if (percentage == 100)
                break;
            ThreadService.threadSleep(500);
        }
        return Upgrade.DOWNLOAD_SUCCESS;
    }

    @Override
    protected void onPostExecute(Upgrade result) {
        // Null only in the NO case, where no downloader was given.
        DownLoadInfo downLoadInfo = fileDownLoader == null ? null : fileDownLoader.getDownLoadInfo();
        switch (result) {
            case NO:
                getViewUpdateListener().onNoUpgrade();
                break;
            case DOWNLOAD_FAILURE:
                getViewUpdateListener().onUpgradeDownLoadFailure(downLoadInfo);
                break;
            case DOWNLOAD_SUCCESS:
                getViewUpdateListener().onUpgradeDownLoadSuccess(downLoadInfo);
                break;
        }
    }

    @Override
    protected void onPreExecute() {
        getViewUpdateListener().onUpgradeDownLoadBefore();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Passes the whole varargs array; publishProgress in this class always sends a single
        // value.
        getViewUpdateListener().onUpgradeProgressUpdate(values);
    }

    public void setViewUpdateListener(OnViewUpdateListener viewUpdateListener) {
        this.viewUpdateListener = viewUpdateListener;
    }

    public OnViewUpdateListener getViewUpdateListener() {
        return viewUpdateListener;
    }

    /**
     * Receives each stage of an upgrade from either UpgradeTask or UpgradeCustomTask; calls arrive
     * on the UI thread for UpgradeTask and on the Handler's thread for UpgradeCustomTask.
     */
    public interface OnViewUpdateListener {
        void onNoUpgrade();

        void onUpgradeDownLoadBefore();

        void onUpgradeDownLoadFailure(DownLoadInfo downLoadInfo);

        void onUpgradeDownLoadSuccess(DownLoadInfo downLoadInfo);

        void onUpgradeProgressUpdate(Integer... values);

        /**
         * UpgradeCustomTask.setViewUpdateListener calls this with itself, giving the listener a
         * reference back to the task.
         */
        void setUpgradeCustomTask(UpgradeCustomTask task);
    }

}
