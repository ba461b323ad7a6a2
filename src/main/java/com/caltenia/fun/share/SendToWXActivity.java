/*
 * Builds one share request for the WeChat SDK from the launching Intent's extras and sends it,
 * then closes itself. onCreate reads the share type, URL and name, and rejects a missing URL. It
 * then sends card types (4 and 5) to shareCard, and the other types to a per-type method once a
 * description is present. Each share method wraps mShareUrl in a webpage message, fills title,
 * description and thumbnail from extras or resource defaults, tags it via buildTransaction and
 * picks a chat or timeline scene. onActivityResult sends a separate app-data message built from a
 * returned photo path.
 */
package com.caltenia.fun.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.caltenia.fun.R;
import com.caltenia.fun.util.CommonUtil;

public class SendToWXActivity extends Activity {

    /**
     * Created in onCreate before any share method runs; every send goes through this instance.
     */
    private IWXAPI api;
    private String TAG = SendToWXActivity.class.getName();
    
    /**
     * Extras key whose int value is one of the type constants below; a missing key reads as 0.
     */
    public static final String SHARE_TYPE = "share_type";
    public static final int WX_DIALOG = 1;
    public static final int WX_COMMENTS = 2;
    public static final int WX_DYNAMIC_SHARE = 3;
    public static final int WX_CARD_SHARE_MINE = 4;
    public static final int WX_CARD_SHARE_OTHER = 5;
    public static final int WX_NEWS_SHARE = 6;
    /**
     * Handled by the same method as WX_DYNAMIC_SHARE.
     */
    public static final int WX_HD_SHARE = 7;
    
    /**
     * Set once in onCreate; shareCard reads it again to choose between the two card titles.
     */
    private int mShareType = 0;
    
    public static final String WX_SHARE_URL= "wx_share_url";
    public static final String WX_SHARE_DESCRIPTION = "wx_share_description";
    public static final String WX_SHARE_BITMAP_BYTE = "wx_share_bitmap_byte";
    public static final String WX_SHARE_TITLE = "wx_share_title";
    public static final String WX_SHARE_TARGET_NAME = "wx_share_target_name";
    /**
     * Read by shareDynamicWeb, shareNewsWeb and shareCard: 0 or absent gives a chat (session)
     * send, any other value a timeline send.
     */
    public static final String WX_SHARE_FLAG = "wx_share_flag";
    public static final String WX_SHARE_NAME = "wx_share_name";
    
    /**
     * Required: every share method uses it as the webpage URL, so onCreate finishes without
     * sending when it is null.
     */
    private String mShareUrl;
    private String mShareName;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        setContentView(R.layout.activity_send_to_wx);
        
        // Assumes the Intent carries extras; every read in this class goes through getExtras().
        mShareType = getIntent().getExtras().getInt(SHARE_TYPE);
        Log.d(TAG, "mShareType:"+mShareType);
        mShareUrl = getIntent().getExtras().getString(WX_SHARE_URL);
        mShareName = getIntent().getExtras().getString(WX_SHARE_NAME);
        if (mShareUrl == null) {
            Log.d(TAG, "mShareUrl is null");
            finish();
            return;
        }
        // Card shares skip the description check because shareCard falls back to a string resource
        // when it is empty.
        if (mShareType == WX_CARD_SHARE_MINE || mShareType == WX_CARD_SHARE_OTHER) {
            shareCard();
        } else {
            String description = getIntent().getExtras().getString(WX_SHARE_DESCRIPTION);
            // A null description ends the activity here, even for types whose methods re-read the
            // description themselves.
            if (description == null) {
                finish();
                return;
            }
            
            // A type matching none of these branches (for example 0) sends nothing and does not
            // call finish.
            if (mShareType == WX_DIALOG) {
                shareWeb(description);
            } else if (mShareType == WX_COMMENTS) {
                share2Comments(description);
            } else if (mShareType == WX_DYNAMIC_SHARE) {
                shareDynamicWeb();
            } else if (mShareType == WX_NEWS_SHARE) {
                shareNewsWeb();
            }else if (mShareType == WX_HD_SHARE) {
            	shareDynamicWeb();
            }
        }
    }
    
    /**
     * Shares the URL to a chat with a fixed resource title, the caller's description and the app
     * logo as thumbnail.
     */
    private void shareWeb(String description) {
        // 初始化一个 WXWebpageObject，填写 url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mShareUrl;

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getString(R.string.share_info_from_tq);
        msg.description = description;
        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.login_logo);
        byte[] bitmapByte = CommonUtil.bmpToByteArray(thumbBmp, true);
        msg.thumbData = bitmapByte;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // This path always targets a chat; the flag extra is not consulted.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        api.sendReq(req);
        // Each share method finishes right after sending, so the layout is shown only briefly.
        finish();
    }
    
    /**
     * Like shareWeb, but title, thumbnail and scene come from extras, each with a fallback.
     */
    private void shareDynamicWeb() {
        // 初始化一个 WXWebpageObject，填写 url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mShareUrl;

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        String title = getIntent().getExtras().getString(WX_SHARE_TITLE);
        // isEmpty covers both a missing and an empty title, so "" also gets the default resource
        // title.
        if (TextUtils.isEmpty(title)) {
            msg.title = getString(R.string.share_info_from_tq);
        } else {
            msg.title = title;
        }
        
        msg.description = getIntent().getExtras().getString(WX_SHARE_DESCRIPTION);
        // Caller-supplied thumbnail bytes are sent as is; only when absent is the logo encoded.
        msg.thumbData = getIntent().getExtras().getByteArray(WX_SHARE_BITMAP_BYTE);
        if (msg.thumbData == null) {
            Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.login_logo);
            byte[] bitmapByte = CommonUtil.bmpToByteArray(thumbBmp, true);
            msg.thumbData = bitmapByte;
        }
        
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        int flag = getIntent().getExtras().getInt(WX_SHARE_FLAG, 0);
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession :  SendMessageToWX.Req.WXSceneTimeline;

        // 调用api接口发送数据到微信
        api.sendReq(req);
        finish();
    }
    
    /**
     * The scene is decided first because it also decides which fields are filled.
     */
    private void shareNewsWeb() {
        // 初始化一个 WXWebpageObject，填写 url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mShareUrl;

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        int scene = getIntent().getExtras().getInt(WX_SHARE_FLAG,0) == 0? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (scene == SendMessageToWX.Req.WXSceneSession) {
            String title = getIntent().getExtras().getString(WX_SHARE_TITLE);
            msg.title = title;
            msg.description = getIntent().getExtras().getString(WX_SHARE_DESCRIPTION);
        } else {
            // For a timeline send the description becomes the title and no separate description is
            // set; the title extra is ignored.
            msg.title = getIntent().getExtras().getString(WX_SHARE_DESCRIPTION);
        }
        msg.thumbData = getIntent().getExtras().getByteArray(WX_SHARE_BITMAP_BYTE);
        if (msg.thumbData == null) {
            Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.login_logo);
            byte[] bitmapByte = CommonUtil.bmpToByteArray(thumbBmp, true);
            msg.thumbData = bitmapByte;
        }
        
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = scene;
        // 调用api接口发送数据到微信
        api.sendReq(req);
        finish();
    }
    
    /**
     * Always posts to the timeline, using the description as both title and description.
     */
    private void share2Comments(String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mShareUrl;
        
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = description;
        msg.description = description;

        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.login_logo);
            // Scales the logo to 150x150 pixels, then frees the full-size decode.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            bmp.recycle();
            msg.setThumbImage(thumbBmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Plain millisecond timestamp, the same value buildTransaction(null) would give.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        // 调用api接口发送数据到微信
        api.sendReq(req);

        finish();
    }
    
    /**
     * Card share: the title starts with mShareName and differs between the two card types.
     */
    private void shareCard() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mShareUrl;
        
        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        int scene = getIntent().getExtras().getInt(WX_SHARE_FLAG,0) == 0? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (mShareType == WX_CARD_SHARE_OTHER) {
            String targetName = getIntent().getStringExtra(WX_SHARE_TARGET_NAME);
            // The resource is used as a format string with the target name filled in, then
            // appended to mShareName; a null name concatenates as the text "null".
            msg.title = mShareName + String.format(getString(R.string.card_share_other_title), targetName);
        } else {
            msg.title = mShareName + getString(R.string.share_title);
        }
        
        String description = getIntent().getExtras().getString(WX_SHARE_DESCRIPTION);
        // An empty or missing description falls back to the same resource used in the
        // WX_CARD_SHARE_MINE title.
        if (TextUtils.isEmpty(description)) {
            msg.description = getString(R.string.share_title);
        } else {
            msg.description = description;
        }
        
        byte[] bytes = getIntent().getExtras().getByteArray(WX_SHARE_BITMAP_BYTE);
        if (bytes == null) {
            Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.login_logo);
            byte[] bitmapByte = CommonUtil.bmpToByteArray(thumbBmp, true);
            msg.thumbData = bitmapByte;
        } else {
            msg.thumbData = bytes;
        }
        
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = scene;
        // 调用api接口发送数据到微信
        api.sendReq(req);
        finish();
    }
    
    /**
     * Evaluated once when the class loads; onActivityResult uses it as the base directory passed
     * to CameraUtil.
     */
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Only this request code is handled; any other result is ignored and the activity stays
        // open.
        case 0x101:
            String path = CameraUtil.getResultPhotoPath(this, data, SDCARD_ROOT+"/tencent/");
            WXAppExtendObject appdata = new WXAppExtendObject();
            appdata.filePath = path;
            appdata.extInfo = "this is ext info";
            
            WXMediaMessage msg = new WXMediaMessage();
            // Thumbnail is derived from the file at the returned path, bounded to 150x150.
            msg.setThumbImage(CommonUtil.extractThumbNail(path, 150, 150, true));
            msg.title = "this is title";
            msg.description = "this is description";
            msg.mediaObject = appdata;
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("appdata");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // App-data messages always go to a chat, then the activity closes.
            api.sendReq(req);
            
            finish();
            break;

        default:
            break;
        }
    }
    
    /**
     * Tags a request with its type plus the current millisecond time, e.g. "webpage" and 12345
     * give "webpage12345"; a null type yields only the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
