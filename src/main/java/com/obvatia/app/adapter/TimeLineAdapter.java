/*
 * Draws a medicine timeline as one list: position 0 is a chart header, the last position is a
 * footer with an add button, and each position in between draws one YaoPinLB as a horizontal bar.
 * setData must be called before the list binds, since it supplies the activity, chart type, date
 * range, x range and ZhiBiaoQS info that every row reads. Each getView inflates a new view and
 * keeps it in a field, then binds through that field. The first and last entries of data are
 * positional only, so their contents are never read.
 */
package com.obvatia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvatia.app.activity.HorizontalLineChartView;
import com.obvatia.app.activity.HorizontalTimeLineView;
import com.obvatia.app.activity.InspectionChatActivity;
import com.obvatia.app.activity.MedicalRecordsDetailActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.data.YaoPinLB;
import com.obvatia.app.data.ZhiBiaoQS;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.BaseAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

public class TimeLineAdapter extends BaseAdapter<YaoPinLB> {
	private InspectionChatActivity chartActivity;
	private List<YaoPinLB> data;
	private LayoutInflater inflater;
	private Date minDate;
	private Date maxDate;
	private float minx;
	private float maxx;
	private ZhiBiaoQS qsInfo;
	private int chartType;
	private View contentView;
	private View headerView;
	private View bottomView;

	/**
	 * The list is also kept in a field so getView can compare positions against its size and
	 * getData can return it.
	 */
	public TimeLineAdapter(Context context, List<YaoPinLB> data) {
		super(context, data);
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	protected LayoutInflater getLayoutInflater() {
		return inflater;
	}

	public void setData(InspectionChatActivity chartActivity, final int chartType, final Date minDate,
			final Date maxDate, final float minx, final float maxx, final ZhiBiaoQS qsInfo) {
		this.chartActivity = chartActivity;
		this.chartType = chartType;
		this.minDate = minDate;
		this.maxDate = maxDate;
		this.minx = minx;
		this.maxx = maxx;
		this.qsInfo = qsInfo;
	}

	public List<YaoPinLB> getData() {
		return this.data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled views are ignored and a fresh row is inflated every time, because the three row
		// kinds use different layouts. With one item, position 0 is also the last position and the
		// header branch wins.
		if (position > 0 && position < data.size() - 1) {
			convertView = inflater.inflate(R.layout.activity_inspection_chart_timeline_item, parent, false);
			contentView = convertView;
		} else if (position == 0) {
			convertView = inflater.inflate(R.layout.activity_inspection_chart_timeline_header, parent, false);
			headerView = convertView;
		} else if (position == data.size() - 1) {
			convertView = inflater.inflate(R.layout.activity_inspection_chart_timeline_bottom, parent, false);
			bottomView = convertView;
		}
		if (position > 0 && position < data.size() - 1) {
			// This reads back the view just stored in contentView, so convertView is still the row
			// inflated above.
			convertView = contentView;
			YaoPinLB yp = data.get(position);
			TextView tv = (TextView) convertView.findViewById(R.id.name);
			tv.setText(yp.getYaopinmc());

			HorizontalTimeLineView lineView = (HorizontalTimeLineView) convertView.findViewById(R.id.lines);
			int[] colors = new int[] { Color.parseColor("#F15055"), Color.parseColor("#B829EF"),
					Color.parseColor("#F3C55D"), Color.parseColor("#377DE7"), Color.parseColor("#5BD887"), };
			// Colors cycle through five entries by position - 1; for example position 1 takes
			// #F15055, position 5 takes #5BD887 and position 6 wraps back to #F15055.
			lineView.refreshUI(minDate, maxDate, minx, maxx, colors[(position - 1) % 5], yp.getYongyaojl());
		} else if (position == 0) {
			convertView = headerView;
			HorizontalLineChartView chartView = (HorizontalLineChartView) convertView.findViewById(R.id.lineChart);
			// Without ZhiBiaoQS info the chart is still refreshed over the date range, with zero
			// bounds and null unit and trend list.
			if (qsInfo == null) {
				chartView.refreshUI(chartType, minDate, maxDate, 0.0, 0.0, 0.0, 0.0, null, null);
			} else {
				chartView.refreshUI(chartType, minDate, maxDate, qsInfo.getZuixiaozbz(), qsInfo.getZuidazbz(),
						qsInfo.getDazhongfw(), qsInfo.getDazhongfw(), qsInfo.getZhibiaodw(), qsInfo.getZhibiaoqslb());
			}

		} else if (position == data.size() - 1) {
			convertView = bottomView;
			Button btn = (Button) convertView.findViewById(R.id.bt_add);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isFastClick filters repeated taps so only one add screen is opened; the
					// analytics event is sent only for taps that pass.
					if (!ViewClickUtils.isFastClick()) {
						MobclickAgent.onEvent(chartActivity, "UMTestChartEventAddMedicate");
						Intent intent = new Intent(chartActivity,MedicalRecordsDetailActivity.class);
						intent.putExtra("type", "ADD");
						// Started from chartActivity with request code 1 and type ADD, so the
						// result returns to that activity's onActivityResult, not to the adapter.
						chartActivity.startActivityForResult(intent, 1);
					}
				}
			});
		}

		return convertView;
	}
}
