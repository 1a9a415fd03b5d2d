/*
 * Shows dialogs for an activity through UIUtils.popDialog, with each button paired with a
 * com.common.service.Service callback. Error messages offer continue and exit, and exit finishes
 * the activity. Plain messages offer a single confirm button.
 */
package com.norvenix.literary.activity.service;

import android.app.Activity;

import com.android.base.service.PopDialogService;
import com.android.base.utils.UIUtils;
import com.android.base.view.MessageService;
import com.common.service.Service;

public class MessageServiceCustom implements MessageService {

    private Activity activity;
    private PopDialogService popDialogService;
    public MessageServiceCustom(Activity activity) {
        this.activity = activity;
        popDialogService = new PopDialogService(activity);
    }

    @Override
    public void showErrorMessage(String message) {
        // last argument selects the error dialog style
        UIUtils.popDialog(activity, message, "继续", "退出",
                new com.common.service.Service(){
                    @Override
                    public Object service(Object obj) throws Exception {
                        return null;
                    }
                },new com.common.service.Service(){
                    @Override
                    public Object service(Object obj) throws Exception {
                        activity.finish();
                        return null;
                    }
                }, 3);
    }

    @Override
    public void showMessage(String message) {
        // Unlike the error dialog, this passes null for the second label and its callback and
        // gives no style argument.
        UIUtils.popDialog(activity, message, "确定", null, new com.common.service.Service() {
            @Override
            public Object service(Object obj) throws Exception {
                return null;
            }
        }, null);
    }

    @Override
    public void showPromptForTokenTimeout() {
    }
}
