/*
 * Charts the trend of one indicator from a report. onCreate reads jianyanbgid, yonghuzbid,
 * zhibiaolx and zhibiaomc from the intent, titles the action bar with zhibiaomc, and starts
 * GetReportChat. The task stores the fetched ZhiBiaoQS in qsInfo and then calls refreshUI with the
 * year type, whether or not the request succeeded. refreshUI builds a new TimeLineAdapter each
 * time, brackets the YaoPinLB rows with two empty nodes, and gives the adapter a date window and x
 * range when data exists. The right action-bar text switches between the year and half-year
 * windows.
 */
package com.obvatia.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.adapter.TimeLineAdapter;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.YaoPinLB;
import com.obvatia.app.data.ZhiBiaoQS;
import com.obvatia.app.util.DensityUtil;
import com.obvatia.app.util.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 检验报告图表界面
 */
public class InspectionChatActivity extends BaseSherlockActivity {

	private ListView lv;

	private ZhiBiaoQS qsInfo;

	private TimeLineAdapter adapter;

	private String jianyanbgid;
	private String yonghuzbid;
	private String zhibiaolx;
	private String zhibiaomc;

	/**
	 * This is 0 until the first refreshUI call, so the first tap before data arrives selects the
	 * year type.
	 */
	private int chartType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UIUtil.initActionBar(InspectionChatActivity.this,
				getSupportActionBar(), R.layout.actionbar_content, true, "");

		setContentView(R.layout.activity_inspection_chat);

		// getStringExtra returns null for any extra the caller did not set.
		jianyanbgid = getIntent().getStringExtra("jianyanbgid");
		yonghuzbid = getIntent().getStringExtra("yonghuzbid");
		zhibiaolx = getIntent().getStringExtra("zhibiaolx");
		zhibiaomc = getIntent().getStringExtra("zhibiaomc");

		View view = getSupportActionBar().getCustomView();
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(zhibiaomc); // 指标名称

		TextView type = (TextView) view.findViewById(R.id.rightTextView);
		type.setText("周期");

		type.setVisibility(View.VISIBLE);
		type.setTextSize(16);
		type.setPadding(8, 8, 8, 8);

		type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				MobclickAgent.onEvent(InspectionChatActivity.this,
						"UMTestChartEventSearch");

				// toggle between chart type 1 and 2
				if (chartType == HorizontalLineChartView.CHART_TYPE_YEAR) {

					refreshUI(HorizontalLineChartView.CHART_TYPE_HALF_YEAR);

				} else {

					refreshUI(HorizontalLineChartView.CHART_TYPE_YEAR);
				
				}
			}
		});

		lv = (ListView) findViewById(R.id.lv);

		new GetReportChat().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMTestChartPage"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMTestChartPage");
		MobclickAgent.onPause(this);
	}

	/**
	 * Rebuilds the list for the given chart type and records that type so the toggle knows which
	 * one is shown.
	 */
	private void refreshUI(int chartType) {

		this.chartType = chartType;

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// The date is moved to the first of the next month at 00:00; for example, 15 March gives 1
		// April, and a December date rolls over to 1 January of the next year.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 1, 0, 0, 0);
		Date maxDate = cal.getTime();

		if (chartType == HorizontalLineChartView.CHART_TYPE_YEAR) {
			// From 1 April, the year window starts on 1 April of the previous year, and the
			// half-year window starts on 1 September of the previous year.
			cal.add(Calendar.MONTH, -12);
		} else {
			cal.add(Calendar.MONTH, -7);
		}

		Date minDate = cal.getTime();

		// A new adapter on every call resets the list's state and scroll position.
		adapter = new TimeLineAdapter(InspectionChatActivity.this,
				new ArrayList<YaoPinLB>());
		lv.setAdapter(adapter);

		// Without data, only the two empty end nodes are shown.
		if (qsInfo == null) {
			adapter.getData().clear();
			adapter.getData().add(new YaoPinLB()); // 前节点
			adapter.getData().add(new YaoPinLB()); // 后节点
			adapter.notifyDataSetChanged();
		} else {
			// These are pixel bounds; for example, if dip2px(55) is 165, minx is 20, and on a 1080
			// px list maxx is 1080-10-185 = 885.
			float minx = 185 - DensityUtil.dip2px(this, 55);
			float maxx = lv.getWidth() - 10 - 185;
			adapter.setData(InspectionChatActivity.this, chartType, minDate,
					maxDate, minx, maxx, qsInfo);

			adapter.getData().clear();
			adapter.getData().add(new YaoPinLB()); // 前节点

			// A null yaopinlb leaves only the two end nodes.
			if (qsInfo.getYaopinlb() != null) {
				adapter.getData().addAll(qsInfo.getYaopinlb());
			}

			adapter.getData().add(new YaoPinLB()); // 后节点

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 reloads the chart whatever the result code is.
		switch (requestCode) {
		case 1:
			new GetReportChat().execute();

			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private class GetReportChat extends AsyncTask<String, Void, Integer> {

		private RestData<ZhiBiaoQS> result = null;

		@Override
		protected Integer doInBackground(String... strs) {

			// onPostExecute ignores this value and checks the stored result instead.
			int retVal = -99;

			try {

				result = BizXApp.getInstance().getZhiBiaoQS(jianyanbgid,
						yonghuzbid, zhibiaolx);

				if (result.isOk()) {

					retVal = 1;
				}

			} catch (Exception ex) {

			}

			return retVal;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer result) {

			// The Integer parameter shadows the field, so this.result refers to the fetched
			// RestData.
			if (!this.result.isOk()) {
				UIUtil.handleCommonError(InspectionChatActivity.this,
						this.result);
				qsInfo = null;
				refreshUI(HorizontalLineChartView.CHART_TYPE_YEAR);
			} else {

				// A successful response with null data clears qsInfo, so refreshUI shows only the
				// end nodes.
				if (this.result.getData() != null) {
					qsInfo = this.result.getData();
				} else {
					qsInfo = null;
				}

				refreshUI(HorizontalLineChartView.CHART_TYPE_YEAR);
			}
		}
	}
}
