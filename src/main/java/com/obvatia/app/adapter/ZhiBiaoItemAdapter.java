/*
 * Binds candidate indicators to rows showing name and unit, using a view holder to avoid repeated
 * lookups. The list is whatever setData last stored, and a null list shows no rows.
 */
package com.obvatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatia.app.activity.R;
import com.obvatia.app.data.ZhiBiaoData;

import java.util.List;

/**
 * 添加指标时输入框下方的候选指标列表：每行显示指标名称和单位。
 */
public class ZhiBiaoItemAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	/**
	 * Null until setData is called. getCount tolerates that, and ListView asks getItem and getView
	 * only for positions below the count.
	 */
	private List<ZhiBiaoData> data;

	public ZhiBiaoItemAdapter(Context context) {
		mInflator = LayoutInflater.from(context);
	}

	/** 引用调用方的列表，数据变化后需调用notifyDataSetChanged */
	public void setData(List<ZhiBiaoData> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup vg) {
		ViewHolder viewHolder;
		// A recycled view already carries its holder as tag, so only new views are inflated and
		// searched.
		if (view == null) {
			view = mInflator.inflate(R.layout.zhibiao_auto_item, vg, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.zhibiao_item_name);
			viewHolder.unit = (TextView) view.findViewById(R.id.zhibiao_item_unit);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Reads the list directly, giving the same element getItem would return.
		ZhiBiaoData zb = data.get(position);
		viewHolder.name.setText(zb.getZhibiaomc());
		viewHolder.unit.setText(zb.getZhibiaodw());
		return view;
	}

	class ViewHolder {
		TextView name;
		TextView unit;
	}
}
