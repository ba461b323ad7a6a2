/*
 * Generic envelope for server replies, holding a result code, a message and typed data, and posted
 * as the event object by the request classes.
 */
package com.caltenia.fun.network;

public class BaseResponse<T> {

    public Integer result_code;
    public String result_msg;
    public T data;

    public BaseResponse() {
    }

    public boolean isSuccess() {
        // A null result_code counts as failure instead of failing on unboxing.
        return result_code != null && result_code == ResponseCode.RESULT_OK;
    }

    public T getData() {
        return data;
    }

    public BaseResponse(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CommonResponse{" +
                "result_code=" + result_code +
                ", result_msg='" + result_msg + '\'' +
                ", data=" + data +
                '}';
    }
}
