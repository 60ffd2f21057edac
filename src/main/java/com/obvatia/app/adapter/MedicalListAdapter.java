package com.obvatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatia.app.activity.R;
import com.obvatia.app.data.YongYaoJL;
import com.obvatia.app.util.DateFormatUtil;

import java.util.List;

/**
 * 用药记录列表：每行显示药品名称和用药起止日期。
 */
public class MedicalListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflator;
	private List<YongYaoJL> jlList;

	public MedicalListAdapter(Context context, List<YongYaoJL> jlList) {
		mContext = context;
		mInflator = LayoutInflater.from(mContext);
		// 引用调用方的列表，数据变化后需调用notifyDataSetChanged
		this.jlList = jlList;
	}

	@Override
	public int getCount() {
		return jlList.size();
	}

	@Override
	public Object getItem(int position) {
		return jlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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

		YongYaoJL jl = jlList.get(position);
		viewHolder.name.setText(jl.getYaopinmc());
		viewHolder.time.setText(showDate(jl.getKaishirq()) + " 至 " + showDate(jl.getJiesurq()));
		return view;
	}

	// yyyyMMdd 转为显示格式，无法解析时原样显示
	private String showDate(String date) {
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
