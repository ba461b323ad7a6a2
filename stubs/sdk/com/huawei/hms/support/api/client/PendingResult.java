// Stand-in for Huawei HMS (com.huawei.hms): an asynchronous result.
package com.huawei.hms.support.api.client;

public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}
