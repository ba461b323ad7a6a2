/*
 * Handles Huawei push receiver callbacks: it reports new tokens, logs pass-through messages, and
 * handles taps on notifications. When a notification is opened or one of its buttons is clicked,
 * the code cancels that notification. It then parses the "pushMsg" extra as a JSON list whose
 * first two elements hold the header and body strings, and passes them to msgProc. msgProc decodes
 * the header into PushMsgHeader and, based on its type, posts an EventBus event that carries the
 * match id. Any other header type does nothing.
 */
package com.caltenia.fun.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.huawei.hms.support.api.push.PushReceiver;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.util.GsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class HwPushMessageReceiver extends PushReceiver {
	
    private static final String TAG = HwPushMessageReceiver.class.getSimpleName();

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // belongId is read only so it can appear in the log line.
        String belongId = extras.getString("belongId");
        String content = "get token and belongId successful, token = " + token + ",belongId = " + belongId;
        Log.d(TAG, content);
        // reportHwToken ignores blank tokens; otherwise it stores the token and sends it to the
        // server as the push id.
        PushManager.reportHwToken(token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = "Receive a Push pass-by message： " + new String(msg, "UTF-8");
            Log.d(TAG, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message content is only logged.
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        // Only these two event kinds are processed; every event still reaches super.onEvent below.
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            // getInt returns the default 0 when the extra is missing, so there is no notification
            // to cancel.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String title = extras.getString("pushMsg");
            Log.d(TAG, "receive extented notification message: " + title);
            // Expected shape: [{"pheader":"<header json>"},{"pbody":"<body json>"}], with element
            // 0 read for the header and element 1 for the body.
            List<Object> extendList = (List<Object>) GsonUtil.fromExtendJson(title, new TypeToken<List<Object>>(){}.getType());
            // header and body entries are both required
            if (2 > extendList.size()) return;
            HashMap<String, String> headPair = (HashMap<String, String>)extendList.get(0);
            HashMap<String, String> bodyPair = (HashMap<String, String>)extendList.get(1);
            String pHead = headPair.get(PushManager.PHEADER);
            String pBody = bodyPair.get(PushManager.PBODY);
            msgProc(context, pHead, pBody);
        }
        super.onEvent(context, event, extras);
    }
    
    /**
     * pHead and pBody are JSON strings in their own right; a header that decodes to null makes
     * this method do nothing.
     */
    public void msgProc(Context context, String pHead, String pBody) {
        Log.d(TAG, "msgProc entered header" + pHead  + " body" + pBody);
        PushMsgHeader header = GsonUtil.fromJson(pHead, PushMsgHeader.class);
        if (header != null) {
            if (PushManager.NOTICE_MATCH_START == header.type) {
                Map<String, Object> evtBody = (Map<String, Object>) GsonUtil.fromExtendJson(pBody, new TypeToken<Map<String, Object>>(){}.getType());
                Long matchId = (Long)evtBody.get("match_id");
                // The match id is stored on a static field of MatchDetailActivity and also posted
                // to subscribers on the "DETAIL_TAG_MATCH_ID" tag.
                MatchDetailActivity.hwPushMatchId = matchId;
                PushData pd = new PushData();
                pd.matchId = matchId;
                EventBus.getDefault().post(pd, "DETAIL_TAG_MATCH_ID");
            } else if (PushManager.NOTICE_ANY_TIME_MATCH_RESULT == header.type) {
            	Map<String, Object> evtBody = (Map<String, Object>) GsonUtil.fromExtendJson(pBody, new TypeToken<Map<String, Object>>(){}.getType());
            	Long matchId = (Long)evtBody.get("match_id");
            	String title = (String)evtBody.get("title");
            	ResponseBean.PushData pd = new ResponseBean.PushData();
            	pd.matchId = matchId;
            	pd.title = title;
            	EventBus.getDefault().post(pd, "ANY_TIME_MATCH_PUSH_DIALOG");
            }
        }
    }
    
    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            // The connection state is only logged.
            String content = "The current push status： " + (pushState ? "Connected" : "Disconnected");
            Log.d(TAG, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Event payload posted for the match-start notification type.
     */
    public static class PushData {
        public Long matchId;
    }
}
