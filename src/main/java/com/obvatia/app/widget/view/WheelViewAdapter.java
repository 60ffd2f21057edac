package com.obvatia.app.widget.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based item source for a wheel. Unlike WheelAdapter, it builds a View per index rather than
 * returning text. Passing convertView lets an existing View be reused instead of building a new
 * one.
 */
public interface WheelViewAdapter {

	/**
	 * Get the items count.
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file.
	 *
	 * @param index
	 *            The index of the item that will be return
	 * @param convertView
	 *            the {@link View} that can be used, see(see {@link BaseAdapter}
	 *            )
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item View
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Get a empty View that displays the data that default at the specified
	 * position in the data set.
	 *
	 * @param convertView
	 *            the {@link View} that can be used, see(see {@link BaseAdapter}
	 *            )
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item View
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            The object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            The object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
