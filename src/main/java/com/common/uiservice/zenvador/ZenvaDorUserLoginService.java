/*
 * Drives the login screen: it wires up the views, validates what the user typed, and hands login
 * requests to a UserLogin delegate through the inherited handler. onClick builds the request
 * parameters (with an MD5-hashed password) and posts a LOGIN message. handle() then routes each
 * message to the delegate by its Login constant. The static login() makes two network calls, one
 * for the user and one for the domain settings, and stores the results in UserCache, AppCache and
 * shared preferences. A layout-change listener spots the soft keyboard by how far the root
 * layout's bottom moves, and hides or shows the logo through mHandler.
 */
package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.base.entity.User;
import com.android.base.exception.LoginException;
import com.android.base.service.MessageService;
import com.android.base.utils.AppUtils;
import com.android.base.utils.SharedPrefsUtils;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.DataParseException;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.FindPassWordBean;
import com.common.uiservice.Login;
import com.common.uiservice.UserLoginService;
import com.common.utils.MD5Encrypt;
import com.common.utils.Utils;
import com.norvenix.literary.activity.AppInit;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.HelpActivity;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.UserRegisterActivity;
import com.norvenix.literary.activity.service.DefaultUserLogin;
import com.norvenix.literary.activity.service.UserLogin;
import com.norvenix.literary.web.ToastUtils;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZenvaDorUserLoginService extends AbstractUIService implements UserLoginService,View.OnClickListener, View.OnLayoutChangeListener {
	private final String tag = getClass().getSimpleName();
	private EditText nameEdit,passEdit; /* 用户名输入框,密码输入框 */
	private TextView titlev, login,back,login_error,forget_pass; /* 页面标题,登录按钮 */
	private Animation shake;
	private ImageView loge;
	private BaseActivity baseActivity ;
	private UserLogin userLogin = null;
	private LinearLayout rootlayout;
	/**
	 * Minimum change in the root layout's bottom edge that counts as the keyboard opening or
	 * closing. It is set in initUI to a third of the screen height.
	 */
	private int keyHeight =0;//软键盘的高度
	private int screenHeight = 0;//屏幕高度
	/**
	 * Runs on the main thread: it hides the logo while the keyboard is up and shows it again when
	 * the keyboard closes. Any other what value, including the empty message onLayoutChange sends
	 * when neither threshold is crossed, does nothing.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KEYBOARD_SHOW:
				loge.setVisibility(View.GONE);
				break;
			case KEYBOARD_HIDDEN:
				loge.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} 
	};
	
	private final int KEYBOARD_SHOW = 1001;
	private final int KEYBOARD_HIDDEN = 1002;
	@Override
	public void initUI() {
		ActionBar bar = activity.getActionBar();
		bar.hide();
		CommonUI.setActionBarBackground(activity);
		// The layout must be inflated before any of the findViewById calls below, or they would
		// return null.
		activity.setContentView(R.layout.login);
		baseActivity = (BaseActivity)activity;
		// 加载动画
		shake = AnimationUtils.loadAnimation(activity, R.anim.shake); 
		nameEdit = (EditText) activity.findViewById(R.id.username);
		passEdit = (EditText) activity.findViewById(R.id.password);
		titlev = (TextView) activity.findViewById(R.id.title_login);
		loge = (ImageView) activity.findViewById(R.id.log_login);
		titlev.setText("登录");
		back = (TextView) activity.findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.INVISIBLE);
		rootlayout = (LinearLayout) activity.findViewById(R.id.userlogin_alllayot);
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();//屏幕高度
		// For example, a 1920-pixel-high screen gives keyHeight = 640, so the layout must shrink
		// or grow by more than 640 pixels to count.
		keyHeight = screenHeight/3;//弹起高度为屏幕高度的1/3
		
		login = (TextView) activity.findViewById(R.id.login);
		login_error = (TextView) activity.findViewById(R.id.login_error);
		forget_pass = (TextView) activity.findViewById(R.id.forget_pass);
		login.setOnClickListener(this);
		forget_pass.setOnClickListener(this);
		// 下划线
		forget_pass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		// 去锯齿
		forget_pass.getPaint().setAntiAlias(true);
		// If a previous login saved a user name, it is filled in and focus jumps to the password.
		// Otherwise the user-name field gets focus.
		String username = SharedPrefsUtils.getValue(activity, "PreLoginUserName", "");
		if("".equals(username))
		{
			nameEdit.requestFocus();
		}
		else
		{
			nameEdit.setText(username);
			passEdit.requestFocus();
		}
		// The delegate is created last, after every view is bound, and is given this service so it
		// can call back into Login and showMessage.
		userLogin = new DefaultUserLogin(baseActivity,handler,this);
		userLogin.onCreate(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The listener is added here rather than in initUI, so it relies on initUI having already
		// set rootlayout.
		rootlayout.addOnLayoutChangeListener(this);
	}


	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Only ASCII letters, digits and underscores, with at least one character.
		String username_eg = "^[a-zA-Z0-9_]+$";
		switch (id) {
		case R.id.back:
			activity.finish();
			break;
		case R.id.forget_pass:
			String account = nameEdit.getText().toString();

			// The password-recovery lookup needs the raw, untrimmed account text. An empty field
			// only shows a toast.
			if (!TextUtils.isEmpty(account)) {
				FindPassWord(account);
			}else {
				ToastUtils.showToast(baseActivity, "请输入用户名", 1);
			}
			break;
		case R.id.login:
			String username = nameEdit.getText().toString().trim();
			String password = passEdit.getText().toString().trim();

			// Both fields are trimmed first, so input made only of spaces counts as empty.
			if (("").equals(username) || ("").equals(password)) {
				showMessage("用户名和密码不能为空!!");
			} else {
				if (!Utils.RegexName(username, username_eg)) {
					showMessage("请输入正确的用户名!!");
				} else {
					Map<String, String> para = new HashMap<String, String>();

					para.put("userName", username);
					// Only the MD5 hash of the password is sent. The same hash later comes back
					// out of the parameters and is saved with the user.
					para.put("password", MD5Encrypt.StringToMD5(password));
					para.put("sys_type", "2");
					PackageInfo info = AppUtils.loadCurrentInstallPackageInfo(activity);
					if (info != null) {
						para.put("version", info.versionName);
					}
					para.put("login_flag", "1");
					String loginUrl = UIUtils.getUrl(activity,R.string.LOGIN);
					Parameters parameters = new Parameters(loginUrl, para);
					System.out.println(parameters.toString());
					UtilsLog.e("发送handle");
					// The request is not run here. It is posted to the inherited handler, and
					// handle() receives it as a LOGIN message.
					UIUtils.sendMessage2Handler(handler,Login.LOGIN.getValue(),parameters);
				}
			}
			break;
		case R.id.illustration:
			UIUtils.nextPage(activity, HelpActivity.class);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Makes a GET request to the find-password endpoint for the account. On success it shows a
	 * dialog that can't be cancelled, offering to dismiss or to call the administrator number from
	 * the response.
	 */
	private void FindPassWord(String account) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		String url = URLUtils
				.create(
						R.string.FINDPASSWORD,
						params,
						AppInit.getContext().getResources()
								.getString(com.pelteria.R.string.base), false);
		System.out.println("找回密码" + url);
		AsyncHttpRequest.get(baseActivity, url, new NetCallBack() {
			@Override
			public void onMySuccess(String result) {
				
				// The response JSON is mapped onto FindPassWordBean, and only its mobile field is
				// used.
				final FindPassWordBean passData = JSON
						.parseObject(result, FindPassWordBean.class);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						baseActivity);
				builder.setTitle("提示")
						.setIcon(R.drawable.icon)
						.setCancelable(false)
						.setMessage(
								"向管理员索要密码,电话:" + passData.mobile)
						.setPositiveButton(
								"取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setNegativeButton(
								"呼叫管理员",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// ACTION_CALL dials the number straight away instead of
										// opening the dialer.
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ passData.mobile));
										baseActivity
												.startActivity(intent);
									}

								});
				AlertDialog dlg = builder.create();
				dlg.show();
			}
			
			// A failed request is silently ignored, so no dialog appears.
			@Override
			public void onMyFailure(Throwable error) {
			}
		});
	}
	
	

	
	@Override
	public void handle(Message msg) {
		// msg.what is used as an index into Login.values(), so it must be a valid ordinal. A value
		// out of range throws ArrayIndexOutOfBoundsException.
		Login loginMessage = Login.values()[msg.what];
		UtilsLog.e("接收handle");
		switch (loginMessage) {
		case LOGIN:
			userLogin.Login(msg);
			break;
		case REGISTER:
			userLogin.register(msg);
			break;
		case FINISH:
			userLogin.loginSuccess();
			break;
		case ERROR:
			showMessage((String) msg.obj);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断字符串是否匹配正则(忽略大小写)
	 * */
	public boolean RegexName(String input,String regex)
	{
		// The pattern is compiled on every call and must match the whole input. Case is ignored,
		// including for non-ASCII letters.
		Pattern p = Pattern.compile(regex,(Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
		Matcher m = p.matcher(input);
		return  m.matches();
	}

	
	@Override
	public void Login(Parameters parameters) throws LoginException {
		login(activity, parameters);
	}
	
	/**
	 * 用户登录
	 */
	public static void login(Activity activity, Parameters parameters) throws LoginException {
		// The user object is filled in place by the HTTP service. Each transport or parse failure
		// is turned into a LoginException whose message is looked up from the exception's status.
		User user = new User();
		try {
			HttpService.instance().loadNetWorkData(parameters, user);
		} catch (HttpException e1) {
			e1.printStackTrace();
			String msg = MessageService.instance().getMessageFromExceptionStatus(e1.getStatus());
			throw new LoginException(msg);
		} catch (DataParseException e1) {
			e1.printStackTrace();
			String msg = MessageService.instance().getMessageFromExceptionStatus(e1.getStatus());
			throw new LoginException(msg);
		} catch (HttpIOException e1) {
			e1.printStackTrace();
			String msg = MessageService.instance().getMessageFromExceptionStatus(e1.getStatus());
			throw new LoginException(msg);
		}
		// Registration status is checked before account status. "1" rejects the login with the
		// expiry time and "2" rejects it as expired. Any other value falls through to the status
		// check.
		if ("1".equals(user.getRegUserStatus())) {
			String msg="软件即将到期，到期时间为："+user.getUserExpriedTime()+"!!";
			throw new LoginException(msg);
		}
		if ("2".equals(user.getRegUserStatus())) {
			String msg="软件已经到期,请联系提供商!!";
			throw new LoginException(msg);
		}
		// Only a status of exactly "0" lets the login go on. Other codes become a server-provided
		// message.
		if (!"0".equals(user.getStatus())) {
			String msg = MessageService.instance().getMessageByServerStatus(user.getStatus());
			throw new LoginException(msg);
		}
		/* 获取域名 */
		String domainUrl = UIUtils.getUrl(activity,R.string.DOMAIN);
		System.out.println(user.getPoint() + "请求参数" + domainUrl);
		Parameters domainParameters = new Parameters(domainUrl,null);
		// The token and photo address are saved before the domain request, so they stay saved even
		// if that request fails.
		SharedPrefsUtils.putValue(AppInit.getContext(),"token", user.getToken());
		SharedPrefsUtils.putValue(AppInit.getContext(),"photo_adress", user.getFace());
		try {
			// Domain settings are loaded into the shared AppCache.DOMAIN object, which is readable
			// from anywhere in the app.
			HttpService.instance().loadNetWorkData(domainParameters, AppCache.DOMAIN);
			System.out.println("其他" + AppCache.DOMAIN.getOther()+ AppCache.DOMAIN.getM3u8());
		} catch (HttpException e) {
			e.printStackTrace();
			String msg = MessageService.instance().getMessageFromExceptionStatus(e.getStatus());
			throw new LoginException(msg);
		} catch (DataParseException e) {
			e.printStackTrace();
			String msg = MessageService.instance().getMessageFromExceptionStatus(e.getStatus());
			throw new LoginException(msg);
		} catch (HttpIOException e) {
			String msg = MessageService.instance().getMessageFromExceptionStatus(e.getStatus());
			throw new LoginException(msg);
		}
		// The login state is only marked once both requests and all status checks have passed.
		UserCache.userEntity = user;
		UserCache.userIsLogin = true;
		String username = parameters.getParas().get("userName");
		String password = parameters.getParas().get("password");
		// The server response has no credentials, so the user name and the hashed password are
		// copied from the request before the user is saved locally.
		user.setUserName(username);
		user.setPassword(password);
		ZenvaDorStartUpService.saveUserToLocal(activity, user);
		// 判断是否第一次自动登录(默认登录)
		String isAutoLoginKey = getAutoLoginKey(username);
		// The first successful login for a user turns auto-login on by default. A value that is
		// already saved, such as a later "false", is left as it is.
		String isAutoLogin = SharedPrefsUtils.getValue(activity,isAutoLoginKey, "");
		if("".equals(isAutoLogin)){
			SharedPrefsUtils.putValue(activity,isAutoLoginKey, "true");
		}
		/* 将登录用户存入缓存 */
		String users = SharedPrefsUtils.getValue(activity,"users", "");
		// This keeps a semicolon-joined list of user names. Starting from "", logging in as alice
		// stores ";alice", and then bob stores ";alice;bob". A repeat login adds nothing.
		String[] userArray = users.split(";");
		boolean flag = false;
		for (String u : userArray) {
			if (username.equals(u)) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			SharedPrefsUtils.putValue(activity,"users", users + ";"+ username);
		}
		
		boolean userIsLogin = UserCache.userIsLogin;
	}

	/**
	 * Returns "" when no auto-login flag has been saved for the last user name.
	 */
	public static String getIsAutoLogin(Activity activity) {
		String key = getAutoLoginKey(activity);
		String isAutoLogin = SharedPrefsUtils.getValue(activity,key, "");
		return isAutoLogin;
	}

	/**
	 * The key is built from the last user name saved under "PreLoginUserName", in the same form as
	 * the String overload.
	 */
	public static String getAutoLoginKey(Activity activity) {
		String userName = SharedPrefsUtils.getValue(activity,"PreLoginUserName", "");
		return userName+"-"+"isAutoLogin";
	}
	/**
	 * For example, "alice" gives "alice-isAutoLogin".
	 */
	public static String getAutoLoginKey(String userName) {
		return userName+"-"+"isAutoLogin";
	}
	
	@Override
	public void showMessage(String message) {
		// 显示错误信息
		login_error.setText(message);
		// The shake animation draws attention to the new error text each time a message is set.
		login_error.startAnimation(shake);
	}

	@Override
	public int getOptionsActionsID() {
		return R.menu.login_options_actions;
	}

	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.register:

			Intent in = new Intent();
			in.setClass(activity, UserRegisterActivity.class);
			// Request code 30 is never checked. onActivityResult takes the user name from any
			// result that carries data.
			activity.startActivityForResult(in, 30);
			break;

		case R.id.illustration:

			UIUtils.nextPage(activity, HelpActivity.class);
			break;

		default:

			result = activity.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The null check covers a result arriving before initUI has bound the field. A missing
		// "username" extra sets null text.
		if (data != null) {
			String username = data.getStringExtra("username");
			if (nameEdit != null) {
				nameEdit.setText(username);
			}
		}

	}

	/**
	 * 根据布局高度变化判断软键盘弹起或收起
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		Message msg = Message.obtain();
		// A zero bottom means no real previous or current layout, so those changes are ignored.
		// For example, with keyHeight 640, a bottom that drops from 1800 to 1000 (a change of 800)
		// means the keyboard is shown.
		if(oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)){  
			msg.what = KEYBOARD_SHOW;
        }else if(oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)){  
        	msg.what = KEYBOARD_HIDDEN;
        }
		// A message is sent on every layout change, but one that matches neither case keeps what =
		// 0 and is ignored by mHandler.
		mHandler.sendMessage(msg);
	}
	

}
