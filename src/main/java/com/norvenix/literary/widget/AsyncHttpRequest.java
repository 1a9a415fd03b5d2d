/*
 * Wraps one shared AsyncHttpClient behind static get and post helpers, so callers never create or
 * configure a client themselves. Every call goes through the same static client, so the timeout
 * set in the static block applies to all requests. Most overloads forward their arguments
 * unchanged. The upload overloads first pack InputStreams into a multipart RequestParams under
 * fixed or numbered field names, then post it to the URL.
 */
package com.norvenix.literary.widget;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class AsyncHttpRequest {
    /**
     * One client for the whole process; any setting changed on it affects every request sent
     * through this class.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Timeout in milliseconds, so 10000 is ten seconds, applied once when the class loads and
        // before any request can be sent.
        client.setTimeout(10000);
    }

    public static void get(String url, NetCallBack responseHandler) {
        client.get(url, responseHandler);
    }
    public static void get(Context context, String url, NetCallBack responseHandler) {
        client.get(context, url, responseHandler);
    }
    public static void get(Context context, String url, Header[] headers, RequestParams params, NetCallBack responseHandler) {
        client.get(context, url, headers, params, responseHandler);
    }
    /**
     * Null headers means only the client's default headers are sent, with params added to the URL
     * as the query.
     */
    public static void get(Context context, String url,  RequestParams params, NetCallBack responseHandler) {
        client.get(context, url,null, params, responseHandler);
    }
    
    public static void get(String url, JsonHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }
    public static void get(String url, BinaryHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void get(String url, RequestParams params, NetCallBack responseHandler) {
        client.get(url, params, responseHandler);
    }
    public static void post(String url,  RequestParams params, NetCallBack responseHandler) {
        client.post(url,params, responseHandler);
    }
    
    /**
     * The String argument is the content type sent with the entity body.
     */
    public static void post(Context context, String url, HttpEntity httpEntity, String str, NetCallBack responseHandler) {
    	client.post(context, url, httpEntity, str, responseHandler);
    }
    public static void post(Context context, String url, Header[] headers, HttpEntity httpEntity, String str, NetCallBack responseHandler) {
    	client.post(context, url, headers, httpEntity, str, responseHandler);
    }
	public static void post(Context context, String url, Header[] headers, RequestParams params, String str, AsyncHttpResponseHandler responseHandler) {
    	client.post(context, url, headers, params, str, responseHandler);
    }
    /**
     * Sends one stream as a multipart file part named "Face" with file name image.png; the context
     * is not passed to the client.
     */
    public static void post(Context context, String url, InputStream bytes, NetCallBack responseHandler) {
    	RequestParams postParams = new RequestParams();
    	postParams.put("Face", bytes, "image.png");
    	client.post(url, postParams, responseHandler);
    }
    /**
     * Stream i becomes part "uploaded"+i with name filename[i], so two streams give uploaded0 and
     * uploaded1. filename needs at least as many entries as bytes, or the index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void post(Context context, String url, InputStream[] bytes, String[] filename, NetCallBack responseHandler) {
    	RequestParams postParams = new RequestParams();
    	int i = 0;
    	for (InputStream bytesTemp : bytes) {
    		postParams.put("uploaded"+i, bytesTemp, filename[i]);
    		i++;
		}
    	client.post(url, postParams, responseHandler);
    }
    /**
     * Same numbering as the array overload, following the list's iteration order.
     */
    public static void post(Context context, String url,  List<InputStream> list, String[] filename, NetCallBack responseHandler) {
    	RequestParams postParams = new RequestParams();
    	int i = 0;
    	for (InputStream bytesTemp : list) {
    		postParams.put("uploaded"+i, bytesTemp, filename[i]);
    		i++;
		}
    	client.post(url, postParams, responseHandler);
    }
    public static void post(Context context, String url,  RequestParams params, NetCallBack responseHandler) {
    	client.post(url, params, responseHandler);
    }
}
