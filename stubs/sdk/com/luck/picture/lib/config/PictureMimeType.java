// Stand-in for PictureSelector (com.luck.picture.lib): media-type constants passed to openGallery.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
