/*
 * Shows the user's condition records in an expandable list fed page by page from BizXApp, with
 * pull-down to reload the first page and pull-up to append the next. GetData fetches a page and
 * either replaces or extends the shared list, depending on the action it was given. DelBingqinzs
 * deletes one record remotely and drops it from the list without refetching. The list is reloaded
 * from page 1 on every onResume, so records added on the AddBqzsActivity screen appear on return.
 * Two tip views are shown whenever the list is empty.
 */
package com.obvatia.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.adapter.BqzsAdapter;
import com.obvatia.app.data.Bingqingzs;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.Refreshable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ConditionReportActivity extends BaseSherlockActivity                                        
	implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ExpandableListView>,
			   Refreshable {
	
	private static String TAG = ConditionReportActivity.class.getSimpleName();
	/**
	 * Passed as the second GetData parameter to choose between replacing the list and appending to
	 * it.
	 */
	public static final int ACTION_PULL_DOWN_TO_REFRESH = 1; //下拉刷新
	public static final int ACTION_PULL_UP_TO_REFRESH = 2; //上拉刷新
	//列表为空时显示的提示
	@ViewInject(R.id.report_tip)
	TextView view_tip;
	@ViewInject(R.id.report_tip2)
	TextView view_tip2;

	private List<Bingqingzs> list = new ArrayList<Bingqingzs>();
	private BqzsAdapter adapter;
	private PullToRefreshExpandableListView el_data;
	//页索引
	private int pageIndex = 1;
	/**
	 * Record picked in the delete dialog, kept so DelBingqinzs can remove it from the list after
	 * the call succeeds.
	 */
	private Bingqingzs delzs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_condition_report);
		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true, R.string.text_bqzs);
		
		TextView rightTV = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.rightTextView);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setTextSize(30);
		rightTV.setText("+");
		rightTV.setOnClickListener(this);
		
		// Must run before the adapter is built below, since it fills the tip views the adapter
		// receives.
		ViewUtils.inject(this);
		
		//设置上下拉刷新view	
		el_data = (PullToRefreshExpandableListView) findViewById(R.id.el_data);
		//适配
		adapter = new BqzsAdapter(ConditionReportActivity.this,el_data,view_tip,view_tip2);
		el_data.setOnItemLongClickListener(new MyListener());
		// BOTH enables pulling in either direction, which calls onPullDownToRefresh or
		// onPullUpToRefresh.
		el_data.setMode(PullToRefreshBase.Mode.BOTH);
		el_data.setOnRefreshListener(this);
		el_data.getRefreshableView().setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that ViewClickUtils.isFastClick reports are ignored.
		if (!ViewClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.rightTextView:
				MobclickAgent.onEvent(this, "UMDiseaseEventAdd");
				Intent intent = new Intent(this,AddBqzsActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("UMDiseasePage");
    	MobclickAgent.onResume(this);
    	// Resets paging so the reload starts from the first page and replaces the list.
    	pageIndex = 1;
    	new GetData().execute(pageIndex,ACTION_PULL_DOWN_TO_REFRESH);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMDiseasePage");
    	MobclickAgent.onPause(this);
	}
	
	//列表长按，删除记录对话框
	private class MyListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				final int position, long id) {
			if (!ViewClickUtils.isFastClick()) {
				MobclickAgent.onEvent(ConditionReportActivity.this, "UMDiseaseEventDelete");
				Dialog alertDialog = new AlertDialog.Builder(ConditionReportActivity.this).
			                            setTitle("确定删除？").
			                            setMessage("您确定删除该条记录吗？").
			                            setPositiveButton("确定", new DialogInterface.OnClickListener() {			                     				
			            				public void onClick(DialogInterface dialog, int which) {		   					   
	
			            					// The long-pressed flat position is mapped to its
			            					// group index, which indexes list.
			            					delzs = list.get(ExpandableListView.getPackedPositionGroup(((ExpandableListView) parent).getExpandableListPosition(position)));
			            					new DelBingqinzs().execute(delzs.getBingqingzsid());
			            					dialog.dismiss();
			            				}
			            			}).
			                            setNegativeButton("取消", new DialogInterface.OnClickListener() {   
			                                public void onClick(DialogInterface dialog, int which) {  
			                                	dialog.dismiss();  
			                                }  
			                            }). 
			                            create(); 
				alertDialog.show();  
			}
			// Returns true even for ignored fast clicks, so the long press is always consumed.
			return true;
		}
		
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		//下拉刷新
		pageIndex=1;
		refreshData(pageIndex,ACTION_PULL_DOWN_TO_REFRESH);
	}
	
	/**
	 * pageIndex advances before the request; GetData steps it back if no page arrives.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		//上拉刷新
		refreshData(++pageIndex,ACTION_PULL_UP_TO_REFRESH);
	}
	
	@Override
	public void onRefresh() {
		//下拉刷新
		pageIndex=1;
		// Lets other screens reload this list from the first page through Refreshable.
		refreshData(pageIndex,ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onRefreshCount() {
	}
	
	//获取列表数据
	private void refreshData(int pageindex,int actionflag) {
    	new GetData().execute(pageindex,actionflag);
    }
	
	//删除记录
	class DelBingqinzs extends AsyncTask<String, Void, Integer> {
		
		/**
		 * Stays null when delBQZS throws, and onPostExecute then only dismisses the progress
		 * dialog.
		 */
		private RestData<Void> result = null;
		@Override
		protected Integer doInBackground(String... params) {

			int retVal = -99;
			try {
				result = BizXApp.getInstance().delBQZS(params[0]);					
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			return retVal;
		}
		
		@Override
		protected void onPreExecute(){
			UIUtil.showProgressDialog(ConditionReportActivity.this, "");
		}
		
		@Override
		protected void onPostExecute(Integer ret) {
			UIUtil.dismissProgressDialog();
			if (result == null) {
				return;
			}
			if (!result.isOk()) {
				UIUtil.handleCommonError(ConditionReportActivity.this, result);
			} else {
				//刷新列表&减少一行
				list.remove(delzs);
				if (list.size() == 0) {
					view_tip.setVisibility(View.VISIBLE);
					view_tip2.setVisibility(View.VISIBLE);
				}else {
					view_tip.setVisibility(View.GONE);
					view_tip2.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged(); //刷新
			}
		}
		
	}
	
	//获取列表数据
	class GetData extends AsyncTask<Integer, Void, Integer> {
		private int action;
		private RestData<ArrayList<Bingqingzs>> result = null;

		@Override
		protected Integer doInBackground(Integer... params) {

			int retVal = -99;
			try {
				// Stored before the request so onPostExecute knows the action even when the
				// request throws.
				action = params[1]; //获取操作方式（上下，拉）
				result = BizXApp.getInstance().getBingQingZSList(params[0]);						
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			return retVal;
		}
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer ret) {
			// 上拉没有取到新的一页时页码退回，下次上拉再取这一页
			if (action == ACTION_PULL_UP_TO_REFRESH && (result == null || !result.isOk() || result.getData() == null || result.getData().isEmpty())) {
				// Example: at page 3 a pull-up asks for page 4; if it fails or returns no rows,
				// pageIndex goes back to 3.
				pageIndex--;
			}
			// A null result means the request threw; the refresh spinner is stopped and the list
			// left as is.
			if (result == null) {
				el_data.onRefreshComplete();
				return;
			}
			if (!result.isOk()) {
				UIUtil.handleCommonError(ConditionReportActivity.this,result);
				el_data.onRefreshComplete();
			} else {
				// A successful result with null data leaves the list untouched, but the tips and
				// refresh state below are still updated.
				if(result.getData() != null){
					//操作成功，判断拉动方式，如果是下拉则刷新，则重置list。
					if(action == ACTION_PULL_DOWN_TO_REFRESH){
						list.clear();
						if(result.getData().size() > 0){
							list.addAll(result.getData());
						}
					}
					//上拉刷新不重置list
					else{
						if(result.getData().size() > 0){
							list.addAll(result.getData());
						}
					}
					adapter.setData(list);
				}				
				// Tips follow the list size after the merge, e.g. a pull-down that returns nothing
				// clears the list and shows them.
				if (list.size() == 0) {
					view_tip.setVisibility(View.VISIBLE);
					view_tip2.setVisibility(View.VISIBLE);
				}else {
					view_tip.setVisibility(View.GONE);
					view_tip2.setVisibility(View.GONE);
				}				
				adapter.notifyDataSetChanged(); //刷新				
				el_data.onRefreshComplete(); //刷新完成
			}
		}
	}
}
