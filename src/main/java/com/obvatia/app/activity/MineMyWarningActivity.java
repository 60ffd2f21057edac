/*
 * Shows the user's checkup reminders and medication reminders in one list and opens the edit
 * screen for a new or tapped reminder. Each onResume starts a QueryMyWarningTask, which fetches
 * both reminder lists in the background. Its onPostExecute turns every record into a MyWarning
 * with a type flag and its JSON body, then refreshes the adapter. onItemClick reads that type flag
 * and JSON body back to tell the edit screen which kind of reminder it is opening.
 */
package com.obvatia.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.adapter.MyWarningAdapter;
import com.obvatia.app.data.Fuchatx;
import com.obvatia.app.data.Fuyaotx;
import com.obvatia.app.data.MyWarning;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.JsonUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 我的复查与用药提醒
 * 
 */
@SuppressLint("SimpleDateFormat")
public class MineMyWarningActivity extends BaseSherlockActivity 
						implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{

	/**
	 * Action codes passed to refreshData; QueryMyWarningTask receives neither these nor the page
	 * number.
	 */
	public static final int ACTION_PULL_DOWN_TO_REFRESH = 1;	
	public static final int ACTION_PULL_UP_TO_REFRESH = 2;
	private final static String TAG = MineMyWarningActivity.class.getSimpleName();
	
	/**
	 * Found with findViewById in onCreate rather than by injection.
	 */
	private TextView TV_nodataTip;	
	private PullToRefreshListView listView;
	
	private MyWarningAdapter adapter = null;
	private ArrayList<MyWarning> data = new ArrayList<MyWarning>();

	private int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.mine_warning);

		setContentView(R.layout.activity_mine_mywarning);
		ViewUtils.inject(this);

		TextView TV_rightTextView = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.rightTextView);
		TV_rightTextView.setVisibility(View.VISIBLE);
		// The right action-bar text is turned into a large "+" button that opens the edit screen
		// with no extras, for a new reminder.
		TV_rightTextView.setTextSize(30f);
		TV_rightTextView.setPadding(8, 8, 8, 8);
		TV_rightTextView.setText("+");

		TV_rightTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ViewClickUtils.isFastClick()) {
					MobclickAgent.onEvent(MineMyWarningActivity.this,"UMMineTipsEventAdd");
					Intent intent = new Intent(MineMyWarningActivity.this, MineMyWarningOperationActivity.class);
					MineMyWarningActivity.this.startActivity(intent);
				}

			}
		});

		TV_nodataTip = (TextView) findViewById(R.id.no_data_tip);
		
		listView = (PullToRefreshListView)findViewById(R.id.mine_mywarning_listview);
		adapter = new MyWarningAdapter(this,data);
		// DISABLED offers no pull gestures, so loading comes only from onResume.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("UMMineTipsPage");
	    MobclickAgent.onResume(this); 
	    
	    // Reloading on every resume means changes made on the edit screen are visible on return.
	    pageIndex = 1;
	    refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("UMMineTipsPage");	
	    MobclickAgent.onPause(this);	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!ViewClickUtils.isFastClick()) {
			MobclickAgent.onEvent(this,"UMMineTipsEventAdd");
			Intent intent = new Intent(this, MineMyWarningOperationActivity.class);
			// Position 1 maps to data index 0, as the list's first position holds no reminder.
			MyWarning warning = data.get(position-1);
			// Type 0 marks checkup reminders and any other value marks medication reminders,
			// matching the values set in onPostExecute.
			if (warning.getType() == 0) {
				intent.putExtra("fuchatxid", warning.getId());
				intent.putExtra("fuchatx", warning.getJsonBody());
				intent.putExtra("type", MineMyWarningOperationActivity.TYPE_FUCHA);
			}else {
				intent.putExtra("fuyaotxid", warning.getId());
				intent.putExtra("fuyaotx", warning.getJsonBody());
				intent.putExtra("type", MineMyWarningOperationActivity.TYPE_FUYAO);
			}
			startActivity(intent);
		}
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshData(pageIndex,ACTION_PULL_DOWN_TO_REFRESH);			
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshData(pageIndex,ACTION_PULL_UP_TO_REFRESH);
	}
	
	private void refreshData(int pageIndex,int action){
		// Each call runs the same full query of both lists, whatever the page or action.
		new QueryMyWarningTask().execute();
	}

	/**
	 * 从服务端获取提醒信息数据
	 * 
	 */
	protected class QueryMyWarningTask extends AsyncTask<Integer, Integer, Integer> {
		private RestData<ArrayList<Fuchatx>> fcResult = null;
		private RestData<ArrayList<Fuyaotx>> fyResult = null;

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(MineMyWarningActivity.this, "");
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int retVal = -99;
			try {				
				// The two lists are fetched one after the other, and retVal is 1 only when both
				// succeed.
				fcResult = BizXApp.getInstance().listFuchatx();
				fyResult =BizXApp.getInstance().listFuyaotx();
				
				if (fcResult.isOk() && fyResult.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			UIUtil.dismissProgressDialog();

			// Only one error is shown; a failure in the checkup list takes precedence over one in
			// the medication list.
			if (!fcResult.isOk()) {
				UIUtil.handleCommonError(MineMyWarningActivity.this, fcResult);
			} else if(!fyResult.isOk()){
				UIUtil.handleCommonError(MineMyWarningActivity.this, fyResult);
			} else {
				try {
					// Cleared first, so the list is rebuilt from scratch on every load.
					data.clear();
					ArrayList<MyWarning> tx = new ArrayList<MyWarning>();
					Calendar calendar = Calendar.getInstance();
					// Pattern for the reminder date and time strings joined end to end, e.g. year,
					// month, day, hour and minute as twelve digits.
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
					if (fcResult.getData() != null) {
						for(Fuchatx fuchatx : fcResult.getData()){
							MyWarning mw = new MyWarning();
							mw.setType(0);
							mw.setId(fuchatx.getFuchatxid());
							// If a date fails to parse, the catch below runs before tx is copied
							// into data, so the list stays empty.
							calendar.setTime(format.parse(fuchatx.getTixingrq()+fuchatx.getTixingsj()));
							mw.setContent(fuchatx.getMiaoshu());
							mw.setOpened(fuchatx.getZhuangtai() == 1);
							mw.setJsonBody(JsonUtils.dataToStr(fuchatx));
							tx.add(mw);
						}
					} 
					
					// Medication reminders are added after every checkup reminder, so the checkup
					// reminders come first in the list.
					if (fyResult.getData() != null) {
						for(Fuyaotx fuyaotx : fyResult.getData()){
							MyWarning mw = new MyWarning();
							mw.setType(1);
							mw.setId(fuyaotx.getFuyaotxid());
							mw.setContent(fuyaotx.getYaopinmc());
							mw.setOpened(fuyaotx.getZhuangtai() == 1);
							mw.setJsonBody(JsonUtils.dataToStr(fuyaotx));
							tx.add(mw);
						}
					}
					
					if (!tx.isEmpty()) {
						data.addAll(tx);
					}
					if(data.isEmpty()){
						TV_nodataTip.setVisibility(View.VISIBLE);
					}else{
						TV_nodataTip.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage());
				}
				adapter.notifyDataSetChanged();
				// Stops any refresh indicator after the adapter is updated; this runs only when
				// both requests succeeded.
				listView.onRefreshComplete();
			}
		}
	}
}
