/*
 * Lets the user pick drugs, either one or several, from a catalogue grouped by category or by
 * typing a name, and hands the choice back to the caller. onCreate reads the intent extras
 * "morChoose", "yaoList" and "yao", wires the views and starts GetYaoPinLB, whose onPostExecute
 * fills group_list and item_list for MyExpandableListViewAdapter. Tapping a catalogue row or the
 * add image either sets the single choice _yp or appends to yaoList, which YaoAdapter shows in the
 * grid. Confirming puts the choice as JSON in the "YP" extra with result code 1 and finishes. Each
 * handler keeps the empty tip, the grid and the top button visible or hidden to match the current
 * selection.
 */
package com.obvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.YaoPinInfo;
import com.obvatia.app.data.YaoPinList;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.ScreenUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.CustomExpandableListView;
import com.obvatia.app.widget.GridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class AddDrugActivity extends BaseSherlockActivity implements OnClickListener{
	private String TAG = "AddDrugActivity";
	/**
	 * Parallel to group_list: index i holds the drugs of the category named by group_list.get(i),
	 * and onPostExecute fills both lists together.
	 */
	private List<List<YaoPinInfo>> item_list;	// drugs of each category
	private LayoutInflater inflater;
	
	// drug catalogue grouped by category
	private CustomExpandableListView expandableListView;
	private List<String> group_list;	// category names
	private MyExpandableListViewAdapter viewAdapter;
	
	// drugs selected in multi-select mode
	private GridView llData;
	private YaoAdapter adapter;

	@ViewInject(R.id.drugs_null_tip)
	TextView tv_null_tip;
	@ViewInject(R.id.records_detail_btn)
	Button btn_drug_top;
	@ViewInject(R.id.add_drug_edit)
	EditText et_drug;
	@ViewInject(R.id.drug_body_img)
	ImageView iv_add;
	TextView iv_sure;
	
	private List<Integer> tmp_list;
	/**
	 * onPostExecute appends one entry per category, and each entry is the same tmp_list object,
	 * which grows by one per category.
	 */
	private List<List<Integer>> item_list2;
	
	/**
	 * Single-mode choice; null means nothing is chosen, and confirming then returns an empty
	 * string.
	 */
	private YaoPinInfo _yp = null;
	
	/**
	 * Read from the "morChoose" extra, defaulting to false when the extra is absent.
	 */
	private boolean canBeChooseMore = false;	// whether several drugs may be selected
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_drug);
		inflater = LayoutInflater.from(this);
		
		canBeChooseMore = this.getIntent().getBooleanExtra("morChoose", false);
		
		llData = (GridView) findViewById(R.id.ll_data);
		adapter = new YaoAdapter();
		llData.setAdapter(adapter);
		
		// Fills the @ViewInject fields, so it has to run before tv_null_tip, btn_drug_top, et_drug
		// or iv_add are first used below.
		ViewUtils.inject(this);
		
		this.getWindow().setSoftInputMode(   
		    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		
		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true, R.string.history_medical_add_drug);
		// confirm button in the action bar
		iv_sure = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.rightTextView);
		iv_sure.setVisibility(View.VISIBLE);
		iv_sure.setText("确认");
		iv_sure.setTextSize(18);
		
		group_list = new ArrayList<String>();
		item_list = new ArrayList<List<YaoPinInfo>>();
		tmp_list =  new ArrayList<Integer>();
		item_list2 = new ArrayList<List<Integer>>();
		
		expandableListView = (CustomExpandableListView) findViewById(R.id.expendlist);
		expandableListView.setGroupIndicator(null);
		expandableListView.setDivider(null);
		viewAdapter = new MyExpandableListViewAdapter(this);
		expandableListView.setAdapter(viewAdapter);
		
		// In multi-select mode the caller's earlier choices arrive as a JSON array; a parse error
		// is swallowed, which leaves yaoList empty so the empty tip shows.
		if(canBeChooseMore){
			String json = this.getIntent().getStringExtra("yaoList");
			ArrayList<YaoPinInfo> list = null;
			try {
				list = JsonUtil.parseList(json, YaoPinInfo[].class);
				if(list!=null){
					this.yaoList.addAll(list);
					this.adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
			
			if(this.yaoList.size()<1){
				llData.setVisibility(View.GONE);
				tv_null_tip.setVisibility(View.VISIBLE);
			}
			else{
				tv_null_tip.setVisibility(View.GONE);
				llData.setVisibility(View.VISIBLE);
			}
			
			// The top button is hidden in multi-select mode because the choices are shown in the
			// grid.
			btn_drug_top.setVisibility(View.GONE);
			
		}
		else{
			llData.setVisibility(View.GONE);
		}
		
		btn_drug_top.setOnClickListener(this);
		
		iv_add.setOnClickListener(this);
		
		iv_sure.setOnClickListener(this);
		
		String ypmc = this.getIntent().getStringExtra("yao");
		// This check runs in both modes, so a "yao" extra makes the top button visible even after
		// it was hidden for multi-select.
		if(ypmc!=null && !ypmc.equals("")){
			// The drug passed in is the current choice, so confirming straight away hands it back.
			_yp = JsonUtil.parse(ypmc, YaoPinInfo.class);
			btn_drug_top.setVisibility(View.VISIBLE);
			btn_drug_top.setText(_yp.getYaopinmc());
			tv_null_tip.setVisibility(View.GONE);
		}else if(!canBeChooseMore)
			tv_null_tip.setVisibility(View.VISIBLE);
		
		
		// Started after every view is set up; the result is applied on the UI thread in
		// onPostExecute.
		new GetYaoPinLB().execute();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightTextView:	// confirm: return the selection
			// Multi-select returns the whole yaoList as a JSON array, possibly empty; single mode
			// returns _yp as JSON or an empty string. Result code 1 is set in both branches.
			if(this.canBeChooseMore){
				Intent it = new Intent();
				it.putExtra("YP", JsonUtil.format(this.yaoList));
				this.setResult(1, it);
			}
			else{
				Intent it = new Intent();
				if(this._yp!=null)
					it.putExtra("YP", JsonUtil.format(this._yp));
				else it.putExtra("YP", "");
				this.setResult(1, it);
			}
			finish();
			break;
		// Clears only the single choice; yaoList is not touched.
		case R.id.records_detail_btn:	// clear the single selection
			_yp = null;
			tv_null_tip.setVisibility(View.VISIBLE);
			btn_drug_top.setVisibility(View.GONE);
			break;
		case R.id.drug_body_img:	// add the typed drug name
			String str = et_drug.getText().toString();
			// Typed entries get only a name. In multi-select mode duplicates are detected by name,
			// so typing "X" twice adds one entry, whereas catalogue taps compare drug codes
			// instead.
			if(str!=null && !str.equals("")){
				if(this.canBeChooseMore){
					boolean isContain = false;
					for(YaoPinInfo info : this.yaoList){
						if(info.getYaopinmc().equals(str)){
							isContain = true;
							break;
						}
					}
					if(!isContain){
						YaoPinInfo info = new YaoPinInfo();
						info.setYaopinmc(str);
						this.yaoList.add(info);
						this.adapter.notifyDataSetChanged();
					}
					if(this.yaoList.size()>0){
						tv_null_tip.setVisibility(View.GONE);
						this.llData.setVisibility(View.VISIBLE);
					}
					else{
						tv_null_tip.setVisibility(View.VISIBLE);
						this.llData.setVisibility(View.GONE);
					}
				}
				else{
					YaoPinInfo info = new YaoPinInfo();
					info.setYaopinmc(str);
					_yp = info;
					tv_null_tip.setVisibility(View.GONE);
					btn_drug_top.setVisibility(View.VISIBLE);
					btn_drug_top.setText(str);
				}
				// The field is cleared only after a non-empty name is accepted; empty input shows
				// a toast and leaves the field as it is.
				et_drug.setText("");
			}else{
				Toast.makeText(AddDrugActivity.this, "请输入药品名称", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
		// Only ACTION_DOWN is checked, and the event is passed on to super in every case, so
		// touches still reach the views.
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// hide the soft keyboard when touching outside the input field
			View v = getCurrentFocus();
			if(ScreenUtils.isShouldHideInput(v, ev)){ 
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				ScreenUtils.hideSoftInput(v.getWindowToken(), im);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	/**
	 * The multi-select choices; it is initialized at declaration, so YaoAdapter can count it
	 * before onCreate fills it.
	 */
	private ArrayList<YaoPinInfo> yaoList = new ArrayList<YaoPinInfo>();
	class YaoAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return yaoList.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads yaoList by position directly, so getItem and getItemId are not needed
			// to show the rows.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final YaoPinInfo info = yaoList.get(position);
			if(convertView==null)
				convertView = inflater.inflate(R.layout.select_yao_item, null);
			
			// The inflated row layout's root is cast straight to Button; reused views are cast the
			// same way.
			Button but = (Button) convertView;
			
			but.setText(info.getYaopinmc());
			
			// tapping a selected drug removes it
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					yaoList.remove(info);
					adapter.notifyDataSetChanged();
					
					if(yaoList.size()<1){
						tv_null_tip.setVisibility(View.VISIBLE);
						llData.setVisibility(View.GONE);
					}
					else{
						tv_null_tip.setVisibility(View.GONE);
						llData.setVisibility(View.VISIBLE);
					}
					
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Holders are stored in the view tag so that recycled rows skip the findViewById lookups.
	 */
	class ItemHolder
	{
		public TextView txt;
		public ImageView img;
	}
	class GroupHolder
	{
		public TextView text;
		public LinearLayout layout;
		public ImageView img;
	}
	class MyExpandableListViewAdapter extends BaseExpandableListAdapter
	{
		private Context context;
		public MyExpandableListViewAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getGroupCount() {
			return group_list.size();
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on item_list having an entry for every index of group_list, which holds
			// because onPostExecute adds to both in the same loop.
			return item_list.get(groupPosition).size();
		}
		@Override
		public Object getGroup(int groupPosition) {
			return group_list.get(groupPosition);
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return item_list.get(groupPosition).get(childPosition);
		}
		@Override
		public long getGroupId(int groupPosition) {
			// Ids are the positions themselves.
			return groupPosition;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder groupHolder = null;
	        if(convertView == null)
	        {
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_drug_head, null);
				groupHolder = new GroupHolder();
				groupHolder.text = (TextView) convertView.findViewById(R.id.drug_head_text);
				groupHolder.layout = (LinearLayout) convertView.findViewById(R.id.drug_head);
				groupHolder.img = (ImageView) convertView.findViewById(R.id.drug_head_img);
				convertView.setTag(groupHolder);
	        }
	        else
	        {
	        	groupHolder = (GroupHolder) convertView.getTag();
	        }
	        groupHolder.text.setText(group_list.get(groupPosition));
	        // Groups 0, 1 and 2 get their own colours, and every later group shares
	        // drug_add_item4; with five categories, the fourth and fifth look the same.
	        if(groupPosition == 0)
	        {
	        	groupHolder.layout.setBackgroundColor(getResources().getColor(R.color.drug_add_item1));
	        }
	        else if(groupPosition == 1)
        	{
        		groupHolder.layout.setBackgroundColor(getResources().getColor(R.color.drug_add_item2));
        	}
	        else if(groupPosition == 2)
        	{
        		groupHolder.layout.setBackgroundColor(getResources().getColor(R.color.drug_add_item3));
        	}
	        else
	        {
	        	groupHolder.layout.setBackgroundColor(getResources().getColor(R.color.drug_add_item4));
	        }
	        // The arrow is reset on every bind, so recycled views show the expansion state of the
	        // group they now display.
	        if(isExpanded){
	        	groupHolder.img.setBackgroundResource(R.drawable.arrow_up);
			}
			else{
				groupHolder.img.setBackgroundResource(R.drawable.arrow_down);
			}
			return convertView;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ItemHolder itemHolder = null;
    		 if(convertView==null)
    		 {
    			 convertView = LayoutInflater.from(context).inflate(R.layout.activity_drug_body, null);
    			 itemHolder = new ItemHolder();
    			 itemHolder.txt = (TextView) convertView.findViewById(R.id.drug_body_txt);
    			 itemHolder.img = (ImageView) convertView.findViewById(R.id.drug_body_img);
    			 convertView.setTag(itemHolder);
    		 }
    		 else
    		 {
    			 itemHolder = (ItemHolder) convertView.getTag();
    		 }
    		 
    		 // _yp is set in both modes. In multi-select mode duplicates are found by drug code;
    		 // list entries with a null code, such as typed names, never match, so a catalogue
    		 // drug is added even if a typed entry has the same name.
    		 final YaoPinInfo pinInfo = item_list.get(groupPosition).get(childPosition);
    		 itemHolder.txt.setText(pinInfo.getYaopinmc());
    		 convertView.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				_yp = pinInfo;
    				if(canBeChooseMore){
    					boolean isContain = false;
    					for(YaoPinInfo info : yaoList){
    						if(info.getYaopinbh()!=null && info.getYaopinbh().equals(pinInfo.getYaopinbh())){
    							isContain = true;
    							break;
    						}
    					}
    					if(!isContain){
    						yaoList.add(pinInfo);
    						adapter.notifyDataSetChanged();
    					}
    					if(yaoList.size()>0){
    						tv_null_tip.setVisibility(View.GONE);
    						llData.setVisibility(View.VISIBLE);
    					}
    					else{
    						tv_null_tip.setVisibility(View.VISIBLE);
    						llData.setVisibility(View.GONE);
    					}
    				}else{
    					tv_null_tip.setVisibility(View.GONE);
    					btn_drug_top.setVisibility(View.VISIBLE);
    					btn_drug_top.setText(pinInfo.getYaopinmc());
    				}
    			}
    		 });
			return convertView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	class GetYaoPinLB extends AsyncTask<Void, Void, Integer>
	{
		private RestData<ArrayList<YaoPinList>> result=null;
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -99 when the fetch throws or is not ok; onPostExecute ignores this value and
			// inspects result instead.
			int retVal=-99;
			try{
				result=BizXApp.getInstance().getDrugList();
				if(result.isOk()){
					retVal=1;
				}

			}catch(Exception e){
				// Appending "" turns a null exception message into the string "null" for the log.
				Log.e(TAG, e.getMessage()+"");
			}
			return retVal;
		}
	
		@Override
		protected void onPreExecute() {
		}
		@Override
    	protected void onPostExecute(Integer res) {
			// result is still null when getDrugList threw, and then the catalogue is left empty
			// with no message.
			if (result == null) {
				return;
			}
			if (!result.isOk()) {
				UIUtil.handleCommonError(AddDrugActivity.this, result);
			} else {
				if (result.getData() != null) {
					// Clearing first means a rerun replaces the catalogue rather than duplicating
					// it; tmp_list and item_list2 are not cleared.
					group_list.clear();
					item_list.clear();
					ArrayList<YaoPinList> lists = result.getData();
					
					for (YaoPinList yaoPinList : lists) {
						tmp_list.add(R.drawable.ic_launcher);
						item_list2.add(tmp_list);
						group_list.add(yaoPinList.getYaopinfl());
						item_list.add(yaoPinList.getYaopinlb());
					}					
				}
				// Runs on every ok result, including one whose data is null.
				viewAdapter.notifyDataSetChanged();
			}
		}
	}
}
