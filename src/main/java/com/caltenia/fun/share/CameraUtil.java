/*
 * Turns the image Uri in a picker or camera result Intent into a readable file path. It tries the
 * Uri's own path first, then the media store, then a copy of the content.
 */
package com.caltenia.fun.share;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照 / 选图返回结果的文件路径。
 */
public class CameraUtil {

    /**
     * data 里的图片 Uri 对应的文件路径：file: Uri 直接取路径，content: Uri 先查媒体库的路径，
     * 查不到时把内容复制到 dir 目录下的新文件。没有 Uri 或复制失败时返回 null。
     */
    public static String getResultPhotoPath(Context context, Intent data, String dir) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The provider is asked for the DATA column. A null cursor, an empty cursor or a null
        // value falls through to copying.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } finally {
                // Closed in finally, which also covers the early return above.
                cursor.close();
            }
        }
        // The copy is named by the current time in milliseconds with .jpg, whatever the source
        // format; mkdirs creates dir if it is missing.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an IO error the result is null, and any partly written file stays in dir.
            return null;
        }
        return file.getAbsolutePath();
    }
}
