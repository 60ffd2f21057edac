/*
 * Binds medication records to rows showing the drug name and a start-to-end date range. Each
 * yyyyMMdd date is converted for display through DateFormatUtil.
 */
package com.obvatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvatia.app.activity.R;
import com.obvatia.app.data.YongYaoJL;
import com.obvatia.app.util.DateFormatUtil;
import com.obvatia.app.widget.BaseAdapter;

import java.util.List;

/**
 * 用药记录列表：每行显示药品名称和用药起止日期。
 */
public class MedicalListAdapter extends BaseAdapter<YongYaoJL> {
	private LayoutInflater mInflator;

	public MedicalListAdapter(Context context, List<YongYaoJL> jlList) {
		super(context, jlList);
		mInflator = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup vg) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mInflator.inflate(R.layout.medical_list_item, vg, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.medical_item_name);
			viewHolder.time = (TextView) view.findViewById(R.id.medical_item_time);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// getItem returns Object, hence the cast to the record type.
		YongYaoJL jl = (YongYaoJL) getItem(position);
		viewHolder.name.setText(jl.getYaopinmc());
		// The two dates are joined by " 至 ", so a missing end date leaves the text ending right
		// after that separator.
		viewHolder.time.setText(showDate(jl.getKaishirq()) + " 至 " + showDate(jl.getJiesurq()));
		return view;
	}

	// yyyyMMdd 转为显示格式，无法解析时原样显示
	private String showDate(String date) {
		// A null date becomes an empty string instead of reaching the formatter.
		if (date == null) {
			return "";
		}
		String show = DateFormatUtil.toShowDate(date, DateFormatUtil.getShortDateFormater(),
				DateFormatUtil.getShowShortDateFormater());
		return show != null ? show : date;
	}

	class ViewHolder {
		TextView name;
		TextView time;
	}
}
