/*
 * Builds request URL strings from a string-resource action, a token read from shared preferences,
 * and an optional parameter map serialized as one JSON query value. Each create overload joins the
 * base, action, token and JSON parts, then logs the result with the token value replaced by
 * asterisks. It then passes the string through toURIStr, which rebuilds it so that characters such
 * as JSON braces and quotes are percent-encoded. Resources and preferences come from the context
 * returned by AppInit.getContext().
 */
package com.norvenix.literary.widget;

import android.text.TextUtils;
import android.util.Log;

import com.android.base.utils.SharedPrefsUtils;
import com.pelteria.R;
import com.norvenix.literary.activity.AppInit;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class URLUtils {
	/**
	 * 根据资源文件Id构建url请求地址
	 */
	public  static String create(int resourceID, Map<String, String> para) {
		// The action is appended directly after the base string, so any separator between them
		// must come from the resource text.
		String ACTION_NAME = AppInit.getContext().getResources().getString(resourceID);
		String token = SharedPrefsUtils.getValue(AppInit.getContext(), "token", "");
		String queryStr = null;
		try {
			queryStr = toJson(para);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: para {page=1} gives base + action + "&token=" + token +
		// "&json={\"page\":\"1\"}" before encoding.
		String requesUrl = AppInit.getContext().getResources().getString(R.string.base) + ACTION_NAME + "&token="
				+ token + queryStr;
		Log.i("请求地址", requesUrl.replace("token=" + token, "token=***"));
		return toURIStr(requesUrl);
	}
	
	public  static String create(int resourceID) {
		String ACTION_NAME = AppInit.getContext().getResources().getString(resourceID);
		String token = SharedPrefsUtils.getValue(AppInit.getContext(), "token", "");
		String requesUrl = AppInit.getContext().getResources().getString(R.string.base) + ACTION_NAME + "token="
				+ token;
		Log.i("请求地址", requesUrl.replace("token=" + token, "token=***"));
		return toURIStr(requesUrl);
	}

	/**
	 * A non-empty baseURL replaces the resource base, and isToken decides whether the token pair
	 * is appended. isToken is unboxed here, so it must not be null.
	 */
	public static String create(int resourceID, Map<String, String> para, String baseURL,Boolean isToken) {
		String ACTION_NAME = AppInit.getContext().getResources().getString(resourceID);
		String token = SharedPrefsUtils.getValue(AppInit.getContext(), "token", "");
		String queryStr = null;
		try {
			queryStr = toJson(para);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String requesUrl = "";
		if (!TextUtils.isEmpty(baseURL) && baseURL != null) {
			if(isToken)
				requesUrl = baseURL+ACTION_NAME
						+ "&token=" + token + queryStr;
			else
				requesUrl = baseURL+ACTION_NAME + queryStr;
		} else {
			if(isToken)
				requesUrl = AppInit.getContext().getResources().getString(R.string.base)+ACTION_NAME
						+ "&token=" + token + queryStr;
			else
				requesUrl = AppInit.getContext().getResources().getString(R.string.base)+ACTION_NAME + queryStr;
			
		}
		Log.i("请求地址", requesUrl.replace("token=" + token, "token=***"));
		return toURIStr(requesUrl);
	}

	/**
	 * 把参数信息转为Json
	 */
	private static String toJson(Map<String, String> para) throws Exception {

		// A null map and an empty map both give an empty string, so no json parameter is added.
		if (para == null)
			return "";
		JSONObject json = null;
		if (para != null && !para.isEmpty()) {
			json = new JSONObject();
			Iterator<Entry<String, String>> iterator = para.entrySet().iterator();
			Entry<String, String> entry;
			while (iterator.hasNext()) {
				entry = iterator.next();
				json.put(entry.getKey(), entry.getValue());
			}
		}
		StringBuffer sb = new StringBuffer();

		if (json != null) {
			// The whole map becomes a single json parameter, prefixed with & so it follows the
			// action or token part.
			sb.append("&json=");
			sb.append(json.toString());
		}
		return sb.toString();
	}

	/**
	 * 转换URL为URI
	 */
	private static String toURIStr(String urlStr) {
		// Splitting with URL and rebuilding with the multi-argument URI constructor
		// percent-encodes characters that are not legal in a URI. If parsing fails, the input
		// string is returned unchanged.
		try {
			URL url = new URL(urlStr);
			// url.getPort() returns -1 when the string has no port, and URI treats -1 as no port.
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
					url.getQuery(), url.getRef());
			urlStr = uri.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urlStr;
	}

}
