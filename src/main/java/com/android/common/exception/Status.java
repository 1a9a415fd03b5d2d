/*
 * Codes carried by the exceptions: 0 to 3 for URL and network failures, and 100 for replies that
 * fail parsing.
 */
package com.android.common.exception;

/**
 * 服务器通信和数据解析的状态码。
 */
public class Status {
    // 网络解析错误码
    public static final int HTTP_URL_MAKE_ERROR = 0;
    public static final int NET_READ_WRITE_ERROR = 1;
    public static final int CONNECT_TIMEOUT = 2;
    //连接被拒绝
    public static final int CONNECT_REJECT_ERROR = 3;
    //数据解析错误码
    public static final int DATA_PARSE_ERROR = 100;
}
