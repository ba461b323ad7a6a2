/*
 * Sets up push registration with the vendor SDKs and holds the constants for the payload format
 * that the receivers share. The public register and unregister methods act only in the main
 * process, where they register or unregister Xiaomi MiPush. The private Huawei and Umeng helpers
 * keep their state in static fields (huaweiApiClient, token, mPushAgent, uid), and their
 * unregister counterparts check those fields before doing anything. The Huawei receiver passes
 * each new token to reportHwToken, which stores it and updates the push id on the server.
 * Notification payloads carry header and body JSON under PHEADER and PBODY; umengMsgProc decodes
 * the header type and opens either the match detail screen or the splash screen.
 */
package com.caltenia.fun.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.network.UserRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.GsonUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Map;

public class PushManager {
    private static final String MIPUSH_APPID = "YOUR_MIPUSH_APP_ID";
    private static final String MIPUSH_APPKEY = "YOUR_MIPUSH_APP_KEY";
    private static final String TAG = "PushManager";

    /**
     * Keys under which the header and body JSON strings travel in push payloads;
     * HwPushMessageReceiver reads them as well.
     */
    public static final String PHEADER = "pheader";
    public static final String PBODY = "pbody";
    
    /**
     * These values are compared against PushMsgHeader.type to choose how a message is handled.
     */
    public static final int NOTICE_MATCH_START = 1001;
    public static final int NOTICE_ANY_TIME_MATCH_RESULT = 1002;
    
    /**
     * Set by registerUMengPush; unregisterUMengPush returns early while either field is null.
     */
    private static PushAgent mPushAgent;
    private static Long uid;


    public static void register(Context context) {
        // The main-process check stops other processes of the app from registering a second time.
        if (CommonUtil.isMainProcess(context)) {
        	registerMiPush(context);
        }
    }

    public static void unregister(Context context) {
        if (CommonUtil.isMainProcess(context)) {
            MiPushClient.unregisterPush(context);
        }
    }
    
    private static void registerMiPush(Context context) {
    	// Registers with the app id and key first, then routes the SDK's log output to Logcat
    	// under TAG.
    	MiPushClient.registerPush(context, MIPUSH_APPID, MIPUSH_APPKEY);
    	LoggerInterface newLogger = new LoggerInterface() {     
            @Override    
            public void setTag(String tag) {
                // ignore   
            }     
              
            @Override   
            public void log(String content, Throwable t) { 
                Log.d(TAG, content, t);     
            }     
              
            @Override   
            public void log(String content) {   
                Log.d(TAG, content);    
            }    
        };
        Logger.setLogger(context, newLogger);
    }
    
	/**
	 * huaweiApiClient is built in registerHwPush, and token is set by reportHwToken;
	 * unregisterHwPush needs both.
	 */
	public static HuaweiApiClient huaweiApiClient;
    public static String token;
    
    private static void registerHwPush(Context context) {
    	HuaweiApiClient.ConnectionCallbacks connectionCallbacks = new HuaweiApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected() {
                // 连接成功时调用。
                Log.d(TAG, "onConnected, IsConnected: " + PushManager.huaweiApiClient.isConnected());
                //异步获取token
                PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(PushManager.huaweiApiClient);
                // The callback is empty; the token is handled in HwPushMessageReceiver.onToken,
                // which passes it on to reportHwToken.
                tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                    @Override
                    public void onResult(TokenResult result) {
                    }
                });
            }

            @Override
            public void onConnectionSuspended(int cause) {
                // HuaweiApiClient异常断线时调用。
                Log.d(TAG, "onConnectionSuspended, cause: " + cause + ", IsConnected: " + PushManager.huaweiApiClient.isConnected());
            }
        };

        HuaweiApiClient.OnConnectionFailedListener onConnectionFailedListener = new HuaweiApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                //错误码可以从以下接口获取
                Log.d(TAG, "onConnectionFailed, ErrorCode: " + result.getErrorCode());
            }
        };

        //创建HuaweiApiClient实例
        huaweiApiClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener).build();
        // The connection is made asynchronously: on success, onConnected requests a token, and on
        // failure the error code is logged.
        huaweiApiClient.connect();
    }

    private static void registerUMengPush(Context context) {
    	mPushAgent = PushAgent.getInstance(context);
    	// uid is captured once here, so the alias added on success and the alias later removed in
    	// unregisterUMengPush use the same value.
    	uid = MyApplication.getInstance().getAccount().getUserId();
    	mPushAgent.setNotificaitonOnForeground(true);

    	mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String myToken) {
				Log.d(TAG, "myToken = "+myToken + " uid = " + String.valueOf(uid));
				// The user id string is registered as an alias under the alias type "tiqu".
				mPushAgent.addAlias(String.valueOf(uid), "tiqu", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        Log.d(TAG, "isSuccess = " + isSuccess + " message = " + message);
                    }
                });
			}

			@Override
			public void onFailure(String s, String s1) {
				Log.d(TAG, "s = " + s + " s1 = " + s1);
			}
		});
    	
    	UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Log.d(TAG, "dealWithCustomAction msg = " + msg + " id = " + msg.builder_id);

                // If a key is missing from msg.extra, a null string is passed on, and a null
                // header makes umengMsgProc do nothing.
                Map<String, String> load = msg.extra;
                String pHead = load.get(PHEADER);
                String pBody = load.get(PBODY);
                umengMsgProc(context, pHead, pBody);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        
        // Every no-disturb, mute, count, sound, light and vibration setting is given the value 0.
        mPushAgent.setNoDisturbMode(0, 0, 0, 0);
        mPushAgent.setMuteDurationSeconds(0);
        mPushAgent.setDisplayNotificationNumber(0);
        mPushAgent.setNotificationPlaySound(0);
        mPushAgent.setNotificationPlayLights(0);
        mPushAgent.setNotificationPlayVibrate(0);

    }
    
    /**
     * Example: a header {"type":1002} with body {"match_id":5} opens MatchDetailActivity with
     * ARG_MATCH_ID 5, while any other type opens SplashActivity.
     */
    public static void umengMsgProc(Context context, String pHead, String pBody) {
    	PushMsgHeader header = GsonUtil.fromJson(pHead, PushMsgHeader.class);
        if (header != null) {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
            // Activity, such as the one passed to the click handler.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (PushManager.NOTICE_MATCH_START == header.type || PushManager.NOTICE_ANY_TIME_MATCH_RESULT == header.type) {
                Map<String, Object> evtBody = (Map<String, Object>) GsonUtil.fromExtendJson(pBody, new TypeToken<Map<String, Object>>(){}.getType());
                Long matchId = (Long)evtBody.get("match_id");
                intent.putExtra("ARG_MATCH_ID", matchId);
                // The target is named by package and class strings rather than by a class
                // reference.
                intent.setClassName("com.caltenia.fun", "com.caltenia.fun.activity.MatchDetailActivity");
            } else {
            	intent.setClassName("com.caltenia.fun", "com.caltenia.fun.SplashActivity");
            }
            context.startActivity(intent);
        }
    }
    
    public static void reportHwToken(String pushToken) {
    	// A null, empty or whitespace-only token is ignored, which keeps the previous token and
    	// leaves the server value unchanged.
    	if (null == pushToken || 0 == pushToken.trim().length()) return;
        token = pushToken;
        // The untrimmed token is what gets stored and sent; trim is used only for the emptiness
        // check.
        UserRequest.updatePushId(pushToken); 
    }
    
    private static void unregisterHwPush(Context context) {
        //首先查询一下是否获取过Token
        if(TextUtils.isEmpty(token)|| null == huaweiApiClient) return;
        // On a background thread, the server push id is cleared before the token is deleted; an
        // exception from either step is logged.
        new Thread(){
            public void run(){
                try {
                	UserRequest.updatePushId("");
                    HuaweiPush.HuaweiPushApi.deleteToken(huaweiApiClient,token);
                } catch (Exception e) {
                    Log.e(TAG,"delete token exception, " + e.toString());
                }
            }
        }.start();
        
    }
    
    private static void unregisterUMengPush() {
    	// Nothing happens until registerUMengPush has set both fields.
    	if (null == mPushAgent || null == uid) return;

    	new Thread() {
			public void run() {
			    Log.d(TAG, "uid = " + String.valueOf(uid));
    			// The alias is removed using the same user id and alias type that were used when
    			// it was added.
    			mPushAgent.removeAlias(String.valueOf(uid), "tiqu", new UTrack.ICallBack() {
		            @Override
		            public void onMessage(boolean isSuccess, String message) {
		                Log.d(TAG, "isSuccess = " + isSuccess + " message = " + message);
		            }
		        });
			}
		}.start();
    }

}
