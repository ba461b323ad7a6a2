/*
 * Mutable holder for access and refresh tokens, open and union ids, a code, and expiry timing that
 * starts at 0.
 */
package com.caltenia.fun.bean.wx;

public class WxData {
    public String mAccessToken;
    public String mRefreshToken;
    public String mOpenId;
    public String mUnionid;
    public String mCode;
    public int mAccessTokenExpireIn = 0;
    public long mLastAccessTime = 0;
}
