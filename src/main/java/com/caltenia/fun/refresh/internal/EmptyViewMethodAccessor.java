package com.caltenia.fun.refresh.internal;

import android.view.View;

/**
 * 
 * Lets a class expose its empty view methods so that the Empty View
 * functionality can be implemented.
 * 
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the view to show when there is no content.
	 * 
	 * @param emptyView
	 *            - Empty View to be used
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Internal variant of setEmptyView.
	 * 
	 * @param emptyView
	 *            - Empty View to be used
	 */
	public void setEmptyViewInternal(View emptyView); 

}
