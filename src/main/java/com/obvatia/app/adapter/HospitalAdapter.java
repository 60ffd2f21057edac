/*
 * Lists HospitalInfo entries, each row showing a flag icon, a name, a grade text and a distance in
 * kilometres. Rows reuse inflated views through a ViewHolder kept in the tag, and getItem returns
 * the record at that position.
 */
package com.obvatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatia.app.activity.R;
import com.obvatia.app.data.HospitalInfo;
import com.obvatia.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HospitalAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list, which is then kept by
	 * reference.
	 */
	private List<HospitalInfo> data = new ArrayList<HospitalInfo>();
	private Context mContext;
	private LayoutInflater mInflator;

	public HospitalAdapter(Context context, List<HospitalInfo> list) {
		mContext = context;
		mInflator = LayoutInflater.from(mContext);
		data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int posistion) {
		return posistion;
	}

	@Override
	public View getView(int position, View view, ViewGroup vg) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mInflator.inflate(R.layout.activity_nearhosptial_item, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) view.findViewById(R.id.hos_icon);
			viewHolder.name = (TextView) view.findViewById(R.id.hos_name);
			viewHolder.level = (TextView) view.findViewById(R.id.hos_level);
			viewHolder.distance = (TextView) view.findViewById(R.id.hos_distance);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		HospitalInfo info = data.get(position);

		// A getShifoutj of 0 hides the icon with INVISIBLE, which keeps its space so the texts
		// stay aligned; any other value shows it.
		if (info.getShifoutj() == 0) {
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.VISIBLE);
		}
		viewHolder.name.setText(info.getYiyuanmc());
		viewHolder.level.setText(info.getYiyuandj());
		// getJuli is divided by 1000 before the kilometre suffix, so 2350 becomes 2.35, which
		// formatDouble then writes with one decimal place.
		double f = info.getJuli() / 1000.0;
		viewHolder.distance.setText(StringUtils.formatDouble(f, 1) + "公里");

		return view;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView level;
		TextView distance;
	}
}
