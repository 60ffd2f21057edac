/*
 * Feeds a StickyListHeaders list of Zhibiao items, with each row showing getZhibiaomc. getHeaderId
 * returns the item's type, so the library starts a new header wherever the type changes between
 * neighbouring items. For one header per group, the list must be ordered by type. getHeaderView
 * labels type 1 as 置顶指标 and every other type as 可选指标.
 */
package com.obvatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvatia.app.activity.R;
import com.obvatia.app.data.Zhibiao;
import com.obvatia.app.widget.BaseAdapter;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ZhibiaoAdapter extends BaseAdapter<Zhibiao> implements
		StickyListHeadersAdapter {
	private LayoutInflater inflater;

	public ZhibiaoAdapter(Context context, ArrayList<Zhibiao> data) {
		super(context, data);
		inflater = LayoutInflater.from(context);
	}

	protected LayoutInflater getLayoutInflater() {
		return inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.activity_mine_setting_index_item,
					parent, false);
		}
		
		Zhibiao data = (Zhibiao) getItem(position);
		// The row's tag is the bound Zhibiao, so click handlers can read the item back from the
		// view.
		convertView.setTag(data);
		
		TextView tv = (TextView) convertView
				.findViewById(R.id.mine_setting_index_item);
		tv.setText(data.getZhibiaomc());
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.activity_mine_setting_index_item_header,
					parent, false);
		}
		
		Zhibiao data = (Zhibiao) getItem(position);
		convertView.setTag(data);
		
		TextView tv = (TextView) convertView
				.findViewById(R.id.mine_setting_index_item_header);
		// Only type 1 counts as pinned; type 0 or any other value gets the optional label.
		if (data.getType() == 1) {// 置顶指标
			tv.setText("置顶指标");
		} else {// 可选指标
			tv.setText("可选指标");
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The type is widened to long as the header id, so each distinct type value gets its own
		// header.
		Zhibiao data = (Zhibiao) getItem(position);
		return data.getType();
	}
}
