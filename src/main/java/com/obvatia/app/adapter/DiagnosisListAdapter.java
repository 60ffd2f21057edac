/*
 * Shows one row per Zhenduanjilu in the list passed in, filling two text views from getSuohuanjb
 * and getJiuzensj. Inflated rows are reused through a ViewHolder kept in the view's tag.
 */
package com.obvatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatia.app.activity.R;
import com.obvatia.app.data.Zhenduanjilu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DiagnosisListAdapter extends BaseAdapter {
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
	private Context mContext;
	private LayoutInflater mInflator;
	/**
	 * Kept by reference, so the caller's later changes appear after notifyDataSetChanged.
	 */
	private ArrayList<Zhenduanjilu> jlList;

	public DiagnosisListAdapter(Context context, ArrayList<Zhenduanjilu> jlList) {
		mContext = context;
		mInflator = LayoutInflater.from(mContext);
		this.jlList = jlList;
	}

	@Override
	public int getCount() {
		return jlList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; callers read records from the list they supplied.
		return null;
	}

	@Override
	public long getItemId(int posistion) {
		return posistion;
	}

	@Override
	public View getView(int position, View view, ViewGroup vg) {
		ViewHolder viewHolder;
		Zhenduanjilu jl = jlList.get(position);
		// Inflates only when no recycled view is given; otherwise the holder is taken back from
		// the tag.
		if (view == null) {
			view = mInflator.inflate(R.layout.activity_diagnosisrecords_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.diagnosis_discrible);
			viewHolder.time = (TextView) view.findViewById(R.id.diagnosis_time);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// A null entry still gets a row, as a list takes no null view; only its texts are left as
		// they are.
		if (jl != null) {
			viewHolder.name.setText(jl.getSuohuanjb());
			viewHolder.time.setText(jl.getJiuzensj());
		}

		return view;
	}

	class ViewHolder {
		TextView name;
		TextView time;
	}
}
