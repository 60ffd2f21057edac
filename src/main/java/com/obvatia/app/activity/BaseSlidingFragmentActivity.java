/*
 * Hosts a sliding side menu and a content area of support-library fragments, and lets the user
 * swipe from the left edge to close the activity. initView puts the menu fragment and the base
 * content fragment in place as the first two back-stack entries, so each depth check treats more
 * than two entries as a page pushed on top. changeFragment, clearFragments and onBackPressed share
 * previousFragment, prePreviousFragment and baseFragment to track the visible page and the page
 * under it. With that tracking, a covered page can be hidden instead of destroyed, and refreshed
 * when it shows again. The ActionBar home button goes back when a page is stacked and otherwise
 * toggles the menu.
 */
package com.obvatia.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.view.MenuItem;
import com.obvatia.app.util.DensityUtil;
import com.obvatia.app.widget.Refreshable;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.Serializable;
import java.lang.reflect.Field;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity implements
        SwipeBackActivityBase {
	private static final String TAG = "BaseSlidingFragmentActivity";
	/**
	 * Page currently on top of the content container; the next changeFragment hides it and adds
	 * over it, or replaces the container when this is null.
	 */
	private Fragment previousFragment;
	/**
	 * Page under previousFragment, restored as the top when one entry is popped; only one level
	 * below is remembered.
	 */
	private Fragment prePreviousFragment;
	private Fragment baseFragment;
	private SwipeBackActivityHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Pushed here and removed in finish, so the ActivityManager stack holds this activity only
		// while it is open.
		ActivityManager.getActivityManager().push(this);
		setSlidingActionBarEnabled(false);
		setOverflowShowingAlways();
		//滑动关闭页面
		mHelper = new SwipeBackActivityHelper(this);
		mHelper.onActivityCreate();
		mHelper.getSwipeBackLayout().setEdgeSize(DensityUtil.dip2px(this,50));
        mHelper.getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
	}

	@Override
	public void finish() {
		super.finish();
		ActivityManager.getActivityManager().remove(this);
	}

	public void initMenu(final int mode,final int touchscreenmode,final int behindOffset) {
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(mode);
		sm.setTouchModeAbove(touchscreenmode);
		sm.setTouchModeBehind(touchscreenmode);
		sm.setBehindOffset(behindOffset);
		//滑动时的渐变效果
		sm.setFadeEnabled(true);
		sm.setFadeDegree(0.5f);
	}
	
	public void initView(int menuview,int menuviewcontent,Fragment menufragment,
			int view,int content,Fragment mcontentfragment) {
		//设置滑动菜单视图
		setBehindContentView(menuview);
		changeFragment(menuviewcontent, menufragment, false);
		// The menu fragment was stored as previousFragment by the call above; clearing it makes
		// the content fragment replace its container rather than hide the menu fragment.
		previousFragment = null;
		baseFragment = mcontentfragment;
		//设置滑动视图
		setContentView(view);
		changeFragment(content,mcontentfragment, false);
	}
	
	public void changeFragment(int content,Fragment newFragment,boolean backStackFlag) {
		changeFragment(content, newFragment,null, backStackFlag);		
	}
	
	public void changeFragment(int content,Fragment newFragment,String tag,Serializable arg,boolean backStackFlag) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(tag, arg);
		changeFragment(content, newFragment,bundle, backStackFlag);		
	}
	//切换fragment
	public void changeFragment(int content,Fragment newFragment,Bundle arg,boolean backStackFlag) {

		FragmentManager manager = getSupportFragmentManager();
		int backCount = getSupportFragmentManager().getBackStackEntryCount();

		// With backStackFlag and a stacked page, the top page is popped first so the new page
		// takes its place instead of stacking on it, and tracking steps back one level to match.
		if (backStackFlag && backCount > 2) {
			manager.popBackStack();
			previousFragment = prePreviousFragment;
		}
		else if(backCount==2){
			prePreviousFragment=null;
			previousFragment=baseFragment;
		}

		if (arg!=null) {
			newFragment.setArguments(arg);
		}
		FragmentTransaction transaction = manager.beginTransaction();
		//添加Fragment在相应的containner中
		if(previousFragment!=null){
			transaction.hide(previousFragment);
			transaction.add(content, newFragment);
		}else{
			transaction.replace(content, newFragment);
		}
		transaction.addToBackStack(null);
		// Each change adds one back-stack entry. Example: after initView, changing to A then B
		// leaves prePreviousFragment A and previousFragment B with four entries. With
		// backStackFlag the new page is not tracked, so the next change replaces the container.
		prePreviousFragment = previousFragment;
		if (backStackFlag) {
			previousFragment = null;
		} else {
			previousFragment = newFragment;
		}
		transaction.commit();
	}
	
	//清空Fragment,保留第一次加入的baseFragment
	public void clearFragments() {
		FragmentManager manager = getSupportFragmentManager();
		int backCount = getSupportFragmentManager().getBackStackEntryCount();
		// popBackStack only queues a pop, so the entry count does not drop until it runs; the loop
		// counts down locally and queues one pop per entry above two.
		while (backCount > 2) {
			manager.popBackStack();
			backCount--;
		}
		prePreviousFragment = null;
		previousFragment = baseFragment;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;
		switch (item.getItemId()) {
		case android.R.id.home: // 自定义返回键
			/*
			 * 有滑动菜单导致主页面没有了返回键，需要在ActionBar里提供返回键的功能。
			 * 如何在当前屏上没有滑动菜单的情况下，点击ActionBar里的返回键，不会显示出滑动菜单，
			 * 而执行返回的功能。
			 */
			if (getSupportFragmentManager().getBackStackEntryCount() > 2) {
				onBackPressed();
			} else {
				/*
				 * 如果当前屏上有滑动菜单，则需要执行，滑出和滑进的效果。
				 * 所以需要使用toggle()来实现滑动菜单的，滑出和滑进。
				 */
				toggle();
			}
			selected = true;
			break;
		default:
			selected = super.onOptionsItemSelected(item);
			break;
		}
		return selected;
	}
	
    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();    
        if (count > 2) {
        	getSupportFragmentManager().popBackStack();
        	InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
        	if (inputMethodManager.isActive() && getCurrentFocus()!=null) {
        		inputMethodManager.hideSoftInputFromWindow(  
     			getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        	}
           	// Example: with four entries, popping B makes A the top and the base fragment the page
           	// under it; from five or more entries the page under is no longer known.
           	previousFragment = prePreviousFragment;
           	// 只记录两层：回到第一个页面时其下是baseFragment，更深时不再跟踪
           	prePreviousFragment = count == 4 ? baseFragment : null;
           	//判断previousFragment是否满足刷新条件，满足刷新条件则刷新
           	if (previousFragment!=null && previousFragment instanceof Refreshable) {
           		((Refreshable)previousFragment).onRefresh();
           	}
        } else {
            finish();
        }
    }

	/**
	 * Clearing ViewConfiguration's private sHasPermanentMenuKey flag by reflection makes the
	 * ActionBar show its overflow button even on devices with a hardware menu key; failure is only
	 * logged.
	 */
	private void setOverflowShowingAlways() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception ex) {
			Log.e(TAG, "Can not call setOverflowShowingAlways!", ex);
		}
	}
	
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {   		
		
		switch (ev.getAction())  
		{  
		case MotionEvent.ACTION_DOWN:  
			// Any first touch hides the focused view's soft keyboard; the event is still
			// dispatched normally.
			if(BaseSlidingFragmentActivity.this.getCurrentFocus()!=null && BaseSlidingFragmentActivity.this.getCurrentFocus().getWindowToken()!=null)
			{  
				InputMethodManager imm = (InputMethodManager)getSystemService(
						INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(BaseSlidingFragmentActivity.this.getCurrentFocus().getWindowToken(),   
						InputMethodManager.HIDE_NOT_ALWAYS);  
			}  
			break;  
		default:  
			break;  
		}  

		return super.dispatchTouchEvent(ev);  
	} 
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate();
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// mHelper stays null until onCreate assigns it after super.onCreate, so lookups before
		// then use only the activity's own views.
		if (v == null && mHelper != null)
			return mHelper.findViewById(id);
		else
			return v;
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mHelper.getSwipeBackLayout();
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		getSwipeBackLayout().setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		// The window is made translucent first so the activity underneath shows while this one
		// slides away.
		Utils.convertActivityToTranslucent(this);
		getSwipeBackLayout().scrollToFinishActivity();
	}
	
	public static final int MODE_LEFT = SlidingMenu.LEFT;
	public static final int MODE_RIGHT = SlidingMenu.RIGHT;
	public static final int MODE_LEFT_RIGHT = SlidingMenu.LEFT_RIGHT;
	
	public static final int TOUCHMODE_MARGIN = SlidingMenu.TOUCHMODE_MARGIN;
	public static final int TOUCHMODE_FULLSCREEN = SlidingMenu.TOUCHMODE_FULLSCREEN;
	public static final int TOUCHMODE_NONE = SlidingMenu.TOUCHMODE_NONE;
}
