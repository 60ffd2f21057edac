/*
 * Builds a tabbed result screen from two extras set by KbTypeActivity. "guanjianz" is the keyword
 * shown as the action-bar title and passed to every page. "lanmulb" is an array whose Lanmu items
 * each become one KbTypeFragment in a ViewPager bound to a TabPageIndicator. Once the indicator
 * has built its tabs, each tab's TextView is handed to the fragment at the same position.
 */
package com.obvatia.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvatia.app.data.Lanmu;
import com.obvatia.app.fragment.BaseFragmentPagerAdapter;
import com.obvatia.app.fragment.KbTypeFragment;
import com.obvatia.app.util.UIUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识库搜索结果布局
 */
public class KbTypeMainActivity extends
		BaseSherlockFragmentActivity {

	class KbTypefragmentAdapter extends BaseFragmentPagerAdapter {
		public KbTypefragmentAdapter(FragmentManager fm, List<KbTypeFragment> list) {
			super(fm, list);
		}
	}

	private List<KbTypeFragment> fragments;
	private KbTypefragmentAdapter mAdapter;
	private ViewPager mPager;
	private String guanjianz;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content,
				true, R.string.empty);

		setContentView(R.layout.activity_kb_type_main);
		guanjianz = getIntent().getStringExtra("guanjianz");
		// The array is read as Object[] and each element is tested with instanceof, so entries
		// that are not Lanmu create no page.
		Object[] lanmulb = (Object[]) getIntent().getSerializableExtra("lanmulb");
		
		TextView TV_title = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.title);
		TV_title.setText(guanjianz);
		
		fragments = new ArrayList<KbTypeFragment>();

		for (Object obj : lanmulb) {
			if (obj instanceof Lanmu) {
				Lanmu lanmu = (Lanmu) obj;
				
				// Each page gets the column's number and the keyword, and its title comes from the
				// column's name.
				KbTypeFragment type = new KbTypeFragment(lanmu.getLanmubh(), guanjianz);
				type.setTitle(lanmu.getLanmums());
				fragments.add(type);
			}
		}

		mAdapter = new KbTypefragmentAdapter(getSupportFragmentManager(),
				fragments);
		mPager = (ViewPager) findViewById(R.id.kb_type_main_pager);
		// The offscreen limit equals the array length, so once a page has been created it is kept
		// when the user switches tabs.
		mPager.setOffscreenPageLimit(lanmulb.length);
		mPager.setAdapter(mAdapter);

		TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.kb_type_main_indicator);
		ViewGroup.LayoutParams params = tabPageIndicator.getLayoutParams();

		tabPageIndicator.setLayoutParams(params);

		tabPageIndicator.setViewPager(mPager);
		
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// The indicator's first child holds the tabs in page order. Tab i is paired with
		// fragments.get(i), which lines up only when every array entry produced a fragment.
		LinearLayout layout = (LinearLayout)tabPageIndicator.getChildAt(0);
		for(int i = 0; i < layout.getChildCount(); i++){
			if(layout.getChildAt(i) instanceof TextView){
				TextView tv = (TextView)layout.getChildAt(i);
				fragments.get(i).setTabView(tv);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMKbListPage"); 
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMKbListPage");
		MobclickAgent.onPause(this);
	}
}
