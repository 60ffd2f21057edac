/*
 * Refreshable icon fragment whose subclasses configure the action bar views they are handed: left
 * icon, title, right text and right icon.
 */
package com.obvatia.app.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import com.obvatia.app.widget.Refreshable;

public abstract class ContentFragment extends BaseIconFragment implements Refreshable {

	public abstract void onRefreshActionBar(ImageView leftIV, TextView titleTV, TextView rightTV, ImageView rightIV);
}
