/*
 * Shows a paged, pull-to-refresh list of inspection reports fetched from the app's back end, and
 * lets the user add a new one from the camera or gallery. onResume and both pull gestures call
 * refreshData, which runs GetData off the UI thread; its onPostExecute fills irAll, which the
 * adapter reads directly, and moves pageIndex back when a pull-up brings nothing. When the "type"
 * extra is "1", rows toggle entries in currentIr, which starts from the "jianyanbaogao" extra, and
 * the confirm button returns currentIr as JSON with result code 10. Adding a picture runs request
 * code 1 (camera) or 2 (picker), then a crop with request code 0; bitmapFile carries the file path
 * through these steps and through saved instance state.
 */
package com.obvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.InspectionReport;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.ZhenduanjiluDetail;
import com.obvatia.app.data.ZhenduanjiluDetail.Jianyanbaogao;
import com.obvatia.app.util.BitmapUtil;
import com.obvatia.app.util.CaptureUtil;
import com.obvatia.app.util.DateUtil;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.PullToRefreshListView;
import com.obvatia.app.widget.Refreshable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own row-click, action-bar-click, pull-to-refresh and Refreshable listener,
 * so every callback below works on the same fields.
 */
public class InspectionReportActivity extends BaseSherlockActivity implements OnItemClickListener,
		OnClickListener, OnRefreshListener2<ListView>, Refreshable {
	private static String TAG = "InspectionReportActivity";
	/**
	 * These action codes tell GetData whether to replace irAll with the first page or append the
	 * next page.
	 */
	public static final int ACTION_PULL_DOWN_TO_REFRESH = 1;
	public static final int ACTION_PULL_UP_TO_REFRESH = 2;
	private PullToRefreshListView lv_data;
	private InspectionReportAdapter adapter;
	/**
	 * Holds the image path set by startTakePhoto, a picker result or restored state, and read when
	 * the crop result arrives.
	 */
	private String bitmapFile;
	/**
	 * Both tip views are shown only when a pull-down load returns an empty list, and hidden when
	 * it returns rows.
	 */
	@ViewInject(R.id.report_tip2)
	TextView tv_tip2;
	@ViewInject(R.id.report_tip)
	TextView tv_tip;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String title = getIntent().getStringExtra("name");
		// A value of "1" turns on link mode; any other value, including null when the extra is
		// absent, keeps browse mode, which is why every check tests for null first.
		_type=getIntent().getStringExtra("type");
		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true,title!=null?title:getResources().getString(R.string.text_jybg));

		setContentView(R.layout.activity_inspection_report);
		
		ViewUtils.inject(this);

		// The right action-bar text starts as "+", which opens the picture dialog through onClick.
		View v = getSupportActionBar().getCustomView();
		TextView rightTV = (TextView) v.findViewById(R.id.rightTextView);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setTextSize(30);
		rightTV.setPadding(8, 8, 8, 8);
		rightTV.setText("+");
		rightTV.setOnClickListener(this);
		// In link mode the right text view is relabelled as confirm and given a listener that
		// hands the selection back to the caller.
		if (_type!=null&&_type.equals("1")) {
			TextView rightTv = (TextView) findViewById(R.id.rightTextView);
			rightTv.setText("确认");
			rightTv.setTextSize(18);
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(InspectionReportActivity.this, "UMDiagnoseLinkEventLink");
					Intent in=new Intent();
					// currentIr is sent back as a JSON string under the same key it was received
					// with, so a caller can pass it in again later.
					in.putExtra("jianyanbaogao", JsonUtil.format(currentIr));
					setResult(10, in);
					finish();
				}
			});
		}

		String gl=getIntent().getStringExtra("jianyanbaogao");
		// Gson returns null for a null string, so a missing extra leaves currentIr empty rather
		// than failing.
		ArrayList<Jianyanbaogao> glTemp= new Gson().fromJson(gl, new TypeToken<ArrayList<Jianyanbaogao>>(){}.getType());
		if (glTemp!=null) {
			currentIr.addAll(glTemp);
		}

		lv_data = (PullToRefreshListView) findViewById(R.id.lv_data);

		adapter = new InspectionReportAdapter(this);

		// to enable pull to refresh
		lv_data.setMode(Mode.BOTH);
		// The adapter reads irAll directly, so the list stays empty until the first GetData
		// completes.
		lv_data.getRefreshableView().setAdapter(adapter);
		lv_data.getRefreshableView().setOnItemClickListener(this);
		lv_data.setMode(Mode.BOTH);
		lv_data.setOnRefreshListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Taps arriving too quickly in a row are ignored, so one tap opens only one screen.
		if (!ViewClickUtils.isFastClick()) {
			
			MobclickAgent.onEvent(InspectionReportActivity.this,"UMTestEventView");
			// List positions are one ahead of irAll indices, so the first row maps to index 0.
			InspectionReport report = irAll.get(position-1);
			// Reports with shibiebz 1 or 3 open the photo screen; all other values open the detail
			// screen with request code 3.
			if (report.getShibiebz()==1 || report.getShibiebz()==3) {

				Intent intent = new Intent(this,
						InspectionReportPhotoActivity.class);
				intent.putExtra("report", JsonUtil.format(report));

				startActivity(intent);
			} else {

					Intent intent = new Intent(this,
							InspectionReportDetailActivity.class);
					intent.putExtra("report", JsonUtil.format(report));
					startActivityForResult(intent, 3);
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rightTextView:
			// 添加检验报告
			loadPic();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择图片
	 */
	private void loadPic() {
		AvatarDialog dialog = new AvatarDialog(this);
		dialog.show();
	}

	/**
	 * Each of the three buttons dismisses the dialog before acting, so the dialog is gone when the
	 * camera or picker comes up.
	 */
	protected class AvatarDialog extends CustomDialog {
		public AvatarDialog(Context context) {
			super(context, R.style.dialog_share,
					R.layout.dialog_profile_avatar);

			View view = getLayoutInflater().inflate(
					R.layout.dialog_profile_avatar, null);
			setContentView(view);

			Button BT_cancel = (Button) view
					.findViewById(R.id.dialog_profile_cancel);
			BT_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

			Button BT_takePicture = (Button) view
					.findViewById(R.id.dialog_profile_take_picture);
			BT_takePicture.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					MobclickAgent.onEvent(InspectionReportActivity.this,"UMTestEventCamera");
					dismiss();
					startTakePhoto();

				}
			});

			Button bT_takeImagePick = (Button) view
					.findViewById(R.id.dialog_profile_take_ImagePick);
			bT_takeImagePick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(InspectionReportActivity.this,"UMTestEventPhoto");
					dismiss();
					startImagePick();
				}
			});
		}
	}

	public class InspectionReportAdapter extends BaseAdapter {

		private LayoutInflater mInflator;

		protected ImageLoader imageLoader = ImageLoader.getInstance();

		public InspectionReportAdapter(Context c) {
			super();

			mInflator = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {

			return irAll.size();
		}

		@Override
		public Object getItem(int position) {

			return irAll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {

				convertView = mInflator.inflate(R.layout.inspection_item, null);
				viewHolder = new ViewHolder();

				viewHolder.iv_jabg = (ImageView) convertView.findViewById(R.id.iv_jabg);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.status = (TextView) convertView.findViewById(R.id.status);
				viewHolder.glBtn= (Button) convertView.findViewById(R.id.guanlian_ornot);
				viewHolder.iv_tint=(ImageView)convertView.findViewById(R.id.iv_tint);
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Views are reused, so every field below is set on each call, including the button
			// label and visibility.
			final InspectionReport report = irAll.get(position);

			// The button label doubles as its state: "取消" when the report id is already in
			// currentIr, "关联" otherwise.
			if (_type!=null&&_type.equals("1")) {
				if (isContains(report.getJianyanbgid())) {
					viewHolder.glBtn.setText("取消");
				}
				else {
					viewHolder.glBtn.setText("关联");
				}
			}
			else {
				// In browse mode the button is only hidden; the listener below is still attached.
				viewHolder.glBtn.setVisibility(View.INVISIBLE);
			}
			
			viewHolder.glBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel removes the entry from currentIr by id; otherwise a Jianyanbaogao
					// copy of the report is appended. notifyDataSetChanged then redraws every row
					// so the labels follow currentIr.
					if (((Button)v).getText().equals("取消")) {
						MobclickAgent.onEvent(InspectionReportActivity.this,"UMDiagnoseLinkEventCancel");
						removeItem(report.getJianyanbgid());
					}
					else {
						MobclickAgent.onEvent(InspectionReportActivity.this,"UMDiagnoseLinkEventOk");
						// Jianyanbaogao is an inner class of ZhenduanjiluDetail, so it needs an
						// outer instance to be created.
						Jianyanbaogao bg=new ZhenduanjiluDetail().new Jianyanbaogao();
						bg.setShangchuansj(report.getShangchuansj());
						bg.setJianyanbgid(report.getJianyanbgid());
						Log.e(TAG, report.getTupian()+"===");
						bg.setTupian(report.getTupian());
						bg.setFuchazs(report.getFuchazs());
						currentIr.add(bg);
					}
					adapter.notifyDataSetChanged();
				}
			});
			viewHolder.time.setText(DateUtil.formatDateWithTag(report
					.getShangchuansj()) + "上传");

			// every "path" in the template is replaced by the picture path
			imageLoader.displayImage("http://files.example:80/ris/files/path?uri=path"
					.replaceAll("path", report.getTupian()),
					viewHolder.iv_jabg, BizXApp.getInstance()
							.getDisplayImageOptions());
			// The tint image is shown only for shibiebz 2.
			if (report.getShibiebz()==2) {
				viewHolder.iv_tint.setVisibility(View.VISIBLE);
			}else {
				viewHolder.iv_tint.setVisibility(View.GONE);
			}
			// For shibiebz 4 or 2 the status text is followed by fuchazs with two decimals, e.g.
			// 1.5 is shown as the status then "1.50".
			if (report.getShibiebz()==4 || report.getShibiebz()==2) {
				viewHolder.status.setText(report.getStatus()
						+ StringUtils
								.formatDouble(report.getFuchazs(), 2)
								);
			} else {
				viewHolder.status.setText(report.getStatus());
			}

			return convertView;
		}

		class ViewHolder {
			private TextView time;
			private ImageView iv_jabg;
			private TextView status;
			private Button glBtn;
			private ImageView iv_tint;
		}
	}

	/**
	 * Collects reports rejected by the link-mode filter so they can be dropped with a single
	 * removeAll.
	 */
	private List<InspectionReport> removeList = new ArrayList<InspectionReport>();
	private ArrayList<InspectionReport> irAll = new ArrayList<InspectionReport>();
	/**
	 * Reports selected in link mode, matched against list rows by jianyanbgid only.
	 */
	private ArrayList<Jianyanbaogao> currentIr = new ArrayList<Jianyanbaogao>();
	private String _type="";
	/**
	 * Pages are counted from 1; a pull-down always resets to 1.
	 */
	private int pageIndex = 1;

	/**
	 * Scans the whole list without stopping early, returning true if any entry has the same id.
	 */
	private boolean isContains(String id){
		boolean contain=false;
 		for (Jianyanbaogao report: currentIr) {
 			if (report.getJianyanbgid().equals(id)) {
				contain=true;
			}
		}
		return contain;
	}
	ZhenduanjiluDetail.Jianyanbaogao removeItem=null;
	/**
	 * The loop remembers the last entry with a matching id, so one entry is removed per call; the
	 * field is reset to null so the next call starts clean.
	 */
	private void removeItem(String id){
		for(ZhenduanjiluDetail.Jianyanbaogao jianyanbaogao:currentIr){
			if(jianyanbaogao.getJianyanbgid().equals(id)){
				removeItem = jianyanbaogao;
			}
		}if(removeItem!=null){
			currentIr.remove(removeItem);
			removeItem = null;
		}
	}

	protected void onResume() {
		super.onResume();

		
		
		if (_type!=null&&_type.equals("1")) {
			MobclickAgent.onPageStart("UMDiagnoseLinkPage");
		}
		else {
			MobclickAgent.onPageStart("UMTestPage");
		}
		MobclickAgent.onResume(this);

		// Reloading the first page on every resume refreshes the list after returning from the
		// photo or detail screens.
		onRefresh();
	}

	public void onPause() {
		super.onPause();
		
		if (_type!=null&&_type.equals("1")) {
			MobclickAgent.onPageEnd("UMDiagnoseLinkPage");
		}
		else {
			MobclickAgent.onPageEnd("UMTestPage");
		}
		MobclickAgent.onPause(this);
		
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);

	}

	@Override
	public void onRefreshCount() {
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);

	}

	/**
	 * The page is advanced before loading; GetData moves it back if that page fails or comes back
	 * empty.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex += 1;
		refreshData(pageIndex, ACTION_PULL_UP_TO_REFRESH);
	}

	

	/**
	 * The pageIndex parameter shadows the field, so this method only passes it on to the task.
	 */
	private void refreshData(final int pageIndex, final int type) {

		new GetData().execute(pageIndex, type);
	}

	class GetData extends AsyncTask<Integer, Void, Integer> {
		private int action;
		private RestData<ArrayList<InspectionReport>> result = null;

		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Stays at -99 unless the call returns an OK result; onPostExecute reads result, not
			// this value.
			int retVal = -99;

			try {
				// The action is stored before the network call so onPostExecute knows whether to
				// replace or append.
				action = params[1];
				result = BizXApp.getInstance().getReportsList(params[0]);

				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}

			return retVal;
		}

		protected void onPostExecute(Integer ret) {

			// 上拉没有取到新的一页时页码退回，下次上拉再取这一页
			if (action == ACTION_PULL_UP_TO_REFRESH && (!result.isOk() || result.getData() == null || result.getData().isEmpty())) {
				// For example, a pull-up asking for page 3 that gets nothing leaves pageIndex at
				// 2, so the next pull-up asks for page 3 again.
				pageIndex--;
			}
			// On failure the common error handler runs and the refresh indicator is stopped; irAll
			// is left unchanged.
			if (!result.isOk()) {

				UIUtil.handleCommonError(InspectionReportActivity.this, result);
				lv_data.onRefreshComplete();
			} else {

			

				// When the data is null the list is left as is, but the adapter is still notified
				// and the refresh completed.
				if (result.getData() != null)

					if (action == ACTION_PULL_DOWN_TO_REFRESH) {

						// A pull-down replaces the list, so irAll is cleared before the first page
						// is added.
						irAll.clear();
						if (result.getData() != null
								&& result.getData().size() > 0) {
							tv_tip.setVisibility(View.GONE);
							tv_tip2.setVisibility(View.GONE);
							// 如果是处方进入，则只显示已出诊断报告的检验报告，没有诊断报告，不允许进入
							if (_type!=null&&_type.equals("1")) {
								// Only shibiebz 4 survives in link mode; for example, rows with
								// values 2, 4, 4 and 1 leave two rows.
								for (InspectionReport report : result.getData()) {
									if(report.getShibiebz()!=4)
									removeList.add(report);
								}
								List<InspectionReport> _tmp = result.getData();
								_tmp.removeAll(removeList);
								irAll.addAll(_tmp);

							} else {
								irAll.addAll(result.getData());
							}
						} else {
							tv_tip.setVisibility(View.VISIBLE);
							tv_tip2.setVisibility(View.VISIBLE);
				   	  }

					} else {
						// A pull-up appends the new page using the same link-mode filter.
						if (_type!=null&&_type.equals("1")) {
							for (InspectionReport report : result.getData()) {
								if(report.getShibiebz()!=4)
								removeList.add(report);
							}
							List<InspectionReport> _tmp = result.getData();

							_tmp.removeAll(removeList);
							irAll.addAll(_tmp);

						} else {
							irAll.addAll(result.getData());
						}
					}

			

				adapter.notifyDataSetChanged();

				lv_data.onRefreshComplete();

				
			}
		}
	}

	private void startImagePick() {
		// The picker defaults to ACTION_PICK on the media store; once a pick result cannot be
		// read, the preference switches to ACTION_GET_CONTENT behind a chooser for later picks.
		if ("ACTION_GET_CONTENT".equals(BizXApp.getInstance()
				.getStringPreference("IMAGE_ACTION", "ACTION_PICK"))) {

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

			Intent wrapperIntent = Intent.createChooser(intent, null);

			startActivityForResult(wrapperIntent, 2);

		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(Images.Media.EXTERNAL_CONTENT_URI, "image/*");

			startActivityForResult(intent, 2);
			
		}
	}

	private void startTakePhoto() {
		// The capture helper returns the file path the camera will write to; an empty path means
		// no file could be prepared, so the user is told to check the SD card.
		bitmapFile = CaptureUtil.startCapture(this,
				1);
		if (StringUtils.isEmpty(bitmapFile)) {
			Toast.makeText(this, "无法保存照片，请检查SD卡是否挂载",
					Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		if (outState != null) {

			// Saving the path lets it survive the activity being recreated while the camera is in
			// front.
			if (bitmapFile != null && bitmapFile.length() > 0) {
				outState.putString("bitmapFile", bitmapFile);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {

			String filePath = savedInstanceState.getString("bitmapFile");
			if (filePath != null && filePath.length() > 0) {
				bitmapFile = filePath;
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the finished crop, 1 the camera and 2 the picker; results other than
		// RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// 裁剪完成
			case 0:

				Log.d(TAG, "完成：" + bitmapFile);
				MobclickAgent.onEvent(InspectionReportActivity.this,"UMTestEventUpload");
				Intent intent = new Intent(this,
						InspectionReportPhotoActivity.class);
				intent.putExtra("bitmap", bitmapFile);
				startActivity(intent);
				break;
			// 拍照
			case 1:

				Log.d(TAG, "拍照：" + bitmapFile);
				if (bitmapFile != null)
					startActionCrop(Uri.fromFile(new File(bitmapFile)));

				break;
			// 选择图片
			case 2:

				// The type value is only logged: 1 no data, 2 a URI, 3 a URI plus a "data" extra.
				int type = 1;
				if (data != null && data.getData() != null) {
					type = 2;
					if (data.getExtras() != null
							&& data.getExtras().get("data") != null) {
						type = 3;
					}
				}

				Log.d(TAG, "裁剪：" + type);
				// Sources are tried in order: the data URI, then the "data" extra, falling back to
				// a "filePath" string, a Bitmap or a Uri.
				if (data != null && data.getData() != null) {

					startActionCrop(data.getData());

				} else if (data != null && data.getExtras() != null) {

					Bundle bundle = data.getExtras();
					Object rawImage = bundle.get("data");
					if (rawImage == null) {

						String filePath = bundle.getString("filePath");
						if (filePath != null) {
							bitmapFile = filePath;
							startActionCrop(Uri.fromFile(new File(bitmapFile)));
						}

					}else if (rawImage instanceof Bitmap) {

						Bitmap bitmap = (Bitmap) rawImage;
						// The bitmap is stored in the media store to obtain a URI the crop step
						// can read.
						String path = Images.Media.insertImage(
								getContentResolver(), bitmap, null, null);
						startActionCrop(Uri.parse(path));

					} else if (rawImage instanceof Uri) {

						startActionCrop((Uri) rawImage);

					} else {

						// An unreadable result switches the picker preference before the user
						// retries.
						BizXApp.getInstance().setStringPreference("IMAGE_ACTION", "ACTION_GET_CONTENT");

						Toast.makeText(this, "无法获取相片，请重试", Toast.LENGTH_LONG)
								.show();
					}

				} else {

					BizXApp.getInstance().setStringPreference("IMAGE_ACTION", "ACTION_GET_CONTENT");

					Toast.makeText(this, "无法获取相片，请重试", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	private void startActionCrop(Uri uri) {

		// The image is loaded only to read its width and height for the crop request, then
		// recycled; the crop result arrives later as request code 0 with its path in bitmapFile.
		String filePath = BitmapUtil.getPath(this, uri);

		Bitmap bm = BitmapUtil.getBitmap(filePath, -1, 640000);
		bitmapFile = CaptureUtil.startCrop(this, 0,
				filePath, bm.getWidth(), bm.getHeight());

		bm.recycle();
	}

}
