/*
 * Shows the user's position on a Baidu map and puts a marker on it for each nearby hospital that
 * the app backend returns. onCreateView builds the map and location client once through
 * showBaiduMap, then onRefresh starts locating. The first fix stops the client, centres the map
 * and saves the position in BizXApp; if a token and login exist, it then runs GetHospitalList.
 * That task fills the shared list, updates the tip text and redraws the markers. Each marker
 * carries its hospital as JSON, which the marker click handler parses to build an info window
 * offering a phone call or a detail screen.
 */
package com.obvatia.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.obvatia.app.BizXApp;
import com.obvatia.app.activity.HospitalDetailActivity;
import com.obvatia.app.activity.ListNearHospitals;
import com.obvatia.app.activity.R;
import com.obvatia.app.data.HospitalInfo;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HospitalFragment extends ContentFragment {
	private static String TAG = "HospitalFragment";
	private View view;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private MyLocationListenner myListener;
	private InfoWindow mInfoWindow;
	private TextView tv_tip;
	private View infoView;

	/**
	 * One descriptor is shared by every marker and is recycled in onDestroy.
	 */
	private BitmapDescriptor hospitalIcon = BitmapDescriptorFactory.fromResource(R.drawable.hospital_icon);

	/**
	 * Written only in GetHospitalList.onPostExecute on the UI thread; read by initInfosOverlay and
	 * by the action bar button.
	 */
	private List<HospitalInfo> list = new ArrayList<HospitalInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated layout is kept across onCreateView calls, so the map inside it survives and
		// showBaiduMap skips its setup once mMapView is set.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_hospital, null);
			tv_tip = (TextView) view.findViewById(R.id.hos_main_tip);
		}

		showBaiduMap();

		// Must follow showBaiduMap, which creates mLocClient; called earlier, onRefresh would
		// dereference a null client.
		onRefresh();

		return view;
	}

	@Override
	public void onRefreshActionBar(ImageView leftIV,  
			TextView title,TextView rightTV,ImageView rightIV) {
		leftIV.setVisibility(View.GONE);
		title.setText("附近医院");		
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText("附近");
		rightTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if (!ViewClickUtils.isFastClick()) {
					MobclickAgent.onEvent(getSupportActivity(), "UMHospitalEventSearch");
					// With no hospitals there are no markers either, so a toast replaces the list
					// screen.
					if(list==null||list.size()==0){
						Toast.makeText(getSupportActivity(), "附近没有医院", Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(getSupportActivity(), ListNearHospitals.class);
					startActivity(intent);
				}				
			}
		});
		rightIV.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshCount() {

	}

	@Override
	public void onRefresh() {
		MobclickAgent.onEvent(getSupportActivity(), "UMHospitalEventLocation");
		// The client reports every 1000 ms, but the listener stops it after the first non-null
		// fix, so one refresh leads to at most one search.
		mLocClient.start();
	}

	/**
	 * Only the first call does anything, because mMapView is non-null afterwards until onDestroy
	 * clears it.
	 */
	public void showBaiduMap() {
		if (mMapView == null) {
			myListener = new MyLocationListenner();
			mLocClient = new LocationClient(getSupportActivity());
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);

			mMapView = (MapView) view.findViewById(R.id.bmapsView);
			mBaiduMap = mMapView.getMap();
			mBaiduMap.setMyLocationEnabled(true);
			mMapView.showScaleControl(false);
			mMapView.showZoomControls(false);
			MapStatus mMapStatus = new MapStatus.Builder().zoom(14f).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
			// Hides the map view's second child when it is an ImageView.
			View child = mMapView.getChildAt(1);
			if (child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				@Override
				public boolean onMapPoiClick(MapPoi arg0) {

					return false;
				}

				@Override
				public void onMapClick(LatLng arg0) {
					// Tapping empty map closes any open hospital popup.
					mBaiduMap.hideInfoWindow();
				}
			});

			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

				@SuppressLint("NewApi")
				@Override
				public boolean onMarkerClick(Marker mark) {
					// The "info" extra is the JSON string that initInfosOverlay stored on the
					// marker, turned back into a HospitalInfo here.
					final String info = mark.getExtraInfo().getString("info");
					final HospitalInfo info2 = JsonUtil.parse(info, HospitalInfo.class);
					// A single popup view is reused for all markers; its listeners are replaced on
					// every click so they capture the hospital just tapped.
					if (infoView == null) {
						infoView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.home_pop_layout_down, null);
					}
					TextView tv_name = (TextView) infoView.findViewById(R.id.locationName);
					tv_name.setText(info2.getYiyuanmc());

					TextView tv_dj = (TextView) infoView.findViewById(R.id.locationTips);
					tv_dj.setText(info2. getYiyuandj());

					LinearLayout llView = (LinearLayout) infoView.findViewById(R.id.phone_icon);					
					llView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!ViewClickUtils.isFastClick()) {
								MobclickAgent.onEvent(getSupportActivity(), "UMHospitalEventPhone");
								new AlertDialog.Builder(getSupportActivity()).setTitle("提示").setMessage("确定拨打医院电话?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										call(info2.getLianxidh());							
										
									}
								}).setNegativeButton("取消", null).show();
							}
						}
					});					

					infoView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!ViewClickUtils.isFastClick()) {
								MobclickAgent.onEvent(getSupportActivity(), "UMHospitalEventView");
								Intent intent = new Intent(getSupportActivity(), HospitalDetailActivity.class);
								intent.putExtra("yiyuan", info);
								startActivity(intent);
							}
						}
					});
					LatLng ll = mark.getPosition();
					// -255 / 3 is integer division, giving a vertical offset of -85.
					mInfoWindow = new InfoWindow(infoView, ll, -255 / 3);
					mBaiduMap.showInfoWindow(mInfoWindow);

					// Returning true marks the marker click as handled.
					return true;
				}
			});

		}
	}

	private void call(String hotLine) {
		// ACTION_CALL places the call directly, without a dialer step, and needs the CALL_PHONE
		// permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotLine));
		startActivity(intent);
	}

	public void initInfosOverlay() {
		if (mBaiduMap != null) {			
			// Clearing first removes the previous search's markers, so repeated searches never
			// stack them.
			mBaiduMap.clear();
			for (HospitalInfo info : list) {
				// LatLng takes latitude then longitude, so getWeidu supplies the latitude and
				// getJingdu the longitude.
				LatLng ll = new LatLng(info.getWeidu(), info.getJingdu());
				OverlayOptions overlayOptions = new MarkerOptions().position(ll).icon(hospitalIcon).zIndex(5);
				Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
				Bundle bundle = new Bundle();
				// The hospital is stored as a JSON string; onMarkerClick parses it back and passes
				// the same string to the detail screen.
				bundle.putSerializable("info", JsonUtil.format(info));
				marker.setExtraInfo(bundle);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The location client is stopped before the map is torn down, so no fix arrives for a
		// destroyed map.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		// The icon is created in a field initializer, so a new fragment instance gets a fresh one
		// after this recycle.
		hospitalIcon.recycle();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// MapView has to receive the host lifecycle calls itself.
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart("UMHospitalPage");
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("UMHospitalPage");
	}

	class GetHospitalList extends AsyncTask<Void, Void, Integer> {
		private RestData<ArrayList<HospitalInfo>> result = null;

		@Override
		protected Integer doInBackground(Void... params) {
			// -99 covers an exception or a response that is not ok, -98 a missing location or
			// login, and 1 success.
			int retVal = -99;

			try {
				if (BizXApp.getInstance().getLocation() == null || !BizXApp.getInstance().isLogined()) {
					retVal = -98;
				} else {
					result = BizXApp.getInstance().getHospitals(1, 0);
					if (result.isOk()) {
						retVal = 1;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}

			return retVal;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so touching the view is allowed here.
			tv_tip.setText("搜索附近的医院中...");
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			// In the -98 case no request was made, so result is still null and is not read.
			// The markers and list are always those of this search.
			list.clear();
			if (retVal == -98) {
				tv_tip.setText("附近有0家医院");
				initInfosOverlay();
			} else if (retVal != -99 && result.isOk()) {
				if (result.getData() == null || result.getData().isEmpty()) {
					tv_tip.setText("附近没有医院");
				} else {
					list.addAll(result.getData());
					tv_tip.setText("附近有" + list.size() + "家医院");
				}
				initInfosOverlay();
			} else {
				// Reached when retVal is -99; result is passed to the shared error handler, and
				// the markers are then cleared because list is empty.
				UIUtil.handleCommonError(getSupportActivity(), result);
				tv_tip.setText("附近有0家医院");
				initInfosOverlay();
			}

		}
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null reports are skipped without stopping the client, so it keeps polling until a
			// real fix arrives.
			if (location == null)
				return;

			// Stopping at the first fix keeps the 1000 ms scan from starting a new hospital search
			// every second.
			mLocClient.stop();
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());

			// A failed camera move is swallowed so that the location is still saved and the search
			// still runs.
			try {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
				mBaiduMap.animateMapStatus(u);
			} catch (Exception e) {
			}

			BizXApp.getInstance().setLocation(ptCenter);
			// Both a token and a login are needed; without either, the location is saved but no
			// hospitals are fetched.
			if (BizXApp.getInstance().getToken() == null) {
				return;
			} else if (!BizXApp.getInstance().isLogined()) {
				return;
			}

			new GetHospitalList().execute();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
