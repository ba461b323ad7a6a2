/*
 * Callback for a share button click, passing extra values as varargs.
 */
package com.caltenia.fun.share;

import android.view.View;

public interface IShareBtnClick {
    public void onShareBtnClick(View v, Object ... obj);
}
