/*
 * Shows one knowledge article. The body is a WebView page, and title, author and upload time come
 * from QueryKnowledgeTask. A share icon in the action bar opens OnekeyShare. wenzhangid is read
 * once from the intent in onCreate and used for the page URL, the share URL and the task. ShareSDK
 * starts in onCreate and stops in onDestroy, where the WebView is also destroyed.
 */
package com.obvatia.app.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.data.Knowledge;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.CaptureUtil;
import com.obvatia.app.util.DateFormatUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@SuppressLint("HandlerLeak")
public class KbDetailActivity extends BaseSherlockActivity  {
	

    private static final String TAG = KbDetailActivity.class.getSimpleName();
    
    @ViewInject(R.id.kb_detail_title)TextView TV_title;
    @ViewInject(R.id.kb_detail_source)TextView TV_source;
    @ViewInject(R.id.kb_detail_time)TextView TV_time;
    @ViewInject(R.id.kb_detail_webview)WebView WV_content;
    private ImageView iv_rightImageView;
	
	/**
	 * Article id from the "wenzhangid" extra; every request and URL here is built from it.
	 */
	private String wenzhangid=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true, R.string.kb);

		setContentView(R.layout.activity_kb_detail);
		
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);	
		
 		// The share icon lives in the custom action bar view that initActionBar set, so this
 		// lookup must come after that call.
 		iv_rightImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.rightImageView);
		iv_rightImageView.setVisibility(View.VISIBLE);
		iv_rightImageView.setImageResource(R.drawable.nav_share);
		iv_rightImageView.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				if (!ViewClickUtils.isFastClick()) {
					MobclickAgent.onEvent(KbDetailActivity.this, "UMKbDetailEventShare");
					showSharedDialog(v);
				}							
			}
		});

		// Injection precedes the first use of WV_content just below.
		ViewUtils.inject(this);

		wenzhangid = this.getIntent().getStringExtra("wenzhangid");
		
		WV_content.setWebViewClient(getWebViewClient());
		WV_content.loadUrl(BizXApp.getInstance().getKnowledgeUrl(wenzhangid));
		
		// The task reads the wenzhangid field, so it is started without arguments.
		new QueryKnowledgeTask().execute(); // 查询具体的知识详细信息
	}
	
	@Override
	public void onResume() {
	    super.onResume();
		MobclickAgent.onPageStart("UMKbDetailPage"); // 统计页面		
		MobclickAgent.onResume(this); // 监听onResume事件		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMKbDetailPage"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this); // 监听onPause 事件		
	}
	
	/**
	 * Builds the share: title and text are the shown article title, and both URLs are the article
	 * URL. Until the task fills TV_title, the title is the layout's text. Any exception ends in a
	 * failure toast.
	 */
	private void showSharedDialog(View v) {
		try {
			 OnekeyShare oks = new OnekeyShare();
			 oks.disableSSOWhenAuthorize();
		 
			 // title标题，微信、人人网和QQ空间使用
			 oks.setTitle(TV_title.getText().toString());
			 oks.setTitleUrl(getUrl()); // url
			 oks.setText(TV_title.getText().toString());
			 String imagePath = CaptureUtil.getCameraDirectory() + "/icon.png";
			 File mediaFile = new File(imagePath);
			 // icon.png is written from R.drawable.icon only when missing, so later shares reuse
			 // the existing file.
			 if(!(mediaFile.exists() && mediaFile.isFile())){
				 File dirFile = new File(CaptureUtil.getCameraDirectory());
					// 检查目录是否存在，如果不存在的话，就建立该目录
			     if (!(dirFile.exists() && dirFile.isDirectory())) {
			    	 dirFile.mkdirs();// 新建目录
				 }
			     
				 InputStream is = getResources().openRawResource(R.drawable.icon);
				 Bitmap bitmap = BitmapFactory.decodeStream(is);
				 mediaFile.createNewFile();
		         FileOutputStream fos = new FileOutputStream(mediaFile);
			 
		         bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		         fos.flush();
		         fos.close();
		         // The decoded bitmap is needed only for this write and is released right after.
		         bitmap.recycle();
		         System.gc();
			 }
			 
	         oks.setImagePath(imagePath);
			 oks.setUrl(getUrl());
			 oks.show(this);
		} catch (Exception e) {
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Same URL the WebView loaded, so shared links open the page shown here.
	 */
	private String getUrl() {
		return BizXApp.getInstance().getKnowledgeUrl(wenzhangid);
	}

	private WebViewClient getWebViewClient() {
		return new WebViewClient() {
			@Override
			// 点击超链接时执行该方法
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The progress dialog spans each page load and closes in onPageFinished.
				UIUtil.showProgressDialog(KbDetailActivity.this,"");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				UIUtil.dismissProgressDialog();
				super.onPageFinished(view, url);
			}
		};
	}
	
	@Override
	public void onDestroy() {
        ShareSDK.stopSDK(this);
		
		recycleWebView();
		super.onDestroy();		
	}
	
	/**
	 * Hides, empties and destroys the WebView, then nulls the field so a second call does nothing.
	 */
	protected void recycleWebView() {
		if(WV_content!=null) {
			WV_content.setVisibility(View.GONE);
			WV_content.removeAllViews();
			WV_content.destroy();
			WV_content=null;
		}
	}

	
	/**
	 * Loads the article's metadata for the header views. retVal is 1 on success and -99 otherwise,
	 * but onPostExecute decides by result.
	 */
	protected class QueryKnowledgeTask extends AsyncTask<String, Integer, Integer> {

		private RestData<Knowledge> result=null;

		@Override
		protected void onPreExecute() { //预执行
		}
	
		@Override
		protected Integer doInBackground(String... params) {
			int retVal=-99;
			try {
				Log.d(TAG, "开始调用获取搜索知识库");				
				result=BizXApp.getInstance().getKnowledge(wenzhangid);				
				if (result.isOk()) {
					retVal=1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}
	
		@Override
		protected void onPostExecute(Integer retVal) {
			if (!result.isOk()) {
				UIUtil.handleCommonError(KbDetailActivity.this, result);
			} else {
				Knowledge kb=result.getData();
				if(kb!=null){
					TV_title.setText(kb.getBiaoti());
					TV_source.setText(kb.getZuozhe());
					// Converts the upload time from the short date format to the short display
					// format.
					String time=kb.getShangchuansj();
					TV_time.setText(DateFormatUtil.toShowDate(time, DateFormatUtil.getShortDateFormater(), DateFormatUtil.getShowShortDateFormater()));
				}
			}
		}
	
	}
}
