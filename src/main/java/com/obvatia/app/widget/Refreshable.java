/*
 * Declares two no-argument callbacks, onRefreshCount and onRefresh, for implementing classes.
 */
package com.obvatia.app.widget;

public interface Refreshable {

	public void onRefreshCount();

	public void onRefresh();
}
