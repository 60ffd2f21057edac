/*
 * Hosts the main tabbed screen: five fragments sit in a pager with swiping turned off, driven by a
 * tab indicator, and the middle slot is a placeholder that tab selection steps over. Each tab
 * change refreshes the action bar and the content through the selected fragment. Every onStart
 * runs a login check on a worker thread. That check renews the token once 80% of its lifetime has
 * passed, schedules a renewal timer and a periodic connectivity check, checks for a newer app
 * version, loads system parameters and tries device binding. A location client runs from creation
 * until its first fix, whose coordinates feed the same binding; both timers are cancelled on stop,
 * destroy and logout.
 */
package com.obvatia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obvatia.app.BizXApp;
import com.obvatia.app.alarm.AlarmProviderFactory;
import com.obvatia.app.data.MyToken;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.SystemParameters;
import com.obvatia.app.data.VersionObject;
import com.obvatia.app.data.Yonghu;
import com.obvatia.app.fragment.BaseIconFragment;
import com.obvatia.app.fragment.BaseIconFragmentPagerAdapter;
import com.obvatia.app.fragment.ContentFragment;
import com.obvatia.app.fragment.HistoryFragment;
import com.obvatia.app.fragment.HospitalFragment;
import com.obvatia.app.fragment.KbFragment;
import com.obvatia.app.fragment.MineFragment;
import com.obvatia.app.util.NetworkUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.SwipeViewPager;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContentActivity extends BaseSherlockFragmentActivity {
	
	/**
	 * Assigned in onCreate to the most recently created activity and returned by getInstance;
	 * nothing in this class resets it.
	 */
	public static ContentActivity instance;
	
	public static ContentActivity getInstance() {
		return instance;
	}

	private static final String TAG = ContentActivity.class.getSimpleName();
	
	private SwipeViewPager pager;
	private List<BaseIconFragment> fragments;
	private TabPageIndicator indicator;
	
	//当前显示的Fragment索引
	private volatile int tabIndex = 1;
	
	/**
	 * Periodic connectivity check started by autoLogin; null means none is running, which
	 * autoLogin tests before creating another.
	 */
	private Timer timer = null;
	/**
	 * One-shot timer that reruns autoLogin after 80% of the token lifetime; clearTimer cancels it
	 * before each renewal.
	 */
	private Timer tokenTimer = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(getSupportActionBar(), R.layout.actionbar_content);
		setContentView(R.layout.activity_content);
		// Set before initFragment and location run, so anything they trigger can already reach
		// this activity through getInstance.
		instance = this;
		// Builds the pager and indicator, which onStart uses right after onCreate returns.
		initFragment();
		location();
	}
	/**
	 * Builds the five pages in a fixed order: index 0 KbFragment, 1 HistoryFragment, 2 a plain
	 * placeholder, 3 HospitalFragment, 4 MineFragment. The literals 1 and 2 used elsewhere in this
	 * class depend on this order.
	 */
	private void initFragment() {		
		fragments = new ArrayList<BaseIconFragment>();
		
	    //KbFragment
		BaseIconFragment kb = new KbFragment();
		kb.setTitle(getResources().getString(R.string.kb));
		kb.setIconResId(R.drawable.tab_icon_kb);
		fragments.add(kb);
		
		//HistoryFragment
		BaseIconFragment history = new HistoryFragment();
		history.setTitle(getResources().getString(R.string.history));
		history.setIconResId(R.drawable.tab_icon_history);
		fragments.add(history);

		//占位
		fragments.add(new BaseIconFragment());
		
		//HospitalFragment
		BaseIconFragment hospital = new HospitalFragment();
		hospital.setTitle(getResources().getString(R.string.hospital));
		hospital.setIconResId(R.drawable.tab_icon_hospital);
		fragments.add(hospital);
		
		//MineFragment
		BaseIconFragment mine = new MineFragment();
		mine.setTitle(getResources().getString(R.string.mine));
		mine.setIconResId(R.drawable.tab_icon_mine);
		fragments.add(mine);
		
        //set adapter
        FragmentPagerAdapter adapter = new BaseIconFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        
        pager = (SwipeViewPager)this.findViewById(R.id.main_tab_pager);
        // A limit of 4 keeps all five pages alive once created, so switching tabs does not destroy
        // and recreate fragments.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        //禁用滑动
        pager.setSwipeEnable(false);
        //禁用滑动返回
        super.setSwipeBackEnable(false);
        
		//page indicator
        indicator = (TabPageIndicator)this.findViewById(R.id.main_tab_indicator);
        indicator.setBackgroundColor(Color.rgb(249, 249, 249));
        indicator.setViewPager(pager);
        
        //listen indicator change
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			// Index 2 is the placeholder, so landing on it moves one more step in the direction of
			// travel: from tab 0 or 1 it jumps to 3, and from tab 3 or 4 it jumps to 1. tabIndex
			// still holds the previous tab here, because changedFragment only overwrites it
			// afterwards.
			public void onPageSelected(int position) {
				if(position == 2 && (tabIndex <position)) {
					pager.setCurrentItem(position + 1, false);
					changedFragment(position + 1);
				}
				else if(position == 2 && (tabIndex >position)) {
					pager.setCurrentItem(position - 1, false);
					changedFragment(position - 1);
				}
				else {
					changedFragment(position);
				}
			}
        });
        
        //指示器重选监听
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
			public void onTabReselected(int position) {
				// The placeholder at index 2 is skipped; any other reselected tab refreshes its
				// fragment in place.
				if(position != 2) {
					((ContentFragment)fragments.get(position)).onRefresh();
				}
			}
        });
        //初始化菜单项状态
        LinearLayout linearLayout = (LinearLayout) indicator.getChildAt(0);  
        // Walks the indicator's tab row and hands each TextView to the fragment at the same index;
        // the placeholder's tab at index 2 is disabled so it cannot be tapped.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {  
            if (linearLayout.getChildAt(i) instanceof TextView) {  
                TextView childView = (TextView) linearLayout.getChildAt(i); 
                // 0 is a fully transparent color, which clears the default tab background.
                childView.setBackgroundColor(0);
                
                if(i==2) {
                	childView.setEnabled(false);
                }else {
                	childView.setEnabled(true);
                }
                
                fragments.get(i).setTabView(childView);
            }  
        }
        //首页初始化显示
        indicator.onPageSelected(1);
	}
	
	//切换内容
	private void changedFragment(int idx) {
		//刷新ActionBar
		View tabsActionBarView = getSupportActionBar().getCustomView();
	 	// The fragment receives the shared custom action-bar views so it can fill them for its own
	 	// tab.
	 	ImageView leftIV = (ImageView)tabsActionBarView.findViewById(R.id.leftImageView);
		TextView titleTV = (TextView)tabsActionBarView.findViewById(R.id.title);
		TextView rightTV = (TextView)tabsActionBarView.findViewById(R.id.rightTextView);
		ImageView rightIV = (ImageView)tabsActionBarView.findViewById(R.id.rightImageView);
		ContentFragment currentFragment = (ContentFragment)fragments.get(idx);
		currentFragment.onRefreshActionBar(leftIV, titleTV, rightTV,rightIV);
		//刷新内容
		currentFragment.onRefresh();
		//保存索引
		tabIndex = idx;
	}
	
	//自动登录
	private void autoLogin(){
		// Called from onStart on the UI thread, and again from the tokenTimer thread when a
		// renewal is due.
		try {
			//dismiss dialog
			UIUtil.dismissLogoutDialog();
			//判断程序是否在第一次运行
			if(BizXApp.getInstance().isFristRun()) {
				//清除登录标志位
				BizXApp.getInstance().clearLoginFlag();
				// On first run the login flag is cleared and the guide screen opens; the token,
				// version, parameter and binding work is all skipped.
				Intent intent = new Intent();
				intent.setClass(this, GuideActivity.class);
				startActivity(intent);
			}else {
				//在工作线程中处理自动登录
				new Thread() {
					public void run() {
						Log.d(TAG, "Auto login: " + BizXApp.getInstance().isLogined() + " last login time: " + BizXApp.getInstance().getLoginTime() + " expires: " + BizXApp.getInstance().getExpires());
						
						//如果没有可用网络，直接切换到登录界面
						if(!NetworkUtil.isNetworkAvailable(ContentActivity.this)) {
							// Without a network, both timers are cancelled and the login flag is
							// cleared before the login screen opens, so no stale renewal fires
							// later.
							clearTimer();
							//清除登录标志位
							BizXApp.getInstance().clearLoginFlag();
							//跳登录界面
							runOnUiThread(new Runnable() {
								public void run() {
									Intent intent = new Intent(ContentActivity.this, LoginActivity.class);
									startActivity(intent);
									logout();
								}	
							});
							return;
						}
						else if(BizXApp.getInstance().isLogined() && (System.currentTimeMillis() - BizXApp.getInstance().getLoginTime()) <= (BizXApp.getInstance().getExpires() * 0.8)) {
							
						}
						else {
							// The token is renewed only once 80% of its lifetime has passed, and
							// the empty branch above keeps a fresh token. For example, with
							// expires at 3,600,000 ms, a login 2,900,000 ms ago passes the
							// 2,880,000 ms limit and reaches this branch, while one 2,800,000 ms
							// ago does not.
							clearTimer();
							//清除登录标志位
							BizXApp.getInstance().clearLoginFlag();
							//expired and request new token
							MyToken newToken = BizXApp.getInstance().autoLogin();
							// A null or invalid token, or a login flag that is still cleared after
							// the attempt, sends the user to login and ends the thread here.
							if(newToken == null || !newToken.isValidate() || !BizXApp.getInstance().isLogined()) {
								//跳登录界面
								runOnUiThread(new Runnable() {
									public void run() {
										Intent intent = new Intent(ContentActivity.this, LoginActivity.class);
										startActivity(intent);
										logout();
									}					
								});
								return;
							}
							//设置定时器
							tokenTimer = new Timer();
							// The next renewal runs after 80% of the lifetime, for example
							// 2,880,000 ms when expires is 3,600,000.
							tokenTimer.schedule(new TimerTask() {
								public void run() {
									autoLogin();
								}
							},(int)(BizXApp.getInstance().getExpires() * 0.8));
							//启动提醒
							runOnUiThread(new Runnable() {
								public void run() {
									// Alarms start only after a successful renewal, and on the UI
									// thread.
									startRequestAlarm();
								}					
							});
						}
						//check new version
						checkVersion(ContentActivity.this);
						//load sys parameters
						new LoadSysParameters().execute();
						//定时检测服务连接
						if(timer == null) {
							timer = new Timer();
							// The first check runs after 1 s and then every 8 s. A missing or
							// failed user response cancels this timer and passes the result to the
							// common error handler for the current activity.
							timer.schedule(new TimerTask() {
								public void run() {
									RestData<Yonghu> tmpRestData = BizXApp.getInstance().getYonghu();
									if(tmpRestData == null || !tmpRestData.isOk()) {
										if(timer != null) {
											timer.cancel();
										}
										timer = null;
										UIUtil.handleCommonError(ActivityManager.getActivityManager().current(), tmpRestData);
									}
								}
							},1000,8000);
						}
						
						// Also called from the location callback, so binding happens once both a
						// login and a location fix are available.
						bindService();
					}
				}.start();
			}
		} catch (Exception e) {
			// Only exceptions thrown on the calling thread land here; failures inside the worker
			// thread are not caught by this block.
			Log.e(TAG,e.getLocalizedMessage(),e);
		}
	}
	
	//user logout
	public void logout(){
		// Cancels both timers and returns the view to tab 1; the login state itself is left
		// unchanged.
		clearTimer();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//切换到首页
				indicator.onPageSelected(1);
				changedFragment(1);
			}
		});
	}
	
	/**
	 * Registered with the location client in location(); it stores the first fix and triggers
	 * binding.
	 */
	private BDLocationListener myListener;  
    private LocationClient mLocClient;
    //用户地理地址
   	private double longitude; // 经度，
    private double latitude; // 纬度，
	/**
	 * Zeroing both coordinates marks them as unknown, because bindService accepts only positive
	 * values as a fix.
	 */
	private void location(){
		longitude = 0;
        latitude = 0;
		
		myListener = new MyLocationListenner();
		mLocClient = new LocationClient(this);  
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        // Keeps running until the first non-null fix, when the listener stops it.
        mLocClient.start();
	}
	
	//已登录且取得位置后绑定设备
	public void bindService() {
		// Starts the task only when logged in, a channelId value is stored and both coordinates
		// are positive; otherwise nothing happens.
		if(BizXApp.getInstance().isLogined() && BizXApp.getInstance().getVal("channelId") != null 
				&& longitude > 0 && latitude > 0) {
			new BindServiceTask().execute();
		}
	}
	
	private void startRequestAlarm(){
		//定时拉取系统事件
		AlarmProviderFactory.startAlarm(this);		
	}
	
	/**
	 * A RESULT_OK reruns changedFragment on the current tab, reloading both its action bar and its
	 * content.
	 */
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A result other than RESULT_OK leaves the current tab as is.
		if(resultCode==RESULT_OK){
			//refresh
			changedFragment(tabIndex);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// When logged out, the view is forced to tab 1; otherwise the last tab is refreshed. The
		// login check then runs in either case.
		if(!BizXApp.getInstance().isLogined()) {
			indicator.onPageSelected(1);
			changedFragment(1);
		}else {
			changedFragment(tabIndex);
		}
		autoLogin();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMMainPage"); //统计页面
		MobclickAgent.onResume(this);		  		//统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMMainPage"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();	
		// Timers stop while the screen is not visible; the next onStart recreates them through
		// autoLogin.
		clearTimer();
	}
	
	@Override
	public void onDestroy() {
		clearTimer();
		//停止定位
		if (mLocClient != null) {  
			mLocClient.stop();  
		}  
		super.onDestroy();
	}
	
	public void clearTimer(){
		if(tokenTimer != null) {
			tokenTimer.cancel();
		}
		tokenTimer = null;
		if(timer != null) {
			timer.cancel();
		}
		timer = null;
	}
	
	/**
	 * Static, so any activity can run it; it works on its own thread and shows dialogs on the
	 * given activity's UI thread. Without a network it only sleeps 5 s and ends without retrying.
	 */
	public static void checkVersion(final Activity activity) {
		new Thread() {
			public void run() {
				if(!NetworkUtil.isNetworkAvailable(activity)) {
					try {
						Thread.sleep(5000);
					} catch (Exception e) {}
				}
				else {
					final RestData<VersionObject> rest = BizXApp.getInstance().getNewVersion();
					if(rest != null && rest.isOk() && rest.getData() != null && rest.getData().getGengxinbbh() != null) {
						try {
							PackageInfo pi=activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
							// Matching version names, compared ignoring case, end the check; a
							// missing package entry is logged and the dialog still shows.
							if(pi.versionName.equalsIgnoreCase(rest.getData().getGengxinbbh()))
								return;
						} catch (PackageManager.NameNotFoundException e) {
							Log.e(TAG,e.getLocalizedMessage(),e);
						}
						// getShifouqzgx equal to 1 gives a dialog with only an update button; any
						// other value gives one that can be ignored, unless this version was
						// already ignored.
						if(rest.getData().getShifouqzgx()==1){
							//强制更新的处理
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(activity);
									builder.setMessage(rest.getData().getGengxinnr());   
							        builder.setTitle("检测到新版本");
							        builder.setCancelable(false); //设置强制更新
							        builder.setPositiveButton("更新", new android.content.DialogInterface.OnClickListener() {
							        	public void onClick(DialogInterface dialog, int which) {
							        		try{
							        			Uri uri= Uri.parse(rest.getData().getGengxinurl());
							        			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							        			activity.startActivity(intent);
							        			// After the update link opens, the check runs again,
							        			// so the non-cancelable dialog returns while the
							        			// installed version still differs.
							        			checkVersion(activity);
							        		}catch (Exception e) {
							        			Toast.makeText(activity, "版本更新路径配置错误，请联系客服", Toast.LENGTH_LONG).show();
							        		}
							        	}
							        });					        
							        //create dialog and display it   
							        AlertDialog dialog = builder.create();
							        dialog.show();
								}
							});
						}else{
							// version_cancel holds the last version the user chose to ignore; the
							// dialog shows only when that value is absent or differs from the
							// offered version.
							String version_cancel = BizXApp.getInstance().getStringPreference("version_cancel", null);
							if( version_cancel == null || !version_cancel.equalsIgnoreCase(rest.getData().getGengxinbbh())) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(activity);
										builder.setMessage(rest.getData().getGengxinnr());   
								        builder.setTitle("检测到新版本");
								        builder.setCancelable(false);
								        builder.setPositiveButton("更新", new android.content.DialogInterface.OnClickListener() {
								        	public void onClick(DialogInterface dialog, int which) {
							        			try{
								        			Uri uri= Uri.parse(rest.getData().getGengxinurl());
								        			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								        			activity.startActivity(intent);
								        			//检测版本
								        			checkVersion(activity);
							        			}catch (Exception e) {
							        				Toast.makeText(activity, "版本更新路径配置错误，请联系客服", Toast.LENGTH_LONG).show();
							        			}
								        	}
								        });					        
								        builder.setNegativeButton("忽略", new android.content.DialogInterface.OnClickListener() {
								        	public void onClick(DialogInterface dialog, int which) {
								        		dialog.dismiss();
								        		// Storing the ignored version suppresses this
								        		// optional dialog until a different version is
								        		// offered.
								        		BizXApp.getInstance().setStringPreference("version_cancel", rest.getData().getGengxinbbh());
								        	}
								        });
								        AlertDialog dialog = builder.create();
								        dialog.show();
									}
								});
							}
						}
					}
				}	
			}
		}.start();
	}
	
	/**
	 * Fetches system parameters off the UI thread, then on the UI thread either stores them or
	 * hands the result to the common error handler. The result field carries the response across;
	 * an exception leaves it null, which onPostExecute treats as an error.
	 */
	private class LoadSysParameters extends AsyncTask<Integer, Void, Integer> {
		private RestData<SystemParameters> result = null;
		@Override
		protected Integer doInBackground(Integer... params) {
			// -99 means failure and 1 success, but onPostExecute ignores this value and checks
			// result instead.
			int retVal = -99;
			try {
				result = BizXApp.getInstance().getSysParameters();
				if(result.isOk()){
					retVal = 1;
				}
			} catch(Exception e) {
				Log.e(TAG,e.getMessage());
			}
			return retVal;
		}
		@Override
		protected void onPostExecute(Integer retVal) {
			if(result == null || !result.isOk()) {
				UIUtil.handleCommonError(ContentActivity.this, result);
			}else{
				//Store parameters
				BizXApp.getInstance().setParameters(result.getData());
			}
		}
	}
	
	/**
	 * Sends the stored coordinates to bindDevice in the background; the outcome is only logged,
	 * and any exception, including one from a null response, is caught and logged.
	 */
	class BindServiceTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				//绑定设备
				RestData<Void> rd = BizXApp.getInstance().bindDevice(longitude, latitude);
				Log.d("返回绑定结果"," 返回绑定结果是bindResult"+rd.isOk());
				if(rd.isOk()) {
					retVal = 1;
				}
			} catch(Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}
	}
	
	/**
     * 定位监听，取得位置后保存经纬度并绑定
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored and the client keeps running. The first real fix stops
            // further updates before the coordinates are stored and binding is tried.
            if(location == null )
                return;
            //得到经度和纬度，保存起来。
            mLocClient.stop();
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            //绑定到服务端
            bindService();
        }
        
        /**
         * Left empty; nothing in this class uses this callback.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        	
        }
    }
}
