/*
 * Shows the detail of one inspection report and lets the user add indicators, view the original
 * photo or open settings. onCreate takes the report from the JSON extra "report", or builds a bare
 * report from the "id" extra, and gives its jianyanbgid to three JianYanBGAdapter lists.
 * GetReportDetail reloads the detail on every onResume and after child screens return RESULT_OK.
 * It fills each list or its empty tip, passes the report's shibiebz to the adapters and scrolls to
 * the top. The add-indicator screen receives the names held by the last load, so what it sees
 * depends on a prior GetReportDetail run.
 */
package com.obvatia.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.adapter.JianYanBGAdapter;
import com.obvatia.app.data.InspectionReport;
import com.obvatia.app.data.JanYanbgDetail;
import com.obvatia.app.data.JianYanbgzb;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.ZhiDingCS;
import com.obvatia.app.util.DateUtil;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 检验报告的详情页面
 */
public class InspectionReportDetailActivity extends BaseSherlockActivity implements View.OnClickListener{

	
	/**
	 * Log tag used when the detail request throws.
	 */
	private static String TAG = "InspectionReportDetailActivity";
	private LinearLayout ll_tesefxzb;
	private TextView tv_fczs; //复查指数
	private Button bt_add_zb;
	private Button bt_yuantu;
	private ListView lv_zhidingcs;
	private JianYanBGAdapter zhidingcsAdapter;
	private ListView lv_tesefxzb;
	private JianYanBGAdapter tesefxzbAdapter;
	private ListView lv_jianyanbgzb;
	private JianYanBGAdapter jianyanbgzbAdapter;
	
	@ViewInject(R.id.btn_zb_settings) TextView 		tv_zb_settins;
	@ViewInject(R.id.lv_zd_null_tip) TextView 		tv_null_tip;
	@ViewInject(R.id.lv_jy_null_tip) TextView 		tv_null_tip2;
	
	
	/**
	 * Non-null once onCreate ends, because the id-only branch builds one. onClick and
	 * onActivityResult rely on this when they call report.getJianyanbgid().
	 */
	InspectionReport report = null;
	
	static InspectionReportDetailActivity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the action bar title. It stays null if parsing or date formatting throws, and then
		// falls back to the text_jybg string.
		String temp = null;
		try{
			// Missing extras, unparsable JSON and date-formatting errors are all swallowed by the
			// empty catch. Either report or temp may be left unset.
			report = JsonUtil.parse(this.getIntent().getExtras().getString("report"),InspectionReport.class);
			temp = DateUtil.formatDateWithTag(report.getShangchuansj());
		}catch (Exception e) {
		}
		
		final ActionBar actionBar = getSupportActionBar();
		if(temp == null){
			temp = this.getResources().getString(R.string.text_jybg);
		}
		UIUtil.initActionBar(this, actionBar,R.layout.actionbar_content,true,temp);
		setContentView(R.layout.activity_inspection_detail);
		
		// Fills the @ViewInject fields from the layout, so it must follow setContentView. It must
		// also precede the listener set on tv_zb_settins below.
		ViewUtils.inject(this);
		bt_add_zb = (Button)findViewById(R.id.bt_add_zb);
		bt_yuantu = (Button)findViewById(R.id.bt_yuantu);
		bt_add_zb.setOnClickListener(this);
		bt_yuantu.setOnClickListener(this);
				
		tv_fczs = (TextView)findViewById(R.id.tv_fczs);
		lv_zhidingcs = (ListView)findViewById(R.id.lv_zhidingcs);
		ll_tesefxzb = (LinearLayout)findViewById(R.id.ll_tesefxzb);
		lv_tesefxzb= (ListView)findViewById(R.id.lv_tesefxzb);
		lv_jianyanbgzb= (ListView)findViewById(R.id.lv_jianyanbgzb);
		
		// One adapter class serves all three lists; the type constant picks which kind of rows
		// each renders.
		zhidingcsAdapter = new JianYanBGAdapter(this, JianYanBGAdapter.TYPE_ZHIDINGCS);
		tesefxzbAdapter = new JianYanBGAdapter(this, JianYanBGAdapter.TYPE_TESEFXZB);
		jianyanbgzbAdapter = new JianYanBGAdapter(this, JianYanBGAdapter.TYPE_JIANYANBGZB);
		lv_zhidingcs.setAdapter(zhidingcsAdapter);
		lv_tesefxzb.setAdapter(tesefxzbAdapter);
		lv_jianyanbgzb.setAdapter(jianyanbgzbAdapter);
		if (report!= null) {
			// A shibiebz of 2 sends a one-off confirmation request at creation. Value 4 and all
			// other values send nothing.
			if(report.getShibiebz() == 2) {
				//确认未读的检测
				new ConfirmInspection().execute();
			} else if(report.getShibiebz() == 4) {
			}
			// Only the full-report path sets this text. When opened with an id only, tv_fczs keeps
			// its layout value.
			tv_fczs.setText(StringUtils.formatDouble(report.getFuchazs(),2)); // 地方设置复查指数
			zhidingcsAdapter.setJianyanbgid(report.getJianyanbgid());
			tesefxzbAdapter.setJianyanbgid(report.getJianyanbgid());
			jianyanbgzbAdapter.setJianyanbgid(report.getJianyanbgid());
		} else {
			// Id-only launch: the bare report carries just the id, so later reads such as
			// getShibiebz return whatever a fresh InspectionReport holds.
			String jianyanbgid = this.getIntent().getStringExtra("id");
			// 只带id打开时也要有报告：添加指标、设置返回和刷新都读它
			report = new InspectionReport();
			report.setJianyanbgid(jianyanbgid);
			zhidingcsAdapter.setJianyanbgid(jianyanbgid);
			tesefxzbAdapter.setJianyanbgid(jianyanbgid);
			jianyanbgzbAdapter.setJianyanbgid(jianyanbgid);
		}
		
		tv_zb_settins.setOnClickListener(this);
		
		// Static reference to the most recently created instance.
		activity = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMTestDetailPage"); // 统计页面		
		MobclickAgent.onResume(this); // 监听onResume事件		
		// Reloads on each return to the foreground, so data changed by another screen shows up
		// without a manual refresh.
		if(report != null)
		    new GetReportDetail().execute(report.getJianyanbgid());
		else {
			String jianyanbgid = this.getIntent().getStringExtra("id");
			new GetReportDetail().execute(jianyanbgid);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMTestDetailPage"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this); // 监听onPause 事件	
	}
	
	@Override
	public void onClick(View v) {
		// isFastClick filters repeated taps so a child screen is not started twice.
		if (!ViewClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.bt_add_zb: // + 添加指标
				MobclickAgent.onEvent(this, "UMTestDetailEventAddQuota");
				Intent intent = new Intent(this,AddZhibiaoActivity.class);
			    intent.putExtra("type", 1);
			    intent.putExtra("jianyanbgid", report.getJianyanbgid());
			    
			    // 在装配好自己的数据之后，去取已经加载好的数据
			    String[] zdzbs = new String[zhidingcsAdapter.getZhidingcs() == null ? 0 : zhidingcsAdapter.getZhidingcs().size()];
			    int no = 0;
			    if (zhidingcsAdapter.getZhidingcs() != null) {
			        for(ZhiDingCS zhidingcs : zhidingcsAdapter.getZhidingcs()){
			        	zdzbs[no++] = zhidingcs.getZhibiaomc();
			        }
			    }
			    String[] jybgzbs = new String[jianyanbgzbAdapter.getJianyanbgzb() == null ? 0 : jianyanbgzbAdapter.getJianyanbgzb().size()];
			    int no2 = 0;
			    if (jianyanbgzbAdapter.getJianyanbgzb() != null) {
			        for(JianYanbgzb jianYanbgzb:jianyanbgzbAdapter.getJianyanbgzb()){
			        	jybgzbs[no2++] = jianYanbgzb.getZhibiaomc();
			        }
			    }
			    intent.putExtra("zdzbs",  zdzbs);
			    intent.putExtra("jybgzbs",jybgzbs);
				// Request code 2 is matched in onActivityResult to trigger a reload.
				this.startActivityForResult(intent, 2);
				break;
			case R.id.bt_yuantu: // 查看原图
				MobclickAgent.onEvent(this, "UMTestDetailEventViewPic");
				Intent intent1 = new Intent(this,InspectionReportPhotoActivity.class);
				// The report goes back out as JSON under the same "report" key that onCreate
				// parses.
				intent1.putExtra("report", JsonUtil.format(report));
				this.startActivityForResult(intent1, 5);
				break;
			case R.id.btn_zb_settings:
				MobclickAgent.onEvent(this, "UMTestDetailEventSetting");
				Intent intent2 = new Intent(this,MineSettingIndexActivity.class);
				this.startActivityForResult(intent2, 1);
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1, 2 and JianYanBGAdapter.REQUEST_EDIT all reload the detail on RESULT_OK. Code 5
		// closes this screen instead.
		switch (requestCode) {
		case 1: // 选择/刷新用户设置 页面
			if(resultCode == RESULT_OK){
				new GetReportDetail().execute(report.getJianyanbgid());
			}
			break;
		case 2: // 添加指标页面
			if(resultCode == RESULT_OK){
				new GetReportDetail().execute(report.getJianyanbgid());
			}
			break;
		case JianYanBGAdapter.REQUEST_EDIT: // 设置测试值页面
			if(resultCode == RESULT_OK){
				new GetReportDetail().execute(report.getJianyanbgid());
			}
			break;
		// On RESULT_OK the photo was deleted, so this detail screen closes and the list underneath
		// shows again.
		case 5: // 查看原图 删除拍照后，返回定位到列表页面
			if(resultCode == RESULT_OK){
				this.finish();
			}
			break;
		}
	}
	
	/**
	 * Sends the confirmation for the current report off the UI thread. retVal is 1 on success and
	 * -99 otherwise, but onPostExecute decides by result alone.
	 */
	class ConfirmInspection extends AsyncTask<Void,Void,Integer> {
        
		private RestData<Void> result=null;
		@Override
		protected Integer doInBackground(Void... params) { //非UI线程
			int retVal=-99;
			try {
				result= BizXApp.getInstance().confirmInspection(report.getJianyanbgid());				
				if (result.isOk()) {
					retVal=1;
				}
			} catch (Exception e) {
			}
			return retVal;
		}

		@Override
		protected void onPreExecute() { //预执行
		}
		
		@Override
		protected void onPostExecute(Integer retVal){
			if (!result.isOk()) {
				UIUtil.handleCommonError(InspectionReportDetailActivity.this, result);
			}
		}			
	}
	
	/**
	 * Fetches the report detail for the id in params[0] and rebuilds the three lists on the UI
	 * thread.
	 */
	class GetReportDetail extends AsyncTask<String, Void, Integer> {

		private RestData<JanYanbgDetail> result=null;
		@Override
		protected Integer doInBackground(String... params) {
			int retVal=-99;
			try {
				result= BizXApp.getInstance().getReportsDetail(params[0]);				
				if (result.isOk()) {
					retVal=1;
				}
			} catch (Exception e) {
				// Only the message is logged; result keeps whatever was assigned before the throw.
				Log.e(TAG, ""+e.getMessage());
			}
			return retVal;
		}

		@Override
		protected void onPreExecute() { //预执行
		}
		
		@Override
		protected void onPostExecute(Integer retVal){
			// On an error response the views keep their previous content and handleCommonError
			// reports it.
			if (!result.isOk()) {
				UIUtil.handleCommonError(InspectionReportDetailActivity.this, result);
			}else if(result.getData()!=null){
				// Non-empty list: hide the tip, show the list, and recompute its height so all
				// rows fit inside the ScrollView. Empty or null: give the adapter an empty list so
				// rows from an earlier load vanish, then show the tip.
				if(result.getData().getZhidingcs() != null &&  result.getData().getZhidingcs() .size() >0){
					InspectionReportDetailActivity.this.tv_null_tip.setVisibility(View.GONE);
					InspectionReportDetailActivity.this.lv_zhidingcs.setVisibility(View.VISIBLE);
					zhidingcsAdapter.setZhidingcs(result.getData().getZhidingcs());
					UIUtil.setListViewHeightBasedOnChildren(lv_zhidingcs);
				}else{
					zhidingcsAdapter.setZhidingcs(new ArrayList<ZhiDingCS>());
					InspectionReportDetailActivity.this.lv_zhidingcs.setVisibility(View.GONE);
					InspectionReportDetailActivity.this.tv_null_tip.setVisibility(View.VISIBLE);
				}
				
				// Same show-list-or-tip rule as the first section, using tv_null_tip2.
				if(result.getData().getJianyanbgzb() != null && result.getData().getJianyanbgzb().size() > 0){
					InspectionReportDetailActivity.this.tv_null_tip2.setVisibility(View.GONE);
					InspectionReportDetailActivity.this.lv_jianyanbgzb.setVisibility(View.VISIBLE);
					jianyanbgzbAdapter.setJianyanbgzb(result.getData().getJianyanbgzb());
					UIUtil.setListViewHeightBasedOnChildren(lv_jianyanbgzb);
				}else{
					jianyanbgzbAdapter.setJianyanbgzb(new ArrayList<JianYanbgzb>());
					InspectionReportDetailActivity.this.lv_jianyanbgzb.setVisibility(View.GONE);
					InspectionReportDetailActivity.this.tv_null_tip2.setVisibility(View.VISIBLE);
				}
				
				// This section has no tip; the whole container is hidden when empty. The adapter
				// keeps any earlier data.
				if(result.getData().getTesefxzb() != null && result.getData().getTesefxzb().size() > 0){
					ll_tesefxzb.setVisibility(View.VISIBLE);
					tesefxzbAdapter.setTesefxzb(result.getData().getTesefxzb());
					UIUtil.setListViewHeightBasedOnChildren(lv_tesefxzb);
				}else{
					ll_tesefxzb.setVisibility(View.GONE);
				}
				// All three adapters receive the same shibiebz from report, not from the fetched
				// detail.
				zhidingcsAdapter.setSBCode(report.getShibiebz());
				tesefxzbAdapter.setSBCode(report.getShibiebz());
				jianyanbgzbAdapter.setSBCode(report.getShibiebz());
				
				zhidingcsAdapter.notifyDataSetChanged();
				tesefxzbAdapter.notifyDataSetChanged();
				jianyanbgzbAdapter.notifyDataSetChanged();
				
				// A refresh returns the view to the top.
				ScrollView scrollView = (ScrollView) findViewById(R.id.inspection_scroll);
				scrollView.smoothScrollTo(0,0);
			}
		}			
	}
}
