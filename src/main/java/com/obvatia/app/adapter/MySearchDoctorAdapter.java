/*
 * Fills each row of a doctor search result list with one MySearchDoctor: a round avatar loaded
 * from getTupian, then getYishengxm, getSuoshuyy and getSuoshuks in their own text views. It
 * follows the same recycle-or-inflate pattern as the other adapters built on BaseAdapter, with
 * activity_mine_mydoctor_search_item as the row layout. The item is set as the row's tag so a
 * click listener can recover it.
 */
package com.obvatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvatia.app.activity.R;
import com.obvatia.app.data.MySearchDoctor;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.BaseAdapter;
import com.obvatia.app.widget.CircleImageView;

import java.util.ArrayList;

public class MySearchDoctorAdapter extends BaseAdapter<MySearchDoctor> {
	private LayoutInflater inflater;

	public MySearchDoctorAdapter(Context context, ArrayList<MySearchDoctor> data) {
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
					R.layout.activity_mine_mydoctor_search_item, parent, false);
		}

		// getItem returns Object, so the cast is needed even though BaseAdapter is typed on
		// MySearchDoctor.
		MySearchDoctor itemData = (MySearchDoctor) getItem(position);
		convertView.setTag(itemData);

		CircleImageView cimg = (CircleImageView) convertView
				.findViewById(R.id.mine_mydoctor_search_item_avatar);
		UIUtil.loadAvatar(cimg, itemData.getTupian());

		TextView yishengxm = (TextView) convertView
				.findViewById(R.id.mine_mydoctor_search_item_yishengxm);
		yishengxm.setText(itemData.getYishengxm());

		TextView suoshuyy = (TextView) convertView
				.findViewById(R.id.mine_mydoctor_search_item_suoshuyy);
		suoshuyy.setText(itemData.getSuoshuyy());

		TextView suoshuks = (TextView) convertView
				.findViewById(R.id.mine_mydoctor_search_item_suoshuks);
		suoshuks.setText(itemData.getSuoshuks());

		return convertView;
	}

}
