package com.caltenia.fun.view.loopswitch;

/**
 * 轮显广告的一项：标题（首页用作点击后打开的网址）和图片资源
 */
public class LoopModel {

    private String title;
    private int resId;

    public LoopModel(String title, int resId) {
        this.title = title;
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public int getResId() {
        return resId;
    }
}
