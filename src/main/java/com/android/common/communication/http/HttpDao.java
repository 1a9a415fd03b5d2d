/*
 * Turns a Parameters object into a Request URL through the injected Service, posts it through the
 * shared HttpClient and returns the reply body as a string. excute is the main entry point. It
 * builds the URL first, then posts, and converts each failure into an HttpException or
 * HttpIOException tagged with a Status code, so callers deal only with those two types.
 * doGetRequest returns the same kind of string for a ready-made Request sent by GET.
 */
package com.android.common.communication.http;

import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.exception.Status;
import com.common.service.Service;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 服务器交互dao
 *
 */
public class HttpDao {

    private final String tag = getClass().getName();
    private Service service;

    public HttpDao(Service service) {
        this.service = service;
    }

    /**
     * 生成url
     *
     * @param paras
     * @return
     * @throws Exception
     */
    private Request getRequestUrl(Parameters paras)
            throws Exception {

        // Without a service the Request gets an empty URL rather than failing here.
        String url = "";
        if (service != null) {
            url = (String) service.service(paras);
        }
        return new Request(url);
    }

    /**
     * 与服务器通信进行数据传输
     *
     * @param paras
     * @return
     * @throws HttpIOException
     * @throws HttpException
     */
    public String excute(Parameters paras)
            throws HttpException, HttpIOException {
        if (paras == null) {
            return "";
        }
        Request request = null;
        try {
            request = getRequestUrl(paras);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the URL becomes HTTP_URL_MAKE_ERROR, including a
            // ClassCastException if the service returns something other than a String.
            throw new HttpException("Make url is error !!", Status.HTTP_URL_MAKE_ERROR);
        }

        String result = "";
        try {
            // Both timeout exceptions extend IOException, so their catches must come before the
            // IOException catch; both map to CONNECT_TIMEOUT.
            result = doPostRequest(request);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            throw new HttpIOException(e.getMessage(), Status.CONNECT_TIMEOUT);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new HttpIOException(e.getMessage(), Status.CONNECT_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
            String errMsg = e.getMessage();
            // A message containing "reject" or "refused" marks a refused connection, so
            // "Connection refused" yields CONNECT_REJECT_ERROR. A null message or any other text
            // counts as NET_READ_WRITE_ERROR.
            if (errMsg == null || (!errMsg.contains("reject")
                    && !errMsg.contains("refused"))) {
                throw new HttpIOException(errMsg, Status.NET_READ_WRITE_ERROR);
            } else {
                throw new HttpIOException(errMsg, Status.CONNECT_REJECT_ERROR);
            }
        } catch (Exception e) {
            String errMsg = e.getMessage();
            throw new HttpIOException(errMsg, Status.NET_READ_WRITE_ERROR);
        }
        return result;
    }

    /**
     * 通过post进行通信
     *
     * @param request
     * @return
     * @throws SocketTimeoutException
     * @throws IOException
     * @throws ConnectTimeoutException
     */
    public String doPostRequest(Request request)
            throws ConnectTimeoutException, SocketTimeoutException, IOException {
        // post keeps the body whatever the status, so an error reply's body is returned here just
        // like a successful one.
        Response response = HttpClient.newInstance().post(request);
        // 返回信息
        String  res = response.getStringContent();

        return res;
    }

    /**
     * 通过get方式通信
     *
     * @param request
     * @return
     * @throws SocketTimeoutException
     * @throws IOException
     * @throws ConnectTimeoutException
     */
    public String doGetRequest(Request request)
            throws ConnectTimeoutException, SocketTimeoutException, IOException {
        Response response = HttpClient.newInstance().doGet(request);
        return response.getStringContent();
    }
}
