/*
 * Activity service contract for the start-up screen: showing messages and a skip control,
 * skipping, and moving on to download management, login or auto-login.
 */
package com.norvenix.literary.activity.service;

import android.os.Message;

import com.android.base.view.ActivityService;

/**
 * 系统开机页面
 */
public interface StartUp extends ActivityService {

    /**
     * to down page, 跳到下载管理页面
     */
    public void toDownloadManager();

    public void showMessage(Message message);

    public void showSkip();
    
    public void skip();
    public void toLogin(Message message);
    public void toAutoLogin();

}
