/*
 * Opens a WebView that loads the usage-direction page, whose address is a fixed base plus the path
 * from getShiyongsmurl() in the app parameters.
 */
package com.obvatia.app.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.util.UIUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MineUseDirectionActivity extends BaseSherlockActivity {
	
	@ViewInject(R.id.webView)
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.mine_use_direction);
		setContentView(R.layout.activity_mine_usedirection);
		ViewUtils.inject(this);
		
		// 设置web属性
		WebSettings wSet = webView.getSettings();
		// JavaScript is turned on before loadUrl, so scripts on the loaded page can run.
		wSet.setJavaScriptEnabled(true);
		
		// 加载界面
		webView.loadUrl("http://app.example:80/ris" + BizXApp.getInstance().getParameters().getShiyongsmurl());
	}

}
