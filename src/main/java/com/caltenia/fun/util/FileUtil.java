/*
 * Reads a whole file from the app's assets into a String by copying the stream into memory in 4 KB
 * chunks and decoding the bytes as UTF-8.
 */
package com.caltenia.fun.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * assets 里一个文件的全部文本（UTF-8）；读不到时返回空串
     */
    public static String readAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Writes only len bytes, since the last read usually fills just part of the buffer.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
