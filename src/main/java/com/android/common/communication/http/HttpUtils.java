package com.android.common.communication.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Sends requests with the Apache client, with connect and read timeouts.
 */
public class HttpUtils {

    public static final int CONNECT_TIMEOUT = 15000;
    public static final int SO_TIMEOUT = 30000;

    public static HttpResponse doHttpPost(HttpPost httpPost, HttpContext httpContext) throws IOException {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient(params);
        return client.execute(httpPost, httpContext);
    }
}
