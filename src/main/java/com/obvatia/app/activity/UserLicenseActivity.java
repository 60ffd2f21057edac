/*
 * Shows the user license by loading the bundled license.html asset into a WebView with JavaScript
 * enabled.
 */
package com.obvatia.app.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvatia.app.R;
import com.obvatia.app.util.UIUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 用户授权协议
 * 
 */
public class UserLicenseActivity extends BaseSherlockActivity {
    @ViewInject(R.id.user_license)
    private WebView license;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.title_user_license);

        setContentView(R.layout.activity_license);

        // Fills the license field from R.id.user_license. It is null before this call, so the call
        // must precede getSettings.
        ViewUtils.inject(this);

        WebSettings wSet = license.getSettings();

        wSet.setJavaScriptEnabled(true);

        license.loadUrl("file:///android_asset/license.html");

    }
}
