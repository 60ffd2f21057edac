/*
 * Shows a knowledge-base search screen. It can blur an image file named in the "background" extra
 * into the content background, then loads a keyword list and scatters one tappable TextView per
 * keyword over the keywords container. Searching from the text box, or tapping a scattered
 * keyword, stores the word in the shared keyword field and runs QueryLanmulbTask, which opens
 * KbTypeMainActivity with the fetched columns and that word. Button placement shares layoutBounds:
 * createLayoutParams fills it, generateLeft reads it, and QueryKeywordTask clears it before each
 * load.
 */
package com.obvatia.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.Lanmu;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.BitmapUtil;
import com.obvatia.app.util.DensityUtil;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 知识库搜索首页（输入关键词和查看知识库分类）
 */
public class KbTypeActivity extends BaseSherlockActivity {
	private static final String TAG = KbTypeActivity.class.getSimpleName();
	
	// 返回code
	public static final int ACTION_RETURN_RET_CODE = 1003;
	
	@ViewInject(R.id.keywords)
	private RelativeLayout keywords ;
	
	@ViewInject(R.id.kb_type_search_content)
	private EditText ET_search_content ;
	
	@ViewInject(R.id.kb_type_search_btn)
	private ImageView IV_search_btn ;
	
	@ViewInject(R.id.kb_type_content)
	private RelativeLayout layout ;
	
	private String keyword ;
	
	/**
	 * Keys are row numbers (index % count) and values are the rects of buttons already placed in
	 * that row, so generateLeft can keep a new button clear of earlier ones in the same row.
	 */
	private Map<Integer, List<Rect>> layoutBounds = new HashMap<Integer, List<Rect>>() ;
	
	// 一个按钮已试过的位置数，行里放不下时不再无限重试
	private int leftTries ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.kb);
		setContentView(R.layout.activity_kb_type);
		
		ViewUtils.inject(this);
		
		// A missing or empty path leaves the layout's own background in place; only a non-empty
		// path is decoded and blurred with radius 25.
		String filePath = getIntent().getStringExtra("background");
		if (filePath != null) {
			if (filePath.length() > 0) {
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				Bitmap blurBitmap = BitmapUtil.blurBitmap(this, bitmap, 25f);
				// The source bitmap is recycled only after blurBitmap has produced its copy, so
				// only the blurred bitmap stays alive as the background.
				bitmap.recycle();
				System.gc();
				Drawable drawable = new BitmapDrawable(getResources(), blurBitmap);
				layout.setBackgroundDrawable(drawable);
			} 
		} 
		
		IV_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Repeated quick taps are dropped before the analytics event is sent or any query
				// starts.
				if (ViewClickUtils.isFastClick()) {
					return ;
				} 
				
				MobclickAgent.onEvent(KbTypeActivity.this, "UMKbSearchEventSearch");
				
				// The typed text goes into the shared keyword field, which QueryLanmulbTask later
				// sends as "guanjianz"; empty input only shows a toast.
				keyword = ET_search_content.getText().toString() ;
				
				if (StringUtils.isEmpty(keyword)) {
					Toast.makeText(KbTypeActivity.this, "请输入关键字", Toast.LENGTH_LONG).show();
				} else {
					new QueryLanmulbTask().execute();
				}
			}
		});
		
		
		// The keyword list is requested once per creation, after injection, so the keywords
		// container is already bound when buttons are added.
		new QueryKeywordTask().execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMKbSearchPage"); 
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMKbSearchPage");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		switch (requestCode) {
		case ACTION_RETURN_RET_CODE:
			// Any result for this request code clears the search box, whatever resultCode is, so
			// the screen returns with an empty field.
			ET_search_content.setText("");
			break;
		}
	}
	
	/**
	 * 向布局中动态生成跳转按钮
	 * @param keyword 跳转名称
	 * @param index 第几个按钮
	 */
	private TextView createTextView (String keyword, int index) {
		TextView textView = new TextView(this) ;
		textView.setText(keyword);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(20);
		// The position is computed against the keywords container's current size; index picks the
		// row.
		textView.setLayoutParams(createLayoutParams(textView, keywords.getWidth(), keywords.getHeight(), index));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ViewClickUtils.isFastClick()) {
					return ;
				} 
				
				MobclickAgent.onEvent(KbTypeActivity.this, "UMKbSearchEventKey");
				
				TextView tv = (TextView)v ;
				// The tapped word replaces the keyword field but not the EditText text, so the
				// result screen is titled and queried with the tapped word.
				KbTypeActivity.this.keyword = tv.getText().toString() ;
				new QueryLanmulbTask().execute();
			}
		});
		return textView ;
	}
	
	/**
	 * 创建跳转布局 
	 * @param view	显示按钮
	 * @param maxWidth 生成布局中可用宽度
	 * @param maxHeight 生成布局中可用高度
	 * @param index 第几个按钮
	 */
	private RelativeLayout.LayoutParams createLayoutParams (TextView view, int maxWidth, int maxHeight, int index) {
		// Width is the text's single-line desired width under the view's paint, and height is
		// fixed at 36dp. count is how many rows fit, and button index goes to row index % count,
		// so rows wrap back to row 0. For example, a 360px container with 72px buttons (36dp at
		// density 2) gives count 5, and index 7 lands in row 2 with top 144. The container must be
		// at least one button high so that count is non-zero for the modulo.
		TextPaint paint = view.getPaint() ;
		int width = (int)Layout.getDesiredWidth(view.getText(), paint);// 按钮宽
		int height = DensityUtil.dip2px(this, 36);// 按钮高
		
		int count = maxHeight / height ;
		
		List<Rect> rectList = layoutBounds.get(index%count) ;
		// The try counter is reset so that every button gets its own budget of 1000 placements in
		// generateLeft.
		leftTries = 0 ;
		// rectList may still be null here for a new row, and generateLeft then accepts its first
		// random left.
		int left = generateLeft(maxWidth, width, rectList) ;// 横坐标
		int top = height * (index%count) ;// 纵坐标
		
		// The first button in a row creates that row's list. Its rect is added after placement so
		// that later buttons in the row avoid it.
		if (rectList == null) {
			rectList = new ArrayList<Rect>() ;
			layoutBounds.put(index%count, rectList) ;
		}
		
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(width, height);
		textParams.leftMargin = left ;
		textParams.topMargin = top ;
		
		Rect rect = new Rect(left, top, left + width, top + height) ;
		
		// The rect is recorded even when the tries ran out and it overlaps, so later buttons still
		// steer around it.
		rectList.add(rect) ;
		
		return textParams ;
	}
	
	/**
	 * 生成横坐标位置
	 * @param maxWidth 布局内最大极限
	 * @param width 按钮本身宽度
	 * @param rectList 存放已有按钮边界
	 */
	private int generateLeft (int maxWidth, int width, List<Rect> rectList) {
		// Picks left uniformly from 0 up to maxWidth - width. For example, maxWidth 600 and width
		// 200 give values 0 to 399. If the text is wider than the container, the range is negative
		// and left can be negative.
		int left = (int)(Math.random() * (maxWidth - width)) ;
		if (rectList != null && rectList.size() != 0) {
			for (int i = 0; i < rectList.size(); i++) {
				Rect rect = rectList.get(i) ;
				// Only horizontal overlap is checked, because every rect in the list shares this
				// row's top and height. After 1000 tries the row is taken as full and the button
				// keeps its last position, even if it overlaps.
				if (left < rect.right && (left + width) > rect.left && ++leftTries < 1000) {
					// The recursive call checks the new left against every rect in the row again.
					// Each overlap costs one try from the shared leftTries, so nesting can reach
					// about 1000 frames on a crowded row.
					left = generateLeft(maxWidth, width, rectList) ;
				} 
			}
		} 
		
		return left ;
	}
	

	/**
	 * Loads the keyword list off the UI thread. onPostExecute decides from result itself, not from
	 * the returned code, where 1 means success and -99 anything else.
	 */
	protected class QueryKeywordTask extends AsyncTask<String, Integer, Integer> {
		private RestData<String[]> result = null;
		
		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(KbTypeActivity.this, "");
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			int retVal = -99;
			try {
				result = BizXApp.getInstance().getKBGuanjianzlb();
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				// An exception is logged and swallowed, and result keeps whatever it held before
				// the call.
				Log.e(TAG, e.getLocalizedMessage());
			}

			return retVal;
		}
		
		protected void onPostExecute(Integer ret) {
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError(KbTypeActivity.this, result);
			}else{
				// Old bounds are dropped so that the new keyword set is placed into empty rows.
				layoutBounds.clear() ;
				
				if (result.getData() != null){
					if (result.getData().length > 0){
						int i = 0 ;
						for(String keyword : result.getData()){
							// The running counter i gives each keyword its row and spreads
							// consecutive keywords over successive rows.
							keywords.addView(createTextView(keyword, i++));
						}
					} else {
						// An empty keyword array, like a null one below, removes every button from
						// the container.
						keywords.removeAllViews() ;
					}
				}else {
					keywords.removeAllViews() ;
				}
			}
		}
	}
	
	/**
	 * Fetches the column list for the chosen keyword. On success with data it starts
	 * KbTypeMainActivity for a result, putting the array under "lanmulb" and the keyword under
	 * "guanjianz". The request code ACTION_RETURN_RET_CODE later makes onActivityResult clear the
	 * search box.
	 */
	protected class QueryLanmulbTask extends AsyncTask<Integer, Integer, Integer> {
		private RestData<Lanmu[]> result = null;
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int retVal = -99;
			try {
				Log.d(TAG, "开始调用获取栏目列表");
				result = BizXApp.getInstance().getKBLanmulb();
				if(result.isOk()){
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}

			return retVal;
		}
		
		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(KbTypeActivity.this, "");
		}

		protected void onPostExecute(Integer ret) {
			if (!result.isOk()) {
				// The progress dialog shown in onPreExecute is dismissed on both branches.
				UIUtil.dismissProgressDialog();
				UIUtil.handleCommonError(KbTypeActivity.this, result);
			} else {
				// A successful answer with null data only dismisses the dialog and stays on this
				// screen.
				if(result.getData() != null){
					Lanmu[] lanmulb = result.getData();
					Intent intent = new Intent(KbTypeActivity.this, KbTypeMainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("lanmulb", lanmulb);
					bundle.putString("guanjianz", keyword);
					
					intent.putExtras(bundle);
					startActivityForResult(intent, ACTION_RETURN_RET_CODE);
				}
				UIUtil.dismissProgressDialog();
			}
		}
	}
}
