/*
 * Binds Knowledge items to rows of a list, reusing a recycled row when one is passed in and
 * inflating a new one otherwise. Each row shows getBiaoti in the title view, getZuozhe in the
 * source view and getShangchuansj in the time view after passing it through
 * DateFormatUtil.toShowDate with two formatters.
 */
package com.obvatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvatia.app.activity.R;
import com.obvatia.app.data.Knowledge;
import com.obvatia.app.util.DateFormatUtil;
import com.obvatia.app.widget.BaseAdapter;

import java.util.ArrayList;

public class KbTypeAdapter extends BaseAdapter<Knowledge> {
	private LayoutInflater inflater;

	public KbTypeAdapter(Context context, ArrayList<Knowledge> data) {
		super(context, data);
		inflater = LayoutInflater.from(context);
	}

	protected LayoutInflater getLayoutInflater() {
		return inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.fragment_kb_type_listview_item, parent, false);
		}

		// The row's tag holds the bound item itself, not a view holder, so a click handler can
		// read it back with getTag; the three findViewById lookups therefore run on every bind.
		Knowledge data = (Knowledge) getItem(position);
		convertView.setTag(data);

		TextView tv_title = (TextView) convertView
				.findViewById(R.id.kb_type_listview_item_title);
		tv_title.setText(data.getBiaoti());

		TextView tv_source = (TextView) convertView
				.findViewById(R.id.kb_type_listview_item_source);
		tv_source.setText(data.getZuozhe());

		TextView tv_time = (TextView) convertView
				.findViewById(R.id.kb_type_listview_item_time);
		// The raw upload value goes to toShowDate together with the short parse formatter and the
		// short display formatter from DateFormatUtil.
		tv_time.setText(DateFormatUtil.toShowDate(data.getShangchuansj(),
				DateFormatUtil.getShortDateFormater(),
				DateFormatUtil.getShowShortDateFormater()));
		return convertView;
	}
}
