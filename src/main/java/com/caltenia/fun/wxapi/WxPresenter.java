/*
 * Holds one IWXAPI, created and registered under APP_ID as soon as the presenter is built, so
 * installation checks and requests work straight away. login returns nothing; the outcome arrives
 * elsewhere.
 */
package com.caltenia.fun.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录 / 绑定：发出授权请求（scope snsapi_userinfo），授权结果由 WXEntryActivity.onResp 处理。
 */
public class WxPresenter {

    private static final String APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;

    public WxPresenter(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * @param isBind true：用授权码绑定当前账号；false：用授权码登录
     */
    public void login(boolean isBind) {
        // WXEntryActivity 收到授权码时按这个静态标志决定绑定还是登录，所以要在发请求前设好
        WXEntryActivity.isBindWx = isBind;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The request carries only the scope; no other request field is set here.
        api.sendReq(req);
    }
}
