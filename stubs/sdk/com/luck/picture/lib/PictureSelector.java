// Stand-in for PictureSelector (com.luck.picture.lib): opens the system image picker and turns what it returns into
// LocalMedia items: each image is copied to a JPEG file in the cache dir, centre-cropped to the aspect ratio when
// cropping was asked for, and written again as a smaller JPEG when compression was asked for.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** Options of the last forResult, read when its result comes back. */
    static PictureSelectionModel sLastOptions;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Only images are offered (PictureMimeType.ofImage()). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    /**
     * The library reads the picked items back out of data; here data carries only content URIs,
     * and the limit, crop and compression come from the last forResult's options, so without an
     * earlier forResult the list is empty.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel options = sLastOptions;
        if (data == null || options == null) return result;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (int i = 0; i < uris.size() && result.size() < options.maxSelectNum; i++) {
            try {
                InputStream in = options.context.getContentResolver().openInputStream(uris.get(i));
                if (in == null) continue;
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap == null) continue;
                if (options.enableCrop && options.aspectX > 0 && options.aspectY > 0) {
                    bitmap = centerCrop(bitmap, options.aspectX, options.aspectY);
                }
                String name = "picture_" + System.currentTimeMillis() + "_" + i;
                LocalMedia media = new LocalMedia(save(bitmap, new File(options.context.getCacheDir(), name + ".jpg"), 100));
                if (options.compress) {
                    media.setCompressPath(save(bitmap, new File(options.context.getCacheDir(), name + "_c.jpg"), 60));
                }
                result.add(media);
            } catch (IOException e) {
                Log.w("PictureSelector", "cannot read " + uris.get(i), e);
            }
        }
        return result;
    }

    private static Bitmap centerCrop(Bitmap src, int aspectX, int aspectY) {
        int w = src.getWidth(), h = src.getHeight();
        int cw = Math.min(w, h * aspectX / aspectY), ch = Math.min(h, w * aspectY / aspectX);
        if (cw <= 0 || ch <= 0) return src;
        return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private static String save(Bitmap bitmap, File file, int quality) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
