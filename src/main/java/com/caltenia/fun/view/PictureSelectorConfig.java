package com.caltenia.fun.view;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * Both methods open an image-only gallery with request code 188. onActivityResult therefore gets
 * results from either one under the same code.
 */
public class PictureSelectorConfig {
    /**
     * limitCnt becomes the most images that can be picked. Cropping is off here, unlike the
     * single-pick config.
     */
    public static void initMultiConfig(Activity activity, int limitCnt){
        PictureSelector pictureSelector = PictureSelector.create(activity);
        // The grid shows 3 per row, and thumbnails load at 160x160.
        pictureSelector.openGallery(PictureMimeType.ofImage())
                .maxSelectNum(limitCnt)// 最大图片选择数量 int
                .minSelectNum(0)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(2)// 多选
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(false)// 是否可预览视频 true or false
                .enablePreviewAudio(false) // 是否可播放音频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .compressMode(1)// 压缩模式
                .compressGrade(3)// 压缩梯度
                .glideOverride(160,160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度 int
                .isGif(false)// 是否显示gif图片 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .previewEggs(true)//预览图片时是否增强左右滑动图片体验 true or false
                .forResult(188);//结果回调onActivityResult code
    }
    /**
     * Picks one image and sends it to a 1:1 crop. The crop box can be dragged, rotated and scaled,
     * with the crop toolbar hidden.
     */
    public static void initSingleConfig(Activity activity){
        PictureSelector pictureSelector = PictureSelector.create(activity);
        // Thumbnails load at 130x130, smaller than in the multi-pick config.
        pictureSelector.openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(0)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(1)// 单选
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(false)// 是否可预览视频 true or false
                .enablePreviewAudio(false) // 是否可播放音频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .compressGrade(3)// 压缩梯度
                .compressMode(1)// 压缩模式
                .glideOverride(130,130)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度 int
                .withAspectRatio(1, 1)// 裁剪比例 int
                .hideBottomControls(true)// 是否隐藏uCrop工具栏 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false    true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .previewEggs(true)//预览图片时是否增强左右滑动图片体验 true or false
                .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .forResult(188);//结果回调onActivityResult code
    }
}
