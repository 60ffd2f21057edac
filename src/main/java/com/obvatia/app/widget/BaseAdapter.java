/*
 * Base adapter that serves count, item and id from the list it was given, leaving view creation to
 * subclasses.
 */
package com.obvatia.app.widget;

import android.content.Context;

import java.util.List;

/**
 * 列表适配器基类：保存Context和数据列表（引用调用方的列表，修改后调用notifyDataSetChanged），
 * 子类只需实现getView。
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	private Context context;
	private List<T> data;

	public BaseAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no position is ever requested from it.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}
}
