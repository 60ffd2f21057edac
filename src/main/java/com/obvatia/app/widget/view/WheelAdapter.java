package com.obvatia.app.widget.view;

/**
 * Text-based item source, where getItem may return null for an index.
 */
public interface WheelAdapter {

	/**
	 *
	 * @return the items count
	 */
	int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);

	/**
	 * Gets maximum item length.
	 * 
	 * @return the maximum item length
	 */
	int getMaximumLength();
}
