/*
 * Receives WeChat SDK results and turns them into app requests. onCreate and onNewIntent pass the
 * incoming intent to IWXAPI.handleIntent, which calls back onResp. A successful auth code starts
 * either a bind or a login request, depending on the static flags; a successful share starts a
 * share request; an error shows a toast and finishes. Replies to those requests arrive through the
 * EventBus subscribers, matched by the same tag strings, and each subscriber finishes the
 * activity. The subscribers are registered only between onStart and onStop.
 */
package com.caltenia.fun.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.caltenia.fun.MainActivity;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.Account;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.SmsRequest;
import com.caltenia.fun.network.UserRequest;
import com.caltenia.fun.util.CommonUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    public static final String TAG = "WXEntryActivity";
    public static final String ARG_BIND_WX = "ARG_BIND_WX";
    private static final String ARG_WEI_XIN_LOGIN = "ARG_WEI_XIN_LOGIN";
    private static final String ARG_POINT_SHARE = "ARG_POINT_SHARE";
    /**
     * bindWx compares result_code with this value. On a match it stores the server message in
     * ResponseBean.isRebindingWeiXin instead of showing a toast.
     */
    private static final int ARG_REBINDING_WEI_XIN = 10038;

    private IWXAPI api;
    /**
     * Static flag read in onResp to choose between binding and login for an auth code. Nothing in
     * this class sets it.
     */
    public static boolean isBindWx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        // handleIntent parses the launching intent and dispatches it to onReq or onResp, with this
        // activity as the handler.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, and handleIntent dispatches
        // it just as onCreate does.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "errCode = " + resp.errCode + " type = " + resp.getType() + " isBindWx = " + isBindWx + " isRebindingWeiXin = " + ResponseBean.isRebindingWeiXin);
        int result;

        // ERR_OK returns without finishing, so the activity stays open until an EventBus reply
        // finishes it. Every other code shows a toast and finishes.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    // Any response type other than 1 or 2 returns without a request and without
                    // finishing.
                    case 1: // 授权登录
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        final String code = authResp.code;
                        if (isBindWx) {
                            // A null value sends flag 0. A non-null value is left by an earlier
                            // reply carrying code 10038 in bindWx, so the next attempt sends 1.
                            if (ResponseBean.isRebindingWeiXin == null) {
                                UserRequest.bindWeixin(code, 0, ARG_BIND_WX);
                            } else {
                                UserRequest.bindWeixin(code, 1, ARG_BIND_WX);
                            }
                        } else {
                            SmsRequest.wxLogin(code, ARG_WEI_XIN_LOGIN);
                        }
                        break;
                    case 2: // 分享到微信
                        UserRequest.share(ARG_POINT_SHARE);
                        break;
                }
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        // result holds a string resource id, which this makeText overload resolves to text.
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        finish();
    }

    @Subscriber(tag = ARG_WEI_XIN_LOGIN)
    private void wxLogin(BaseResponse<ResponseBean.LoginData> value) {
        // On login success the user is saved before the token, MainActivity starts and this
        // activity finishes; failure shows the server message and finishes.
        if (value.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.login_success, Toast.LENGTH_LONG);

            Account account = MyApplication.getInstance().getAccount();
            account.saveUser(value);
            account.setToken(value.data.token, value.data.token_expire_time);
            // The login arrived through WeChat, so the cached current user is marked as bound.
            account.getCurrentUser().setIs_weixin_binded(true);

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            CommonUtil.showToast(value.result_msg, Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * 绑定微信
     */
    @Subscriber(tag = ARG_BIND_WX)
    private void bindWx(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // Success clears the rebinding message so a later bind sends 0. Code 10038 keeps the
        // message for the next attempt. Every branch finishes the activity.
        if (result.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.bind_success, Toast.LENGTH_SHORT);
            ResponseBean.isRebindingWeiXin = null;
            MyApplication.getInstance().getAccount().getCurrentUser().setIs_weixin_binded(true);
        } else if (ARG_REBINDING_WEI_XIN == result.result_code) {
            ResponseBean.isRebindingWeiXin = result.result_msg;
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
        finish();
    }

    /**
     * 微信分享
     */
    @Subscriber(tag = ARG_POINT_SHARE)
    private void pointShare(BaseResponse result) {
        // The share reply is only logged on success, and the activity finishes either way.
        if (result.result_code == ResponseCode.RESULT_OK) {
            Log.d(TAG, "resultCode = " + result.result_code + " msg = " + result.result_msg);
        }
        finish();
    }
}
