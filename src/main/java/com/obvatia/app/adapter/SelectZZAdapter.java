/*
 * Shows a list of ZhengZhuang names, one per row, using a view holder so recycled rows skip the
 * findViewById lookups. The list starts empty and is replaced wholesale by setData. Each row's
 * tv_right view gets this adapter as its click listener and carries its row position as its tag.
 */
package com.obvatia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatia.app.activity.R;
import com.obvatia.app.data.ZhengZhuang;

import java.util.ArrayList;
import java.util.List;

public class SelectZZAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {

	private List<ZhengZhuang> data;
	private Context context;

	public SelectZZAdapter(Context context) {
		this.context = context;
		data = new ArrayList<ZhengZhuang>();
	}

	/**
	 * The caller's list is kept by reference, not copied, and no refresh is triggered here, so the
	 * caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(List<ZhengZhuang> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// Returns 0 until setData supplies a list, because the constructor installs an empty one.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item that moves in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout params in the root of select_zz_item are
			// not applied by the list.
			convertView = View.inflate(context, R.layout.select_zz_item, null);
			holder.tv_right = (TextView) convertView
					.findViewById(R.id.tv_zz_right);
			holder.tv_zhengzhuang = (TextView) convertView
					.findViewById(R.id.tv_zhengzhuang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_right.setOnClickListener(this);

		// The tag is refreshed on every bind, so a recycled row's tv_right reports its new
		// position.
		holder.tv_right.setTag(position);
		holder.tv_zhengzhuang.setText(data.get(position).getZhengzhuangmc());

		return convertView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_zz_right:
			break;
		}

	}

	class ViewHolder {
		private TextView tv_zhengzhuang;
		private TextView tv_right;

	}

	/**
	 * 添加症状的回调接口
	 */
	public interface AddZZCallback {
		public void addZZ(int position);
	}

}
