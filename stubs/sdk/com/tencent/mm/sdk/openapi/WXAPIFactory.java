// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): plays WeChat. sendReq answers at once by starting the app's
// <package>.wxapi.WXEntryActivity with the answer in extras, as WeChat does: sign-in gets ERR_OK and a fresh code that
// names the phone's one WeChat account (ACCOUNT + "." + a random part), a share gets ERR_OK. A pay request is left
// unpaid: nothing comes back. handleIntent turns those extras back into the answer and hands it to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "stub_wx_type";
    private static final String EXTRA_ERR_CODE = "stub_wx_err_code";
    private static final String EXTRA_CODE = "stub_wx_auth_code";
    private static final String EXTRA_STATE = "stub_wx_auth_state";
    /** the WeChat account signed in on this phone */
    private static final String ACCOUNT = "wxid_phone";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true here, whereas the SDK reports whether WeChat is really installed on the
            // phone.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof PayReq) return true; // the user does not pay
            String pkg = context.getPackageName();
            Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(EXTRA_TYPE, 1)
                        .putExtra(EXTRA_CODE, ACCOUNT + "." + UUID.randomUUID().toString().replace("-", ""))
                        .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof SendMessageToWX.Req) {
                answer.putExtra(EXTRA_TYPE, 2);
            } else {
                return false;
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only the extras written by this stub's sendReq are understood, so onReq is never
            // called; the SDK also passes requests that come from WeChat to onReq.
            int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == 1) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else if (type == 2) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }
    }
}
