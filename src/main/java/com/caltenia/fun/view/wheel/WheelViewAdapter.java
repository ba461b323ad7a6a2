package com.caltenia.fun.view.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * Returns count of wheel items
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Returns view for wheel item
	 * @param index the item index
	 * @param cachedView the cached view; if the cached view isn't null, it can be reused; otherwise, the view should be created
	 * @param parent the wheel-view
	 * @return the wheel item view
	 */
    View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Registers the dataset observer
	 * @param observer the dataset observer
	 */
    void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregisters the dataset observer
	 * @param observer the dataset observer
	 */
    void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Returns empty item view
	 * @param cachedView cached view; if the cached view isn't null, it can be reused; otherwise, the view should be created
	 * @param parent   the wheel-view
	 * @return the empty view
	 */
	View getEmptyItem(View cachedView, ViewGroup parent);
}
