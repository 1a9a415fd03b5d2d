/*
 * Wraps the async HTTP handler so callers see only replies whose JSON "status" is 0. onStart calls
 * onMyStart first; onSuccess parses the body, passes it to onMySuccess on status 0, shows a
 * re-login toast on 1 and a generic one otherwise; onFailure logs and forwards to onMyFailure.
 */
package com.norvenix.literary.widget;

import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norvenix.literary.activity.AppInit;
import com.norvenix.literary.web.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetCallBack extends AsyncHttpResponseHandler {
	@Override
	public void onStart() {
		onMyStart();
		super.onStart();
	}

	public void onMyStart() {
	}

	@Override
	public void onSuccess(String result) {
		Log.i("info", "请求成功" + result);
		try {
			JSONObject object = new JSONObject(result);
			// A missing "status" key throws JSONException and shows the parse-error toast; on any
			// non-zero status neither onMySuccess nor onMyFailure runs, so callers' state is left
			// unchanged.
			int stat = (Integer) object.get("status");
			if (stat == 0 ) {
				onMySuccess(result);
			}else if(stat == 1){
				ToastUtils.showToast(AppInit.getContext(), "您已经很长时间没有使用,或者该帐号在其他地方登录,请重新登录", Toast.LENGTH_LONG);
			}else {
				ToastUtils.showToast(AppInit.getContext(), "未知错误!!", Toast.LENGTH_SHORT);
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
			ToastUtils.showToast(AppInit.getContext(), "json解析错误!!", Toast.LENGTH_SHORT);
		}
		super.onSuccess(result);
	}

	public abstract void onMySuccess(String result);

	@Override
	public void onFailure(Throwable error) {
		Log.i("info", "请求失败" + error);
		super.onFailure(error);
		onMyFailure(error);
	}

	public abstract void onMyFailure(Throwable error);

}
