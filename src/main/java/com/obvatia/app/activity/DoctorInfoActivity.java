/*
 * Shows one doctor's profile, taken from a JSON string passed as the "info" extra and parsed into
 * Doctors. The portrait and an optional banner image from the "url" extra are loaded with
 * ImageLoader. Their URLs are built by putting the file path in place of each "path" in a fixed
 * template. The banner starts as a default drawable, which is restored if loading fails or yields
 * no bitmap, and its height is then scaled to the screen width. Empty text fields show "无".
 */
package com.obvatia.app.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.Doctors;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.UIUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

public class DoctorInfoActivity extends BaseSherlockActivity {

	@ViewInject(R.id.doctor_info_icon)
	ImageView iv_icon;
	@ViewInject(R.id.doctor_info_name)
	TextView tv_name;
	@ViewInject(R.id.doctor_info_jj)
	TextView tv_jj;
	@ViewInject(R.id.doctor_info_yymc)
	TextView tv_yymc;
	@ViewInject(R.id.doctor_info_zc)
	TextView tv_zc;
	@ViewInject(R.id.doctor_info_ssks)
	TextView tv_ssks;
	@ViewInject(R.id.doctor_info_sc)
	TextView tv_sc;
	@ViewInject(R.id.doctor_back)
	ImageView iv_back;
	/**
	 * Not injected; found in the action bar's custom view after initActionBar sets that view.
	 */
	ImageView iv_left;

	Doctors doctors;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_info);

		ViewUtils.inject(this);
		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true, R.string.text_doctor_info);
		iv_left = (ImageView) getSupportActionBar().getCustomView()
				.findViewById(R.id.leftImageView);
		iv_left.setVisibility(View.VISIBLE);

		Bundle extras = getIntent().getExtras();
		String infoDoctor = extras.getString("info");
		doctors = JsonUtil.parse(infoDoctor, Doctors.class);

		if (doctors.getTupian() != null && doctors.getTupian().length() > 0) {
			// replaceAll replaces every "path" in the template, both in the URL path and in the
			// uri parameter; the second argument is read as a regex replacement, so "$" or "\" in
			// the path are treated specially.
			String url = "http://app.example:80/ris/files/path?uri=path"
					.replaceAll("path", doctors.getTupian());
			imageLoader.displayImage(url, iv_icon, BizXApp.getInstance()
					.getDisplayImageOptions());
		} else {
			iv_icon.setImageResource(R.drawable.hospital_online_icon);
		}

		String back = getIntent().getStringExtra("url");
		if (back != null && back.length() > 0) {
			// Default banner shown while the remote image loads; the failure and null-bitmap
			// branches put it back before resizing.
			iv_back.setImageResource(R.drawable.hospital_top_back);
			String url1 = "http://app.example:80/ris/files/path?uri=path"
					.replaceAll("path", back);
			imageLoader.displayImage(url1, iv_back, BizXApp.getInstance()
					.getDisplayImageOptions(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					iv_back.setImageResource(R.drawable.hospital_top_back);
					updateLogoHeight();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage != null) {
						updateLogoHeight();
					} else {
						iv_back.setImageResource(R.drawable.hospital_top_back);
						updateLogoHeight();
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		} else {
			iv_back.setImageResource(R.drawable.hospital_top_back);
			updateLogoHeight();
		}

		tv_name.setText(doctors.getYishengmc());
		tv_zc.setText(doctors.getYishengzc());
		tv_yymc.setText(doctors.getYiyuanmc());
		String jj = doctors.getJianjie();
		// Only an empty string is replaced with "无"; the value must be non-null because equals is
		// called on it.
		if (jj.equals("")) {
			tv_jj.setText("无");
		} else {
			tv_jj.setText(jj);
		}
		String sc = doctors.getShanchang();
		if (sc.equals("")) {
			tv_sc.setText("无");
		} else {
			tv_sc.setText(sc);
		}
		String ks = doctors.getSuoshuks();
		if (ks.equals("")) {
			tv_ssks.setText("无");
		} else {
			tv_ssks.setText(ks);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMHospitalDoctorPage");// 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMHospitalDoctorPage");
		MobclickAgent.onPause(this);
	}

	/**
	 * Sets the banner height so it keeps the drawable's aspect ratio across the full visible
	 * width, and must run after a drawable is set. For example, with a 1080-pixel-wide frame and a
	 * 540×200 drawable, the height is 1080 / 540 × 200 = 400.
	 */
	private void updateLogoHeight() {
		// Set Logo height
		int imageWidth = iv_back.getDrawable().getMinimumWidth();
		int imageHeight = iv_back.getDrawable().getMinimumHeight();

		Rect frame = new Rect();
		DoctorInfoActivity.this.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int width = frame.width();

		// The float cast keeps the width ratio from being cut down by integer division before it
		// is multiplied.
		int my_height = (int) (((float) width / imageWidth) * imageHeight);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_back
				.getLayoutParams();
		params.height = my_height;
		iv_back.setLayoutParams(params);
	}
}
