/*
 * Groups helpers that use the application object as their context, plus the upload path's state: a
 * lazily created OkHttp client and the UpLoadImageResult each upload fills. uploadImage builds the
 * object key and URL and sends the PUT asynchronously. postUploadResult then moves to the main
 * thread and publishes the result through EventBus under the caller's tag. A screen must therefore
 * be subscribed to that tag before the upload ends to see the outcome.
 */
package com.caltenia.fun.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.caltenia.fun.MyApplication;
import com.squareup.picasso.Picasso;

import org.simple.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 公用工具：提示、网络、状态栏、图片加载、MD5、输入校验、图片上传等。没有 Context 参数的方法用
 * MyApplication.getInstance()。
 */
public class CommonUtil {

    /**
     * uploadImage 的结果，通过 EventBus 以调用者给的 tag 发出
     */
    public static class UpLoadImageResult {
        /**
         * True only when the server answered with a 2xx status; it stays false when the request
         * itself failed.
         */
        public boolean isSuccess;
        /** 上传后的对象名，拼在 img_server 后面就是图片地址 */
        public String objectKey;
    }

    /**
     * Created on the first upload and reused by every later one.
     */
    private static OkHttpClient mUploadClient;

    public static void showToast(int resId, int duration) {
        // Uses the application context, so the toast can outlive the screen that asked for it. It
        // must be called on a thread with a Looper, normally the main thread.
        Toast.makeText(MyApplication.getInstance(), resId, duration).show();
    }

    public static void showToast(String msg, int duration) {
        Toast.makeText(MyApplication.getInstance(), msg, duration).show();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getStatusBarHeight() {
        Context context = MyApplication.getInstance();
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's own status_bar_height dimen and gives 0 when the platform has
        // none.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 只有主进程返回 true（推送只在主进程注册/注销）
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    // True only when the current process's name equals the package name; any other
                    // process name of the app gives false.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // Also false when the current pid is not in the list.
        return false;
    }

    /**
     * 本地推算的开赛时间（毫秒）已到
     */
    public static boolean isMatchStarted(Long startTimestamp) {
        // Compared with the device clock, so a wrong device time changes the answer;
        // startTimestamp must not be null because it is unboxed.
        return System.currentTimeMillis() >= startTimestamp;
    }

    /**
     * Loads url into the view with Picasso. An empty url clears the view (and cancels a pending
     * load, as for a recycled list row). Callers always pass "" as the third argument.
     */
    public static void loadImage(ImageView view, String url, String placeholder) {
        Picasso.with(MyApplication.getInstance()).load(TextUtils.isEmpty(url) ? null : url).into(view);
    }

    /**
     * As above, resized to width x height (centre crop).
     */
    public static void loadImage(ImageView view, String url, String placeholder, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            // The String cast selects load(String) among Picasso's overloaded load methods; a bare
            // null would be ambiguous.
            Picasso.with(MyApplication.getInstance()).load((String) null).into(view);
        } else {
            Picasso.with(MyApplication.getInstance()).load(url).resize(width, height).centerCrop().into(view);
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text: 32 characters, or the middle 16 for length 16.
     */
    public static String md5(String s, int length) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns negative bytes into 0..255 and %02x pads each to two digits, so
                // the 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            // Characters 8 through 23 for length 16; any other length gives all 32.
            return length == 16 ? hex.substring(8, 24) : hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 11 位大陆手机号
     */
    public static boolean isMobile(String mobile) {
        // A 1, then a digit from 3 to 9, then nine more digits: exactly 11 digits and nothing
        // else.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 18 位身份证号：前 17 位数字，最后一位是按 GB 11643 算出的校验码（0-9 或 X）
     */
    public static boolean isIdentity(String s) {
        if (s == null || !s.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        // One weight for each of the first 17 digits, multiplied digit by digit and summed.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * weights[i];
        }
        // The remainder 0..10 indexes the check string, so remainder 0 expects '1' and remainder 2
        // expects 'X'. A lowercase x passes through toUpperCase.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
    }

    /**
     * 只含字母或汉字
     */
    public static boolean isLetterOrChinese(String s) {
        // The + needs at least one character, so an empty string is false. The range covers the
        // basic CJK ideographs only, not Chinese punctuation or full-width digits.
        return s != null && s.matches("^[a-zA-Z\\u4e00-\\u9fa5]+$");
    }

    /**
     * http(s) 链接
     */
    public static boolean isUrl(String s) {
        // The scheme is matched without regard to case, and at least one non-whitespace char must
        // follow "//"; nothing else about the host or path is checked.
        return s != null && s.matches("(?i)^https?://\\S+$");
    }

    /**
     * 输入框获得焦点时隐藏提示文字，失去焦点时恢复
     */
    public static void setOnFocusChangeListener(final EditText editText) {
        // The hint is captured now, so a hint set later is replaced by this one when focus is
        // lost. Any earlier focus listener on the field is replaced as well.
        final CharSequence hint = editText.getHint();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.setHint(hasFocus ? "" : hint);
            }
        });
    }

    /**
     * PNG 字节，给微信缩略图用
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Unlike ShareUtil.bmpToByteArray, this has no null check, so bmp must not be null.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * A thumbnail of the image file: scaled to fit in width x height, or, with crop, scaled to
     * cover it and cut to exactly that size. Null when the file does not decode.
     */
    public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
        // Note the parameter order: height comes before width.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A size of zero or less means the file is missing or is not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        double ratioX = options.outWidth / (double) width;
        double ratioY = options.outHeight / (double) height;
        // Crop samples by the smaller ratio so the decoded image still covers the target; fit
        // samples by the larger one. BitmapFactory uses a power of two. For 4000x3000 into
        // 200x200, crop gives ratio 15 and decodes at 8 to 500x375, while fit gives 20 and decodes
        // at 16 to about 250x187.
        options.inSampleSize = Math.max(1, (int) (crop ? Math.min(ratioX, ratioY) : Math.max(ratioX, ratioY)));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        double scaleX = width / (double) bitmap.getWidth();
        double scaleY = height / (double) bitmap.getHeight();
        // Continuing the example: crop scale max(0.4, 0.533) gives 267x200, and fit scale min(0.8,
        // about 1.07) gives 200x150.
        double scale = crop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        // Math.max keeps each side at least 1 px for extreme aspect ratios.
        int scaledWidth = Math.max(1, (int) Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, (int) Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        if (!crop) {
            return scaled;
        }
        int cropWidth = Math.min(width, scaledWidth);
        int cropHeight = Math.min(height, scaledHeight);
        // A centred cut: 267x200 becomes 200x200 starting at x 33.
        return Bitmap.createBitmap(scaled, (scaledWidth - cropWidth) / 2, (scaledHeight - cropHeight) / 2, cropWidth, cropHeight);
    }

    /**
     * Uploads a local image to OSS-style storage with an HTTP PUT of the file to
     * &lt;endpoint&gt;/&lt;bucket&gt;/&lt;objectKey&gt; (an endpoint without a scheme is an OSS host:
     * https://&lt;bucket&gt;.&lt;endpoint&gt;/&lt;objectKey&gt;), with the callback in the
     * "x-oss-callback" header. The object key is "avatar/" (destinationNum 0) or "match/"
     * (otherwise) plus a random name with the file's extension. The result (isSuccess on a 2xx
     * reply, objectKey) is posted on the main thread through EventBus under tag.
     */
    public static void uploadImage(String endpoint, String bucketName, String localPath, String callback,
                                   int destinationNum, final String tag) {
        final UpLoadImageResult result = new UpLoadImageResult();
        int dot = localPath.lastIndexOf('.');
        // The extension is kept only when the last dot comes after the last slash, so a dotted
        // folder holding an extensionless file adds none. The UUID without dashes is 32 hex
        // characters.
        result.objectKey = (destinationNum == 0 ? "avatar/" : "match/") + UUID.randomUUID().toString().replace("-", "")
                + (dot > localPath.lastIndexOf('/') ? localPath.substring(dot) : "");
        String url = endpoint.contains("://") ? endpoint + "/" + bucketName + "/" + result.objectKey
                : "https://" + bucketName + "." + endpoint + "/" + result.objectKey;
        Request.Builder builder = new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), new File(localPath)));
        if (!TextUtils.isEmpty(callback)) {
            builder.header("x-oss-callback", callback);
        }
        if (mUploadClient == null) {
            mUploadClient = new OkHttpClient();
        }
        // enqueue returns at once, and its callbacks run on an OkHttp background thread, which is
        // why results go through postUploadResult.
        mUploadClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // isSuccess stays false, but objectKey is still filled in.
                postUploadResult(result, tag);
            }

            @Override
            public void onResponse(Call call, Response response) {
                result.isSuccess = response.isSuccessful();
                // The body is not used; closing the response releases the connection.
                response.close();
                postUploadResult(result, tag);
            }
        });
    }

    private static void postUploadResult(final UpLoadImageResult result, final String tag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // EventBus delivers the result only to subscribers registered for this tag and the
                // UpLoadImageResult type.
                EventBus.getDefault().post(result, tag);
            }
        });
    }
}
