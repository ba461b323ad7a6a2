/*
 * Turns a message string into a SpannableString, parsing it as HTML only when it contains a
 * closing font tag.
 */
package com.caltenia.fun.util;

import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;

/**
 * 表情辅助工具
 *
 */

public class ExpressionsUtils {

    /**
     * 解析普通文本到包含表情的SpannableString
     */
    public static CharSequence convertNormalStringToSpannableString(String msg) {
        // Null or empty input returns null rather than an empty span.
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        String hackTxt = msg;
       if (hackTxt.startsWith("[") && hackTxt.endsWith("]")){
    	      hackTxt = "" + hackTxt;
       }
        return hackTxt.contains("</font>") ? SpannableString.valueOf(Html.fromHtml(hackTxt)) : SpannableString.valueOf(hackTxt);
    }

}
