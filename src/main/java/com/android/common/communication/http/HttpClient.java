/*
 * Sends a Request through Apache HttpClient and packs the reply's status code and raw body bytes
 * into a Response. Callers get the shared instance from newInstance. They then call post, which
 * delegates to doPost, or they call doGet directly. The instance holds no per-request state, so
 * each call builds its own HttpGet or HttpPost. A POST body is the request's paramaters string
 * encoded as UTF-8 and is sent through HttpUtils with a fresh context. A GET uses a new
 * DefaultHttpClient per call and keeps the body only for a 200 reply.
 */
package com.android.common.communication.http;

import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * http请求客户端
 */
public class HttpClient {
    /**
     * Created by newInstance on its first call and returned unchanged by every later call.
     */
    private static HttpClient hc=null;
    public final String tag = getClass().getName();

    private HttpClient() {
    }

    public static HttpClient newInstance() {
        if (hc == null) {
            hc = new HttpClient();
        }
        return hc;
    }

    /**
     * 提交到服务器。
     *
     * @param requestEntity
     * @throws IOException
     * @throws SocketTimeoutException
     * @throws ConnectTimeoutException
     */
    public Response post(Request requestEntity) throws ConnectTimeoutException,
            SocketTimeoutException, IOException {

        // Exceptions from doPost pass through unchanged, so HttpDao can still tell timeouts,
        // refusals and other I/O failures apart.
        Response responseEntity = doPost(requestEntity);
        return responseEntity;
    }


    /**
     * 支持get请求
     *
     * @param requestEntity
     * @return
     * @throws ClientProtocolException
     * @throws SocketTimeoutException
     * @throws IOException
     */
    public Response doGet(Request requestEntity)
            throws ClientProtocolException, SocketTimeoutException, IOException {
        Response responseEntity = new Response();
        HttpGet httpGet = new HttpGet(requestEntity.url);
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpResponse httpResponse = null;
        httpResponse = (HttpResponse) httpclient.execute(httpGet);
        // The status code is always recorded, but the body is read only for 200; any other status
        // returns a Response with no content set.
        responseEntity.httpStatusCode = httpResponse.getStatusLine().getStatusCode();
        // Read response to string
        if (responseEntity.httpStatusCode == 200) {// 200
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                byte[] content = EntityUtils.toByteArray(httpEntity);
                responseEntity.setContent(content);
            }
        }
        return responseEntity;
    }

    private Response doPost(Request requestEntity) throws ConnectTimeoutException,
            SocketTimeoutException, IOException {
        Response responseEntity = new Response();
        // A null request returns an empty Response and nothing is sent.
        if (requestEntity == null) {
            return responseEntity;
        }
        HttpPost hp = null;
        // The regex blanks each token value up to the next ampersand before logging, so
        // "x?token=abc&b=1" is logged as "x?token=&b=1".
        Log.i(tag, requestEntity.url.replaceAll("token=[^&]*", "token="));// debug string
        try {
            hp = new HttpPost(requestEntity.url);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        HttpContext httpContext = new BasicHttpContext();

        // 设置请求体
        HttpEntity httpEntity = null;
        try {
            // A null or empty paramaters string leaves the POST without a body.
            if (requestEntity.paramaters != null
                    && !"".equals(requestEntity.paramaters)) {
                httpEntity = new StringEntity(requestEntity.paramaters, "utf-8");
            }
        } catch (UnsupportedCharsetException e1) {
            e1.printStackTrace();
        }
        if (httpEntity != null) {
            hp.setEntity(httpEntity);
        }
        HttpResponse httpResponse = HttpUtils.doHttpPost(hp, httpContext);

        // Unlike doGet, the body is kept for any status code, so an error reply's body reaches
        // callers as content. A null response leaves the Response as it was constructed.
        if (httpResponse != null) {
            responseEntity.httpStatusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity httpEntityResponse = httpResponse.getEntity();
            if (httpEntityResponse != null) {
                byte[] content = EntityUtils.toByteArray(httpEntityResponse);
                responseEntity.setContent(content);
            }
        }
        return responseEntity;
    }


}
