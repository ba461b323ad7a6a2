/*
 * Defines the int codes set in result_code: 0 for success, 404 and 205 set by the request helpers
 * themselves on failure or when offline, and server error codes from 10000 up.
 */
package com.caltenia.fun.network;

/*
* 返回数据
* */

public class ResponseCode {

    /**
     * 成功
     */
    public final static int RESULT_OK = 0;

    /**
     * 请求失败
     */
    public final static int REQUEST_FAILED = 404;

    /**
     * 网络不可用
     */
    public final static int NETWORK_NOT_AVAILABLE = 205;

    /**
     * 错误码
     */
    public static final int ERR_DEFAULT = 10000;
    public static final int ERR_TOKEN_INVALID = 10001;
    public static final int ERR_DOUBLE_LOGIN = 10002;
    public static final int ERR_ACCOUNT_EXCEPTION = 10003;
}
