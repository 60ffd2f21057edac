/*
 * Fills each list row with one MyDoctor: a round avatar loaded through UIUtil.loadAvatar from
 * getTupian, then getYishengxm, getYishengzc and a labelled getShanchang line. A recycled row is
 * rebound in place and a new one is inflated from activity_mine_mydoctor_item only when none is
 * given. The item is kept as the row's tag for click handlers.
 */
package com.obvatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvatia.app.activity.R;
import com.obvatia.app.data.MyDoctor;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.BaseAdapter;
import com.obvatia.app.widget.CircleImageView;

import java.util.ArrayList;

public class MyDoctorAdapter extends BaseAdapter<MyDoctor> {
	private LayoutInflater inflater;

	public MyDoctorAdapter(Context context, ArrayList<MyDoctor> data) {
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
					R.layout.activity_mine_mydoctor_item, parent, false);
		}

		MyDoctor data = (MyDoctor) getItem(position);
		convertView.setTag(data);

		CircleImageView cimg = (CircleImageView) convertView
				.findViewById(R.id.mine_mydoctor_avatar);
		// Avatar loading is handed to UIUtil, so the image may arrive after getView has returned;
		// a recycled row is simply rebound to the new URL.
		UIUtil.loadAvatar(cimg, data.getTupian());

		TextView name = (TextView) convertView
				.findViewById(R.id.mine_mydoctor_name);
		name.setText(data.getYishengxm());

		TextView yishengzc = (TextView) convertView
				.findViewById(R.id.mine_mydoctor_yishengzc);
		yishengzc.setText(data.getYishengzc());

		TextView shanchang = (TextView) convertView
				.findViewById(R.id.mine_mydoctor_shanchang);
		// The 擅长 label is always shown; when StringUtils.isEmpty reports getShanchang empty the
		// text falls back to 无, so the label never ends bare.
		shanchang.setText("擅长: "
				+ (StringUtils.isEmpty(data.getShanchang()) ? "无" : data
						.getShanchang()));

		return convertView;
	}

}
