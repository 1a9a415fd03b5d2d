/*
 * Base for reader screens: removes the title bar and keeps a single waiting dialog. The dialog is
 * created lazily and shown or closed by subclasses. If it is still visible when the activity is
 * destroyed, it is dismissed.
 */
package com.norvenix.literary.activity.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.android.base.view.BaseActivity;
import com.norvenix.literary.activity.R;

public abstract class ReaderBaseActivity extends BaseActivity {
    /**
     * 加载中的消息
     */
    public AlertDialog wait_dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 初始化 等待框
        initWaitDialog();

    }

    /**
     * 初始化等待框
     *
     * @param layout
     */
    public void initWaitDialog(int layout) {
        // Creates the dialog only once; later calls with another layout keep the first dialog.
        if (wait_dialog == null) {
            wait_dialog = createWaitDialog(this, layout);
        }
    }

    /**
     * 初始化等待框
     */
    public void initWaitDialog() {
        if (wait_dialog == null) {
            initWaitDialog(-1);
        }
    }

    /**
     * 显示等待框
     */
    public void showWaitDialog() {
        if (wait_dialog == null) {
            initWaitDialog();
        }
        // Showing is skipped while the dialog is already visible.
        if (wait_dialog != null && !wait_dialog.isShowing())
            wait_dialog.show();
    }

    /**
     * 关闭等待框
     */
    public void closeWaitDialog() {
        if (wait_dialog != null && wait_dialog.isShowing())
            wait_dialog.cancel();
    }

    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onDestroy() {
        if (wait_dialog != null && wait_dialog.isShowing()) {
            wait_dialog.dismiss();
        }
        super.onDestroy();
    }

    public static AlertDialog createWaitDialog(Context activity, int layout) {
        AlertDialog dialog_wait = new AlertDialog.Builder(activity).create();
        // The dialog is shown as soon as it is created, so the call from onCreate puts the waiting
        // dialog on screen at once.
        dialog_wait.show();
        // A layout of -1 selects the default waiting animation layout.
        dialog_wait.setContentView(layout == -1 ? R.layout.common_waiting_anim
                : layout);
        dialog_wait.setCanceledOnTouchOutside(false);
        return dialog_wait;
    }
}
