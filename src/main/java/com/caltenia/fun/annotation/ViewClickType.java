/*
 * Integer constants naming the click kinds accepted by Click's clickType.
 */
package com.caltenia.fun.annotation;

public class ViewClickType {
    public static final int CLICK = 0;
    public static final int ITEM_CLICK = 1;
    public static final int LONG_CLICK = 2;
}
