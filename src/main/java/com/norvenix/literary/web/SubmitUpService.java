/*
 * Sends a like ("up") request for one resource id and reports the outcome. Submit builds a GET URL
 * from the resouceUp string resource with the id as its only parameter. On success it notifies the
 * callback, records the like locally under Constant.UP plus the id, and shows a toast; on failure
 * it notifies the callback and shows a toast. Each instance serves the single id given at
 * construction.
 */
package com.norvenix.literary.web;

import android.content.Context;
import android.widget.Toast;

import com.norvenix.literary.activity.R;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.HashMap;
import java.util.Map;

public class SubmitUpService {

	private Context context;
	private String id;

	private SharedPreferencesUtils shraPres;
	private UpStatuInterface upStatu;// 提交结果回调

	public SubmitUpService(Context context, String id, UpStatuInterface upStu) {
		this.context = context;
		this.id = id;
		this.upStatu = upStu;
		shraPres = new SharedPreferencesUtils(context);
		
	}

	public void Submit() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		String requestUrl = URLUtils.create(R.string.resouceUp,
				params);
		AsyncHttpRequest.get(context, requestUrl, new NetCallBack() {

			@Override
			public void onMySuccess(String result) {
				upStatu.submitSuccess();
				// Example: id "42" stores true under key "up42"; the response body isn't
				// inspected, so any success callback counts as liked.
				shraPres.putValue(Constant.UP + id,
										true);
				Toast.makeText(context, "已赞", Toast.LENGTH_SHORT).show();
				
			}
			


			@Override
			public void onMyFailure(Throwable error) {
				upStatu.submitFail();
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT)
						.show();
			}

			// Nothing happens when the request starts.
			@Override
			public void onMyStart() {

			}
		});
	}
}
