/*
 * Handles a rejected session token: a notifyTokenFailure overload posts a message to the handler,
 * which shows a dialog built with one service that exits the process and one that continues.
 * Continuing starts reLogin on a new thread with the remembered credentials. That thread reports
 * back through the same handler. On success it runs the Service stored by the two-argument
 * overloads and ends the wait state; on failure it shows an error dialog that leads to
 * UserLoginActivity.
 */
package com.common.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.base.entity.User;
import com.android.base.exception.LoginException;
import com.android.base.utils.AppUtils;
import com.android.base.utils.SharedPrefsUtils;
import com.android.base.utils.UIUtils;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.HttpException;
import com.android.common.service.HttpService;
import com.common.cache.UserCache;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.UserLoginActivity;

import java.util.HashMap;
import java.util.Map;

public class TokenFailureService{
	private Activity context;
	private AlertDialog loadWaittinDialog;
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds this object. msg.what indexes HandlerMessage.values(), so each value sent must equal
	 * the constant's ordinal.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			HandlerMessage message = HandlerMessage.values()[msg.what];
			switch (message) {
			case showMessage:{
				String result = (String)msg.obj;
				showMessage(result);
				break;
			}
			case loginError:{
				Service service = new Service() {
					@Override
					public Object service(Object object) throws Exception {
						Bundle bundle = null;
						UIUtils.nextPage(context, UserLoginActivity.class, bundle);
						return null;
					}
				};
				String msgResult = (String)msg.obj;
				UIUtils.popDialog(context, msgResult, "确定", null, service, null, -1);
				break;
			}
			case stopLoginWait:{
				if(loadWaittinDialog != null)
					loadWaittinDialog.dismiss();
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Set only by notifyTokenFailure(String, Service) and read on the background login thread
	 * after a successful login; the one-argument overloads leave an earlier value in place.
	 */
	private Service service;
	
	
	
	public TokenFailureService(Activity context) {
		this.context = context;
	}
	public void notifyTokenFailure(int messageId, Service service){
		String message = context.getResources().getString(messageId);
		this.notifyTokenFailure(message,service);
	}
	public void notifyTokenFailure(int messageId){
		String message = context.getResources().getString(messageId);
		this.notifyTokenFailure(message);
	}
	
	public void notifyTokenFailure(String message, Service service){
		UIUtils.sendMessage2Handler(handler, HandlerMessage.showMessage.getValue(), message);
		this.service = service;
	}
	public void notifyTokenFailure(String message){
		UIUtils.sendMessage2Handler(handler, HandlerMessage.showMessage.getValue(), message);
	}
	/**
	 * cancelService ends the whole process with System.exit(0). reLoginService posts showLoginWait
	 * and then calls reLogin, which returns at once because the login runs on its own thread.
	 */
	private void showMessage(String message){
		Service cancelService = new Service() {
			@Override
			public Object service(Object object) throws Exception {
				System.exit(0);
				return null;
			}
		};
		Service reLoginService = new Service() {
			@Override
			public Object service(Object object) throws Exception {
				UIUtils.sendMessage2Handler(handler, HandlerMessage.showLoginWait.getValue());
				reLogin();
				return null;
			}
		};
		UIUtils.popDialog(context, message, "取消", "继续使用", cancelService, reLoginService, -1,3);
	}
	private void reLogin(){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Overwrites the shared cached user in place: the user name comes from the
				// PreLoginUserName preference and the password from the preference keyed by that
				// name, both defaulting to an empty string.
				User user = UserCache.userEntity;
				String key = "PreLoginUserName";
				String username = SharedPrefsUtils.getValue(context,key,"");
				String password = SharedPrefsUtils.getValue(context, username, "");
				user.setUserName(username);
				user.setPassword(password);
				try {
					autoLogin(context,user);
					
				} catch (LoginException e) {
					
					UIUtils.sendMessage2Handler(handler, HandlerMessage.stopLoginWait.getValue());
					
					String message = "不能继续使用了，重新登录出现\n问题，点确定进入登录页在次登录。";
					UIUtils.sendMessage2Handler(handler, HandlerMessage.loginError.getValue(),message);
					return;
				}
				// Set only when autoLogin returns normally; an exception from the stored service
				// is printed and does not stop the final stopLoginWait.
				UserCache.userIsLogin = true;
				if(service != null){
					try {
						service.service(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				UIUtils.sendMessage2Handler(handler, HandlerMessage.stopLoginWait.getValue());
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Sends version only when the installed package info can be read; the endpoint comes from the
	 * LOGIN string resource.
	 */
	private void autoLogin(Context activity, User user)throws LoginException {
		Map<String, String> para = new HashMap<String, String>();
		para.put("userName", user.getUserName());
		para.put("password", user.getPassword());
		para.put("sys_type", "14");
		PackageInfo info = AppUtils.loadCurrentInstallPackageInfo(activity);
		if(info != null){
			para.put("version", info.versionName);
		}
		para.put("login_flag", "1");
		String loginUrl = UIUtils.getUrl(activity, R.string.LOGIN);
		Parameters parameters = new Parameters(loginUrl, para);
		login(parameters,user);
	}
	/**
	 * Every failure of the network call becomes a LoginException, with a fixed message for
	 * HttpException and the exception's own message otherwise; the checks below read user only
	 * after the call returns.
	 */
	private void login(Parameters parameters, User user)throws LoginException {
		try {
			HttpService.instance().loadNetWorkData(parameters, user);
		} catch (HttpException e) {
			e.printStackTrace();
			throw new LoginException("数据解析出现问题，请与系统管理员联系!!");
		} catch (Exception e) {
			e.printStackTrace();
			throw new LoginException("出现未知错误："+e.getMessage());
		}
		// The licence check of the login screen; the refused session's token is not kept.
		if ("1".equals(user.getRegUserStatus()) || "2".equals(user.getRegUserStatus())) {
			user.setToken(null);
			throw new LoginException("1".equals(user.getRegUserStatus()) ? "软件即将到期，到期时间为：" + user.getUserExpriedTime()
					+ "!!" : "软件已经到期,请联系提供商!!");
		}
		if (!"0".equals(user.getStatus())) {
			throw new LoginException(user.getMessage());
		}
	}
}
