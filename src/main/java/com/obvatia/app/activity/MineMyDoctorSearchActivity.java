/*
 * Lets the user search doctors by keyword, page through the results and add one of them to their
 * own doctor list. The search button and the pull gestures all go through refreshData, which
 * starts a QueryDoctorTask; its onPostExecute fills the shared data list and refreshes the
 * adapter. The keyword field and pageIndex are shared state that these three entry points set
 * before each query. Tapping a row starts an AddMyDoctorTask, which closes the screen when the add
 * succeeds. Returning OK from the add-other screen also closes it.
 */
package com.obvatia.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.Const;
import com.obvatia.app.adapter.MyDoctorAdapter;
import com.obvatia.app.data.MyDoctor;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 查找医生
 * 
 */
public class MineMyDoctorSearchActivity extends BaseSherlockActivity
							implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	private final static String TAG = MineMyDoctorSearchActivity.class.getSimpleName();
	/**
	 * Request code that onActivityResult checks, so only the result of the add-other screen can
	 * close this activity.
	 */
	private static final int REQUEST_ADD_DOCTOR = 1;
	
	@ViewInject(R.id.mine_mydoctor_search_content)
	private EditText ET_searchContent;	
	@ViewInject(R.id.no_data_tip)
	private TextView TV_nodataTip;
	private PullToRefreshListView listView;
	
	private MyDoctorAdapter adapter = null;
	/**
	 * Backing list shared with the adapter; it is changed only in onPostExecute, on the UI thread,
	 * and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<MyDoctor> data = new ArrayList<MyDoctor>();
	/**
	 * Intent extra naming the doctors already added; onItemClick checks it with a plain substring
	 * search.
	 */
	private String mydoctorList;
	

	/**
	 * Keyword captured only when the search button is tapped; later pull refreshes reuse it, so
	 * edited text has no effect until search is tapped again.
	 */
	private String guanjianz = "";
	/**
	 * Result page number, starting at 1; reset on each new search or pull-down and raised on each
	 * pull-up.
	 */
	private int pageIndex = 1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.mine_mydoctor_search);
		
		setContentView(R.layout.activity_mine_mydoctor_search);	
		ViewUtils.inject(this);
		
		mydoctorList =getIntent().getStringExtra("mydoctor_list");
		listView = (PullToRefreshListView)findViewById(R.id.mine_mydoctor_search_listView);
		adapter = new MyDoctorAdapter(this,data);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which appends the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		
		// The action bar's right image opens the screen for adding a doctor who is not in the
		// search results.
		ImageView IV_rightImageView = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.rightImageView);
		IV_rightImageView.setVisibility(View.VISIBLE);
        IV_rightImageView.setImageResource(R.drawable.nav_addressbook);
        IV_rightImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ViewClickUtils.isFastClick() ){
					MobclickAgent.onEvent(MineMyDoctorSearchActivity.this,"UMMineDoctorSearchEventAdd");
					Intent intent = new Intent(MineMyDoctorSearchActivity.this,MineMyDoctorAddOtherActivity.class);
					MineMyDoctorSearchActivity.this.startActivityForResult(intent,REQUEST_ADD_DOCTOR);
				}
			}
		});
        
        ImageView IV_search = (ImageView) findViewById(R.id.mine_mydoctor_search_btn);
        IV_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ViewClickUtils.isFastClick() ){
					MobclickAgent.onEvent(MineMyDoctorSearchActivity.this,"UMMineDoctorSearchEventSearch");
					guanjianz = ET_searchContent.getText().toString();
					// A new search always starts again from page 1 and replaces the list.
					pageIndex = 1;
					refreshData(pageIndex, Const.ACTION_PULL_DOWN_TO_REFRESH);
				}
			}
		});
        
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		MobclickAgent.onPageStart("UMMineDoctorSearchPage");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("UMMineDoctorSearchPage");				
	    MobclickAgent.onPause(this);	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The add-other screen reports success with RESULT_OK, and this screen then closes as
		// well.
		if (requestCode == REQUEST_ADD_DOCTOR && resultCode == RESULT_OK){
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshData(int pageIndex,int action){
		// Keyword, page and action go in as strings because the task's parameter type is String;
		// doInBackground parses them back.
		new QueryDoctorTask().execute(guanjianz,String.valueOf(pageIndex),String.valueOf(action));
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		refreshData(pageIndex, Const.ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Raised before the request: on page 2, a pull-up asks for page 3, and onPostExecute drops
		// it back to 2 if page 3 fails or comes back empty.
		pageIndex++;
		refreshData(pageIndex, Const.ACTION_PULL_UP_TO_REFRESH);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(!ViewClickUtils.isFastClick() ){
			MobclickAgent.onEvent(this,"UMMineDoctorSearchEventChange");
			// The code treats list position 1 as data index 0, so each row maps to the entry one
			// place before its position.
			MyDoctor doctor = data.get(position - 1);
			// An empty or missing list skips the check and always tries the add.
			if( !StringUtils.isEmpty(mydoctorList) && mydoctorList.contains(doctor.getYishengbh()) ){
				
				Toast.makeText(this,"此医生已经添加过了", Toast.LENGTH_LONG).show();
				
			}else{
				// The doctor's number is passed as the task's only parameter.
				new AddMyDoctorTask().execute(doctor.getYishengbh());
			}
		}
	}
	
	/**
	 * 添加到我的医生
	 * 
	 */
	protected class AddMyDoctorTask extends AsyncTask<String, Integer, Integer>{
		private RestData<Void> result = null;

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(MineMyDoctorSearchActivity.this,"");
		}

		@Override
		protected Integer doInBackground(String... params) {
			// -99 marks failure; it becomes 1 only when the server reports success.
			int retVal=-99;
    		try{  			    			
    			result = BizXApp.getInstance().addMyDoctor(params[0]);
    			
    			if (result.isOk()){
    				retVal = 1;
    			}
    		}catch(Exception e){
    			Log.e(TAG, e.getLocalizedMessage());
    		}

			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			UIUtil.dismissProgressDialog();

			// On success the screen closes and the user returns to the screen that opened it.
			if (!result.isOk()){
				UIUtil.handleCommonError(MineMyDoctorSearchActivity.this,  result);
			}else{
				MineMyDoctorSearchActivity.this.finish();
			}
		}
		
	}

	
	/**
	 * 从服务端获取医生信息数据
	 * 
	 */
	protected class QueryDoctorTask extends AsyncTask<String, Integer, Integer> {
		private RestData<ArrayList<MyDoctor>> result = null;
		private int action;

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(MineMyDoctorSearchActivity.this,"");
		}

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {		
				// A null or empty keyword is normalised to "" before the request.
				String s = StringUtils.isEmpty(params[0])?"":params[0];
				int yema = Integer.valueOf(params[1]);
				// Stored in a field so onPostExecute, which receives only retVal, knows whether to
				// replace or append.
				action = Integer.valueOf(params[2]);
				
				result = BizXApp.getInstance().searchDoctor(s,yema);
				
				if (result.isOk()) {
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

			// 上拉没有取到新的一页时页码退回，下次上拉再取这一页
			if (action == Const.ACTION_PULL_UP_TO_REFRESH && (!result.isOk() || result.getData() == null || result.getData().isEmpty())) {
				pageIndex--;
			}
			if (!result.isOk()) {				
				UIUtil.handleCommonError(MineMyDoctorSearchActivity.this, result);
				listView.onRefreshComplete();
			} else {
				// A pull-down or new search replaces the list, while a pull-up keeps the rows
				// already shown and appends to them.
				if(action == Const.ACTION_PULL_DOWN_TO_REFRESH){
					data.clear();
				}
				
				try {
					ArrayList<MyDoctor> tmp = result.getData();
					if(tmp != null && !tmp.isEmpty()){
						if(action == Const.ACTION_PULL_DOWN_TO_REFRESH){
							data.addAll(tmp);
						}else{
							data.addAll(tmp);
						}
					}
					// The empty-data tip follows the whole list, not the latest page, so an empty
					// later page keeps the earlier rows visible.
					if(data.isEmpty()){
						TV_nodataTip.setVisibility(View.VISIBLE);
					}else{
						TV_nodataTip.setVisibility(View.GONE);
					}					

				} catch (Exception e) {
				}
				
				adapter.notifyDataSetChanged();
				// Stops the pull indicator; the error branch calls it too, so the gesture always
				// ends.
				listView.onRefreshComplete();
			}
			
		}		
		
	}	

}
