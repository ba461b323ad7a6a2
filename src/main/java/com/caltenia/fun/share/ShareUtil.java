/*
 * Builds the bottom share dialog and starts SendToWXActivity with the share data as Intent extras.
 * bmpToByteArray produces the thumbnail bytes those extras carry.
 */
package com.caltenia.fun.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.caltenia.fun.R;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：底部的分享对话框（好友 / 朋友圈），以及交给 SendToWXActivity 发送分享。
 */
public class ShareUtil {

    /**
     * 用 layoutResId 建一个贴底、全宽的分享对话框（不显示）。布局里的 R.id.share_layout_1（微信好友）
     * 和 R.id.share_layout_2（朋友圈）点击时回调 listener.onShareBtnClick(view)。
     */
    public static Dialog initShareDialog(int layoutResId, Activity activity, final IShareBtnClick listener) {
        Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(layoutResId);
        Window window = dialog.getWindow();
        // Gravity and width are set on the window after setContentView. A width of MATCH_PARENT
        // makes the dialog span the screen along its bottom edge.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows share this listener, so the receiver tells them apart by v.getId().
                listener.onShareBtnClick(v);
            }
        };
        // Each layout passed in must contain both ids, or findViewById returns null and this line
        // throws.
        dialog.findViewById(R.id.share_layout_1).setOnClickListener(clickListener);
        dialog.findViewById(R.id.share_layout_2).setOnClickListener(clickListener);
        return dialog;
    }

    /**
     * 打开 SendToWXActivity 发送分享。flag 0 为微信好友，其他为朋友圈；shareType 见
     * SendToWXActivity 的 WX_* 常量。thumbData 为 null 时那边用应用图标。
     */
    public static void sendWxShareByType(String link, String title, String description, byte[] thumbData,
                                         int flag, Context context, int shareType) {
        Intent intent = new Intent(context, SendToWXActivity.class);
        // The keys are SendToWXActivity's own constants, which that activity reads back.
        intent.putExtra(SendToWXActivity.SHARE_TYPE, shareType);
        intent.putExtra(SendToWXActivity.WX_SHARE_URL, link);
        intent.putExtra(SendToWXActivity.WX_SHARE_TITLE, title);
        intent.putExtra(SendToWXActivity.WX_SHARE_DESCRIPTION, description);
        intent.putExtra(SendToWXActivity.WX_SHARE_BITMAP_BYTE, thumbData);
        intent.putExtra(SendToWXActivity.WX_SHARE_FLAG, flag);
        context.startActivity(intent);
    }

    /**
     * 位图转 PNG 字节；bmp 为 null（下载失败）时返回 null。
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value of 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycled only after compress, so the returned bytes are complete. The caller must
            // not use bmp afterwards when needRecycle is true.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
