// Stand-in for Huawei HMS (com.huawei.hms): result of a push-token request.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
