/*
 * Contract for a loading indicator's customisable text, typeface and image; each label setter
 * covers one pull-to-refresh state: pulling, releasing, refreshing, or last-updated time.
 */
package com.caltenia.fun.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);
	
    public void setLoadingDrawable(Drawable imageDrawable);
    
    public void setLastUpdatedLabel(CharSequence label);
}
