/*
 * Loads three illness lists from the server once, shows each in a GridView whose last cell opens a
 * picker, and saves all three whenever a picker returns. GetGanBinLeixingTask fills
 * currentbinList, historybinList and librarybinList and sets loaded. The adapters read those same
 * lists directly, and each trailing button sends its list as JSON to a picker started for a
 * result. onActivityResult parses the reply by request code, replaces the matching list in place,
 * refreshes its adapter and starts UpdateGanBinLeixingTask, which builds one GanBingLeixing from
 * the current contents of all three lists.
 */
package com.obvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.data.BinDuJiYin;
import com.obvatia.app.data.GanBingLeixing;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.ZhenduanjiluDetail.Jibin;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.GridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Shows three button grids (current illnesses, past illnesses, and a third list of BinDuJiYin
 * items). They are loaded from the server once in onCreate and edited in picker activities. After
 * every accepted edit, once they have loaded, all three lists are sent back together.
 */
public class HepaticTypeActivity extends BaseSherlockActivity {
	
	private GridView currentGv;
	private GridView historyGv;
	private GridView libraryGv;
	
	private CurrentIllnessAdapter cAdapter;
	private HistoryIllnessAdapter hAdapter;
	private LibraryIllnessAdapter lAdapter;
	
	private static final String TAG = "HepaticTypeActivity";
	/**
	 * Request codes tell onActivityResult which list a reply belongs to; the current and history
	 * pickers are the same activity, so only the code separates them.
	 */
	private static final int REQUEST_CURRENT = 11;
	private static final int REQUEST_HISTORY = 12;
	private static final int REQUEST_LIBRARY = 13;
	
	/**
	 * Shared by the adapters, the pickers (sent as JSON) and both tasks; they are changed with
	 * clear() then addAll(), so the same instances stay referenced.
	 */
	private ArrayList<Jibin> currentbinList = new ArrayList<Jibin>();
	private ArrayList<Jibin> historybinList = new ArrayList<Jibin>();
	private ArrayList<BinDuJiYin> librarybinList = new ArrayList<BinDuJiYin>();
	// 已存的肝病类型读到之后才能保存：三项总是一起发送
	private boolean loaded = false;

	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hepatic_type);
		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true, R.string.text_gblx);
		
		currentGv = (GridView) findViewById(R.id.current_illness);
		historyGv = (GridView) findViewById(R.id.history_illness);
		libraryGv = (GridView) findViewById(R.id.library_illness);
		
		cAdapter = new CurrentIllnessAdapter(this);
		hAdapter = new HistoryIllnessAdapter(this);
		lAdapter = new LibraryIllnessAdapter(this);
		
		// Until GetGanBinLeixingTask finishes, each list is empty, so each grid shows only its add
		// button (count 0 + 1 = 1).
		currentGv.setAdapter(cAdapter);
		historyGv.setAdapter(hAdapter);
		libraryGv.setAdapter(lAdapter);
		
		// Started only here, so if it fails, saves stay refused until the activity is created
		// again.
		new GetGanBinLeixingTask().execute();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("UMLiverishPage");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("UMLiverishPage");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only the presence of data is checked, not resultCode. A picker that finishes without an
	    // intent changes nothing. Before the saved lists have loaded, a save would overwrite the other
	    // two with empty lists, so the choice is refused.
	    if (data != null && !loaded) {
	    	UIUtil.handleCommonError(this, null);
	    } else if (data != null) {
	        switch (requestCode) {
	        case REQUEST_CURRENT:
	        	// jbList is the same key the adapters use when sending the list to the picker.
	        	String listStr = data.getStringExtra("jbList");
	        	 // A null or empty string leaves the list as it was and skips both the analytics
	        	 // event and the save.
	        	 if (listStr != null && !listStr.equals("")) {
	 			    ArrayList<Jibin> list = new Gson().fromJson(listStr,
	 					     new TypeToken<ArrayList<Jibin>>(){}.getType());
	 			    // Gson returns null for a JSON null; the list is then kept, but the save below
	 			    // still runs and resends the unchanged lists.
	 			    if (list != null) {
	 			    	currentbinList.clear();
	 			    	currentbinList.addAll(list);
	 			    	cAdapter.notifyDataSetChanged();
	 			    }
	 			   MobclickAgent.onEvent(this, "UMLiverishEventSave");
	 			   // Each save sends all three lists, so editing one also rewrites the other two
	 			   // with whatever they currently hold.
	 			   new UpdateGanBinLeixingTask().execute();
	 			}
	        	break;
	        case REQUEST_HISTORY:
	        	String listStrhis = data.getStringExtra("jbList");
	        	 if (listStrhis != null && !listStrhis.equals("")) {
	 			    ArrayList<Jibin> list = new Gson().fromJson(listStrhis,
	 					     new TypeToken<ArrayList<Jibin>>(){}.getType());
	 			    if(list != null) {
	 			    	historybinList.clear();
	 			    	historybinList.addAll(list);
	 			    	hAdapter.notifyDataSetChanged();
	 			    }
	 			   MobclickAgent.onEvent(this, "UMLiverishEventSave");
	 			   new UpdateGanBinLeixingTask().execute();
	 			}
	        	break;
	        	
	        case REQUEST_LIBRARY:
	        	String listStrlib = data.getStringExtra("jbList");
	        	 if (listStrlib != null && !listStrlib.equals("")) {
	 			    // Parsed as BinDuJiYin rather than Jibin, matching the element type of
	 			    // librarybinList.
	 			    ArrayList<BinDuJiYin> list = new Gson().fromJson(listStrlib,
	 					     new TypeToken<ArrayList<BinDuJiYin>>(){}.getType());
	 			    if(list != null) {
	 			    	librarybinList.clear();
	 			    	librarybinList.addAll(list);
	 			    	lAdapter.notifyDataSetChanged();
	 			    }
	 			   MobclickAgent.onEvent(this, "UMLiverishEventSave");
	 			   new UpdateGanBinLeixingTask().execute();
	 			}
	        	break;
	        default:break;
	        }
	    }
	}
	
	public class LibraryIllnessAdapter extends BaseAdapter {
		   private Context mContext;
		   private LayoutInflater mInflator;

		   public LibraryIllnessAdapter(Context context) {
		      mContext = context;
		      mInflator = LayoutInflater.from(mContext);
		   }

		   @Override
		   public int getCount() {
		      // One cell more than there are items: positions 0 to size-1 show items and position
		      // size is the add-or-modify button, e.g. 2 items give a count of 3 with the button
		      // at position 2.
		      return librarybinList.size() + 1;
		   }

		   @Override
		   public Object getItem(int position) {
		      // getView takes items from librarybinList itself, so nothing needs them through the
		      // adapter.
		      return null;
		   }

		   @Override
		   public long getItemId(int posistion) {
		      return posistion;
		   }
		   @Override
		   public View getView(int position, View view, ViewGroup vg) {
		      // A new view is inflated on every call and the recycled view argument is not used,
		      // so each cell's text and listener are set from scratch.
		      View view1 = null;
		      if(position == librarybinList.size()){
		    	  // The trailing button uses the framed layout; both layouts must contain
		    	  // R.id.diagnosisBtn for the lookup below.
		    	  view1 = mInflator.inflate(R.layout.activity_diagnosisrecords_btn_red_frame, null);
		      } else {
		    	  view1 = mInflator.inflate(R.layout.activity_diagnosisrecords_btn_red, null);
		      }
		      Button btn = (Button) view1.findViewById(R.id.diagnosisBtn);
		      if(position == librarybinList.size()){
		    	  btn.setText("添加或修改");
		    	  btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!ViewClickUtils.isFastClick()) {
							MobclickAgent.onEvent(HepaticTypeActivity.this, "UMLiverishEventSelect");
							// The picker gets a title from R.string.library_illness and the
							// current list as JSON; its reply comes back to onActivityResult under
							// REQUEST_LIBRARY.
							Intent intent = new Intent(HepaticTypeActivity.this, SelectBinDuJiYinActivity.class);
							intent.putExtra("name", HepaticTypeActivity.this.getResources().getString(R.string.library_illness));
							intent.putExtra("jbList", JsonUtil.format(librarybinList));
							startActivityForResult(intent, REQUEST_LIBRARY);
				    	 }
					}
				  });
		      } else {
		    	  BinDuJiYin jibin = librarybinList.get(position);
			      // Library items are labelled by getBingdujymc(), while the two illness grids use
			      // Jibin's getJibingmc().
			      btn.setText(jibin.getBingdujymc());
		      }
		      return view1;
		   }
		   
		   class ViewHolder {
		      Button btn;
		   }
	}
	
	public class HistoryIllnessAdapter  extends BaseAdapter {
		   private Context mContext;
		   private LayoutInflater mInflator;

		   public HistoryIllnessAdapter(Context context) {
		      mContext = context;
		      mInflator = LayoutInflater.from(mContext);
		   }

		   @Override
		   public int getCount() {
		      // Same layout as the library grid: historybinList.size() items followed by one add
		      // button.
		      return historybinList.size() + 1;
		   }

		   @Override
		   public Object getItem(int position) {
		      return null;
		   }

		   @Override
		   public long getItemId(int posistion) {
		      return posistion;
		   }

		   @Override
		   public View getView(int position, View view, ViewGroup vg) {
		      View view1 = null;
		      if(position == historybinList.size()){
		    	  view1 = mInflator.inflate(R.layout.activity_diagnosisrecords_btn_red_frame, null);
		      } else {
		    	  view1 = mInflator.inflate(R.layout.activity_diagnosisrecords_btn_red, null);
		      }
		      Button btn = (Button) view1.findViewById(R.id.diagnosisBtn);
		      if(position == historybinList.size()){
		    	  btn.setText("添加或修改");
		    	  btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!ViewClickUtils.isFastClick()) {
							MobclickAgent.onEvent(HepaticTypeActivity.this, "UMLiverishEventSelect");
							// Same picker activity as the current-illness grid; the title string
							// and REQUEST_HISTORY tell the two apart.
							Intent intent = new Intent(HepaticTypeActivity.this, SelectIllnessActivity.class);
							intent.putExtra("name", HepaticTypeActivity.this.getResources().getString(R.string.history_illness));
							intent.putExtra("jbList", JsonUtil.format(historybinList));
					    	startActivityForResult(intent, REQUEST_HISTORY);
						}
					}
				  });
		      } else {
		    	  Jibin jibin = historybinList.get(position);
			      btn.setText(jibin.getJibingmc());
		      }
		      return view1;
		   }

		   class ViewHolder {
		      Button btn;
		   }
	}
	
	public class CurrentIllnessAdapter extends BaseAdapter {
		   private Context mContext;
		   private LayoutInflater mInflator;

		   public CurrentIllnessAdapter(Context context) {
		      mContext = context;
		      mInflator = LayoutInflater.from(mContext);
		   }

		   @Override
		   public int getCount() {
		      return currentbinList.size() + 1;
		   }

		   @Override
		   public Object getItem(int position) {
		      return null;
		   }

		   @Override
		   public long getItemId(int posistion) {
		      return posistion;
		   }

		   @Override
		   public View getView(int position, View view, ViewGroup vg) {
		      View view1 = null;
		      if(position == currentbinList.size()){
		    	  view1 = mInflator.inflate(R.layout.activity_diagnosisrecords_btn_red_frame, null);
		      } else {
		    	  view1 = mInflator.inflate(R.layout.activity_diagnosisrecords_btn_red, null);
		      }
		      Button btn = (Button) view1.findViewById(R.id.diagnosisBtn);
		      if(position == currentbinList.size()){
		    	  btn.setText("添加或修改");
		    	  btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!ViewClickUtils.isFastClick()) {
							MobclickAgent.onEvent(HepaticTypeActivity.this, "UMLiverishEventSelect");
							Intent intent = new Intent(HepaticTypeActivity.this, SelectIllnessActivity.class);
							intent.putExtra("name", HepaticTypeActivity.this.getResources().getString(R.string.current_illness));
							intent.putExtra("jbList", JsonUtil.format(currentbinList));
					    	// REQUEST_CURRENT routes the picker's reply to currentbinList in
					    	// onActivityResult.
					    	startActivityForResult(intent, REQUEST_CURRENT);
				    	}
					}
				  });
		      } else {
		    	  Jibin jibin = currentbinList.get(position);
			      btn.setText(jibin.getJibingmc());
		      }
		      return view1;
		   }

		   class ViewHolder {
		      Button btn;
		   }
	}
	
	protected class UpdateGanBinLeixingTask extends AsyncTask<Integer, Integer, Integer> {
		private RestData<GanBingLeixing> result = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int retVal = -99;
			try {
				// Built fresh from the three lists as they stand when the task runs.
				GanBingLeixing gblx = new GanBingLeixing();
				
				// History goes to setBingshilb, library to setJiyinglb and current to
				// setQuezhenlb; GetGanBinLeixingTask reads those same three fields back into the
				// same lists.
				gblx.setBingshilb(historybinList);
				gblx.setJiyinglb(librarybinList);
				gblx.setQuezhenlb(currentbinList);
				
				result = BizXApp.getInstance().updateGanBingLeiXing(gblx);
				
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
			// result stays null when the request threw
			if (result != null && !result.isOk()) {
				// Only a failure reported by the server is shown; a successful save and a thrown
				// request both stay silent apart from the log.
				UIUtil.handleCommonError(HepaticTypeActivity.this, result);
			}
		}
	}
	
	protected class GetGanBinLeixingTask extends AsyncTask<Integer, Integer, Integer> {
		private RestData<GanBingLeixing> result = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int retVal = -99;
			try {
				result = BizXApp.getInstance().getGanBingLeiXing();
				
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
			// result stays null when the request threw
			if (result == null) {
				// A thrown request leaves loaded false, so every later picker reply is refused.
				return;
			}
			if (!result.isOk()) {
				UIUtil.handleCommonError(HepaticTypeActivity.this, result);
			}  else {
				// Set on any ok response, even one without data; the lists then stay empty, and a
				// later save sends empty lists for the ones not edited.
				loaded = true;
				if(result.getData() != null) {
					GanBingLeixing gblx = result.getData();
					if(gblx != null){
						// Each list is replaced in place, and all three adapters are refreshed so
						// the grids show the loaded items.
						currentbinList.clear();
						currentbinList.addAll(gblx.getQuezhenlb());
						
						historybinList.clear();
						historybinList.addAll(gblx.getBingshilb());
						
						librarybinList.clear();
						librarybinList.addAll(gblx.getJiyinglb());
						
						cAdapter.notifyDataSetChanged();
						hAdapter.notifyDataSetChanged();
						lAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
}
