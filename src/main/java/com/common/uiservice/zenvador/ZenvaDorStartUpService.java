/*
 * Runs the splash screen: it sets the start-up layout, hides the action bar, fades in the logo and
 * reads the last saved user from shared preferences. It then creates a DefaultStartUp with the
 * handler and this service. Messages that reach handle are mapped to StartUpMessage values and
 * sent on to that object, to the choice dialog, or to finish. The dialog's button labels come from
 * two maps filled in initUI, so initUI must run before showMessage. The static load and save
 * helpers use the same preference keys, and the password is stored under the username as its key.
 */
package com.common.uiservice.zenvador;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.android.base.entity.User;
import com.android.base.exception.LoginException;
import com.android.base.utils.AppUtils;
import com.android.base.utils.BitmapUtils;
import com.android.base.utils.SharedPrefsUtils;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.common.cache.UserCache;
import com.common.service.Service;
import com.common.uiservice.StartUpMessage;
import com.common.uiservice.StartUpService;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.service.DefaultStartUp;
import com.norvenix.literary.activity.service.StartUp;
import com.norvenix.literary.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 闪屏界面服务
 */
public class ZenvaDorStartUpService extends AbstractUIService implements StartUpService, View.OnClickListener {
    private final String tag = getClass().getName();
    private BaseActivity baseActivity;
    private AlertDialog dialog;
    private StartUp startUp;
    /**
     * Read from preferences in initUI, then used by initStartUpInfo, autoLogin and the no-network
     * dialog branch.
     */
    private User user;
    /**
     * 确定按钮
     */
    private Map<Integer, Integer> sure = new HashMap<Integer, Integer>();
    /**
     * 取消按钮
     */
    private Map<Integer, Integer> cancel = new HashMap<Integer, Integer>();
    /**
     * 用于等待广告页的时间计算
     */
    private long waitStartTime = 0;


    /**
     * 初始化相关界面
     */
    @Override
    public void initUI() {
        // The layout must be set before findViewById looks up the splash logo further down.
        activity.setContentView(R.layout.startup);
        baseActivity = (BaseActivity) activity;
        // Each dialog type is keyed by the string id of its message, which arrives in
        // Message.arg1. Only these two ids have button labels.
        sure.put(com.android.base.R.string.networkUnavailable, com.android.base.R.string.setting);
        cancel.put(com.android.base.R.string.networkUnavailable, com.android.base.R.string.toDownLoadManager);
        sure.put(com.android.base.R.string.storageUnavailable, com.android.base.R.string.storageUnavailable_go_on);
        cancel.put(com.android.base.R.string.storageUnavailable, com.android.base.R.string.exit);
        //加载用户信息，越快执行越好
        user = loadUserFromLocal(activity);
        // autoLoginAfter measures from this moment to keep the splash visible for at least 2000
        // ms.
        waitStartTime = System.currentTimeMillis();
        //隐藏ActionBar
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.hide();
        }
        //加载等待页
        ViewPropertyAnimation.Animator animationObject = new ViewPropertyAnimation.Animator() {
            @Override
            public void animate(View view) {
                // Starts the view at 30% opacity and raises it to full opacity over 2.5 seconds.
                view.setAlpha(0.3f);
                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f);
                fadeAnim.setDuration(2500);
                fadeAnim.start();
            }
        };
        ImageView iv = (ImageView) activity.findViewById(R.id.splash_logo);
        Glide.with(activity).load(R.drawable.literary).animate(animationObject).into(iv);
        UtilsLog.e("启动引导页");
        // The start-up object must exist before handle can dispatch to it. initStartUpInfo needs
        // user, which was loaded above.
        startUp = new DefaultStartUp(baseActivity, handler, this);
        initStartUpInfo();
        // The font copy runs on its own thread so it does not block the UI. An IOException is only
        // printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    CommonUtils.copyBigDataToSD(activity, "/storage/emulated/0/Fonts/hwxk.ttf");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 初始化启动界面的控件信息
     */
    private void initStartUpInfo() {
        //登录过且本地有公司logo时直接返回
        String companyImagePath = user.getLocal_logo();
        // If a saved logo file exists and decodes to a bitmap, the method returns before sizing
        // any text.
        if (companyImagePath != null && (new File(companyImagePath).exists())) {
            Bitmap drawable = BitmapUtils.loadLocalImage(companyImagePath);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(drawable);
            if (drawable != null) {
                return;
            }

        }
        //没有登录时候的处理
        String companyName = user.getUnit_alias();
        int bothendsBlank = 250;
        int maxTextSize = 50;
        // When no company alias is saved, the length of the software name is used to size the text
        // instead.
        if (companyName != null) {
            int length = companyName.length();
            UIUtils.calcTextSizeByScreenSize(activity, length, bothendsBlank, maxTextSize);
        }
        //单位没有登录过时，按软件名计算字体大小
        else {
            String softwareName = activity.getResources().getString(R.string.softwareName);
            int length = softwareName.length();
            UIUtils.calcTextSizeByScreenSize(activity, length, bothendsBlank, maxTextSize);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void handle(Message msg) {
        // msg.what is used as an index into values(). A value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        StartUpMessage message = StartUpMessage.values()[msg.what];
        switch (message) {
            case SHOW_MESSAGE:
                showMessage(msg);
                break;
            case TO_LOGIN:
                startUp.toLogin(msg);
                break;
            case TO_AUTO_LOGIN:
                startUp.toAutoLogin();
                break;
            case TO_DOWNLOAD_MANAGER:
                startUp.toDownloadManager();
                break;
            case TO_FINISH:
                baseActivity.finish();
                break;
            case SHOW_SKIP:
                startUp.showSkip();
                break;
            case SKIP:
                startUp.skip();
                break;
        }
    }

    @Override
    public boolean isAutoLogin() {
        //读取是否自动登录的设置
        String isAutoLogin = ZenvaDorUserLoginService.getIsAutoLogin(activity);
        // Only the exact string "true" turns auto login on. Null or any other value gives false.
        return "true".equals(isAutoLogin);
    }

    @Override
    public void autoLogin() throws LoginException {
        // Delegates to the static version, using the user read from preferences in initUI.
        autoLogin(activity, user);
    }

    /**
     * 使用本地保存的用户信息自动登录
     */
    public static void autoLogin(Activity activity, User user) throws LoginException {
        //发出登录网络请求
        Map<String, String> para = new HashMap<String, String>();
        para.put("userName", user.getUserName());
        para.put("password", user.getPassword());
        // sys_type is always "2". version is added only when the installed package info can be
        // read.
        para.put("sys_type", "2");
        PackageInfo info = AppUtils.loadCurrentInstallPackageInfo(activity);
        if (info != null) {
            para.put("version", info.versionName);
        }
        //自动登录，需要加一个参数，登录标示，这里加上这个参数
        para.put("login_flag", "1");
        String loginUrl = UIUtils.getUrl(activity, R.string.LOGIN);
        Parameters parameters = new Parameters(loginUrl, para);
        // Any LoginException from the login call is passed on to the caller.
        ZenvaDorUserLoginService.login(activity, parameters);
    }

    /**
     * 从本地加载用户信息
     */
    static User loadUserFromLocal(Activity activity) {
        User user = new User();
        //登录用户名和密码
        String username = SharedPrefsUtils.getValue(activity, "PreLoginUserName", "");
        user.setUserName(username);
        String password = SharedPrefsUtils.getValue(activity, username, "");
        user.setPassword(password);
        //单位id
        String companyID = SharedPrefsUtils.getValue(activity, "preCompanyId", null);
        user.setUnit_id(companyID);
        //单位的logo图片路径
        String companyImagePath = SharedPrefsUtils.getValue(activity, ZenvaDorStartUpInfoKey
                .getCompanyLocalPicturePathKey(companyID), null);
        user.setLocal_logo(companyImagePath);
        //单位名
        String companyName = SharedPrefsUtils.getValue(activity, "preUserCompanyName", null);
        user.setUnit_alias(companyName);
        //footer_array
        String relateInfoKey = ZenvaDorStartUpInfoKey.getRelateInfoKey(username);
        String relateInfo = SharedPrefsUtils.getValue(activity, relateInfoKey, null);
        user.setFooter_array(relateInfo);
        return user;
    }

    /**
     * 用户登录信息写到本地
     */
    public static void saveUserToLocal(Activity activity, User user) {
        // Each key written here is the one loadUserFromLocal reads back, so the two methods must
        // change together.
        SharedPrefsUtils.putValue(activity, "PreLoginUserName", user.getUserName());
        SharedPrefsUtils.putValue(activity, user.getUserName(), user.getPassword());
        SharedPrefsUtils.putValue(activity, "preCompanyId", user.getUnit_id());
        SharedPrefsUtils.putValue(activity, ZenvaDorStartUpInfoKey.getCompanyLocalPicturePathKey(user.getUnit_id
                ()), user.getLocal_logo());
        //单位名
        SharedPrefsUtils.putValue(activity, "preUserCompanyName", user.getUnit_alias());
        //footer_array
        String relateInfoKey = ZenvaDorStartUpInfoKey.getRelateInfoKey(user.getUserName());
        SharedPrefsUtils.putValue(activity, relateInfoKey, user.getFooter_array());

    }

    @Override
    public void showSkip() {
        //不需要显示跳过按钮
    }

    @Override
    public void autoLoginAfter() throws InterruptedException {
        //最小等待广告页时间
        UIUtils.sendMessage2Handler(handler, StartUpMessage.SHOW_SKIP.getValue());
        long elapsed = System.currentTimeMillis() - waitStartTime;
        long waitTime = 2000L;
        // If initUI ran 500 ms ago, the thread sleeps 1500 ms. If 2500 ms have passed, waitTime is
        // negative and there is no sleep.
        waitTime = waitTime - elapsed;
        if (waitTime > 0) {
            Thread.sleep(waitTime);
        }
    }

    /**
     * 显示带有选择提示的对话框
     */
    @Override
    public void showMessage(final Message msg) {
        // arg1 holds a string resource id. It is both the dialog text and the key into the sure
        // and cancel maps.
        final int type = msg.arg1;
        String show = activity.getResources().getString(type);
        String sure = activity.getResources().getString(this.sure.get(type));
        String cancel = activity.getResources().getString(this.cancel.get(type));
        // The first callback handles the choice labelled by sure (settings, or continue), and the
        // second the one labelled by cancel (download manager, or exit).
        dialog = UIUtils.popDialog(activity, show, sure, cancel, new Service() {
            @Override
            public Object service(Object object) throws Exception {
                //如果是网络不可用
                if (type == com.android.base.R.string.networkUnavailable) {
                    //跳转到网络设置
                    final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    activity.startActivity(intent);
                    // dialog holds the value popDialog returned, so it is set before any button
                    // can be pressed.
                    dialog.cancel();
                    activity.finish();
                } else if (type == com.android.base.R.string.storageUnavailable) {
                    // Storage is unavailable but the user chose to go on, so start-up moves on to
                    // login.
                    UIUtils.sendMessage2Handler(handler, StartUpMessage.TO_LOGIN.getValue());
                }
                return null;
            }
        }, new Service() {
            @Override
            public Object service(Object object) throws Exception {
                if (type == com.android.base.R.string.networkUnavailable) {
                    //无网络时进入下载管理
                    UserCache.userEntity = user;
                    UIUtils.sendMessage2Handler(handler, StartUpMessage.TO_DOWNLOAD_MANAGER.getValue());
                } else if (type == com.android.base.R.string.storageUnavailable) {
                    // Choosing exit with no storage ends the activity through the TO_FINISH case
                    // in handle.
                    UIUtils.sendMessage2Handler(handler, StartUpMessage.TO_FINISH.getValue());
                }
                return null;
            }
        }, -1);
    }

}
