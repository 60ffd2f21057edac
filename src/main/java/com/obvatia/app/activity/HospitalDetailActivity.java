/*
 * Shows one hospital's details and its doctors. onCreate parses the HospitalInfo JSON passed in
 * the intent, binds the horizontal doctor list to the shared list, and starts GetHospitalDetail
 * with the info's yiyuanbh. On success that task fills the name, intro and logo, and only then
 * starts GetHospitalDoctors, so the two requests run one after the other. GetHospitalDoctors
 * refills the list the adapter reads and toggles the empty-list tip. Tapping a doctor opens
 * DoctorInfoActivity with that doctor as JSON plus the hospital's picture uri.
 */
package com.obvatia.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.Doctors;
import com.obvatia.app.data.HospitalDetail;
import com.obvatia.app.data.HospitalInfo;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.DensityUtil;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.ScreenUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.HorizontalListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院详情
 */
public class HospitalDetailActivity extends BaseSherlockActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.hos_new_icon)
	private ImageView iv_new_logo;

	@ViewInject(R.id.hos_new_name)
	private TextView tv_new_name;

	@ViewInject(R.id.hos_mc_level)
	private TextView tv_hos_mc;
	
	@ViewInject(R.id.hosptial_doctor_list)
	private HorizontalListView doctorsList;

	private static String TAG = "HospitalDetailActivity";

	/**
	 * The same instance is passed to DoctorsAdapter and read by onItemClick; GetHospitalDoctors
	 * changes it in place, so the adapter shows new rows after notifyDataSetChanged without being
	 * replaced.
	 */
	private List<Doctors> list = new ArrayList<Doctors>();
	private DoctorsAdapter adapter;
	
	/**
	 * Its yiyuanbh keys both requests, and its tupianuri drives the logo and is forwarded to
	 * DoctorInfoActivity.
	 */
	private HospitalInfo info;
	private ImageView iv_left;
	
	@ViewInject(R.id.list_tip)
	private TextView view_tip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_hospital_detail);

		// Must come after setContentView, because injection looks the annotated views up in the
		// content view.
		ViewUtils.inject(this);

		UIUtil.initActionBar(HospitalDetailActivity.this,
				getSupportActionBar(), R.layout.actionbar_content, true,
				R.string.near_hospital_detail);
		
		iv_left = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.leftImageView);
		iv_left.setVisibility(View.VISIBLE);
		
		// The caller must put the hospital as a JSON string under the "yiyuan" extra.
		info = JsonUtil.parse(getIntent().getExtras().getString("yiyuan"), HospitalInfo.class);
		adapter = new DoctorsAdapter(this, list);
		doctorsList.setAdapter(adapter);
		doctorsList.setOnItemClickListener(this);
		
		// Only the detail request starts here; the doctor list is loaded from
		// GetHospitalDetail.onPostExecute after that succeeds.
		new GetHospitalDetail().execute(new String[] { info.getYiyuanbh() });

		// Lets the intro text scroll inside its own view.
		tv_hos_mc.setMovementMethod(new ScrollingMovementMethod());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page analytics start here and are paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("UMHospitalDetailPage"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMHospitalDetailPage");
		MobclickAgent.onPause(this);
	}	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When isFastClick() returns true, the tap is ignored: no event is logged and no activity
		// opens.
		if(!ViewClickUtils.isFastClick()){
		MobclickAgent.onEvent(this, "UMHospitalDetailEventView");
			// The position indexes the same list the adapter renders, so it matches the tapped
			// item.
			Doctors doctor = list.get(position);
			
			Intent intent = new Intent();
			
			intent.setClass(this, DoctorInfoActivity.class);
			intent.putExtra("info", JsonUtil.format(doctor));
			// This is the hospital's picture uri, not the doctor's.
			intent.putExtra("url", info.getTupianuri());
			startActivity(intent);
		}
	}
	
	/**
	 * Renders each Doctors entry as an icon and a name, sized so three items span the screen.
	 */
	private class DoctorsAdapter extends BaseAdapter {
		private LayoutInflater mInflator;

		private List<Doctors> list;

		public DoctorsAdapter(Context context, List<Doctors> list) {
			this.mInflator = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Caches the child views and is stored as the row's tag, so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder {
			ImageView icon;
			TextView name;
			RelativeLayout rl_item;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				view = mInflator.inflate(R.layout.activity_hospital_doctor_item,
						null);
				viewHolder = new ViewHolder();

				viewHolder.icon = (ImageView) view
						.findViewById(R.id.hos_doc_icon);

				viewHolder.name = (TextView) view.findViewById(R.id.hos_doc_name);
				viewHolder.rl_item = (RelativeLayout) view.findViewById(R.id.hos_doc_item);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			Doctors info = list.get(position);

			viewHolder.name.setText(info.getYishengmc());

			// A null or empty tupian gets the bundled icon, which also replaces any image left in
			// a recycled row.
			if (info.getTupian() != null && info.getTupian().length() > 0) {
				// replaceAll swaps every "path", so the tupian value fills both the path and the
				// query; for example, tupian "a1" appears in both places.
				String url_log = "http://app.example:80/ris/files/path?uri=path";
				imageLoader.displayImage(
						url_log.replaceAll("path", info.getTupian()),
						viewHolder.icon,BizXApp.getInstance().getDisplayImageOptions());
			}else{
				
				viewHolder.icon.setImageResource(R.drawable.hospital_online_icon);

			}
			
			// three doctor items fill the screen width minus a 20dp margin
			int width = ScreenUtils.getScreenWidth(HospitalDetailActivity.this) - DensityUtil.dip2px(HospitalDetailActivity.this, 20);
			
			// For example, if dip2px returns 60 px on a 1080 px screen, width is 1020 and each
			// item is 1020/3 = 340 px; integer division drops any remainder.
			ViewGroup.LayoutParams param = viewHolder.rl_item.getLayoutParams();
			
			param.width = width/3;
			
			viewHolder.rl_item.setLayoutParams(param);
			return view;
		}
	}
	
	/**
	 * Created with the activity and used both by the adapter rows and by the logo load.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	class GetHospitalDoctors extends AsyncTask<String, Void, Integer> {
		private RestData<ArrayList<Doctors>> result = null;

		@Override
		protected Integer doInBackground(String... params) {
			// retVal keeps -99 when the call throws or the result is not ok; onPostExecute ignores
			// it and reads result instead.
			int retVal = -99;

			try {
				result = BizXApp.getInstance().getDoctorsList(params[0]);

				if (result.isOk()) {
					retVal = 1;

				}

			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			return retVal;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer retVal) {

			if (!result.isOk()) {
				UIUtil.handleCommonError(HospitalDetailActivity.this, result);

			} else {
				// Clearing first means a reload replaces the rows instead of appending to them.
				list.clear();

				// Null or empty data leaves the list empty and shows the tip instead.
				if(result.getData() != null && result.getData().size() > 0){
					view_tip.setVisibility(View.GONE);
					list.addAll(result.getData());

				}else{
					view_tip.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads the HospitalDetail for the given yiyuanbh, fills the header, and then chains the
	 * doctor request.
	 */
	class GetHospitalDetail extends AsyncTask<String, Void, Integer> {
		private RestData<HospitalDetail> result = null;

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;

			try {
				result = BizXApp.getInstance().getHospitalDetail(params[0]);

				if (result.isOk()) {
					retVal = 1;

				}

			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			return retVal;
		}

		@Override
		protected void onPreExecute() {

		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Integer retVal) {

			if (!result.isOk()) {
				UIUtil.handleCommonError(HospitalDetailActivity.this, result);

			} else {
				// The TextView's own paint is changed, so the fake bold applies to its text.
				TextPaint tp = tv_new_name.getPaint(); 
				tp.setFakeBoldText(true);
				
				tv_new_name.setText(result.getData().getYiyuanmc());
				// The leading spaces act as a first-line indent for the intro.
				tv_hos_mc.setText("         " + result.getData().getYiyuanjj());

				// The logo comes from the intent's tupianuri, not from the detail data.
				if (info.getTupianuri() != null && info.getTupianuri().length() > 0) {
						String url_log = "http://app.example:80/ris/files/path?uri=path";
						imageLoader.displayImage(
								url_log.replaceAll("path", info.getTupianuri()),
								iv_new_logo,BizXApp.getInstance().getDisplayImageOptions(),new ImageLoadingListener() {
									
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										
									}
									
									@Override
									public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
										
										// A failed load falls back to the bundled header image
										// before the height is recomputed.
										iv_new_logo.setImageResource(R.drawable.hospital_top_back);
										
										updateLogoHeight();
									}
									
									@Override
									public void onLoadingComplete(String imageUri, View view,
											Bitmap loadedImage) {
									
										// A completed load without a bitmap also falls back to the
										// bundled image.
										if(loadedImage == null){
											iv_new_logo.setImageResource(R.drawable.hospital_top_back);
										}
										
										// The height is recomputed only after the final drawable
										// is in place, because it uses that drawable's size.
										updateLogoHeight();
									}
									
									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										
									}
								});
						
						

					}else{
						iv_new_logo.setImageResource(R.drawable.hospital_top_back);
						updateLogoHeight();
					}
					
				
				// The doctor list is requested only after the detail has loaded successfully.
				new GetHospitalDoctors().execute(new String[] { info.getYiyuanbh() });
			}
		}
		
		// scales the logo height to keep the drawable's aspect ratio at the view's width
		private void updateLogoHeight(){
			
			// getMinimumWidth and getMinimumHeight give the drawable's intrinsic size, or 0 when
			// it has none.
			int imageWidth = iv_new_logo.getDrawable().getMinimumWidth();
			int imageHeight = iv_new_logo.getDrawable().getMinimumHeight();
			
			 int width = iv_new_logo.getWidth();

			 // For example, a 750x300 drawable in a 1080 px wide view gives (1080/750)*300 = 432;
			 // the cast truncates any fraction.
			 int height = (int) (((float) width / imageWidth) * imageHeight);
			 
			 // The cast requires the logo's parent to be a RelativeLayout.
			 android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) iv_new_logo.getLayoutParams();
			 params.height = height;

			 iv_new_logo.setLayoutParams(params);
		}
	}
}
