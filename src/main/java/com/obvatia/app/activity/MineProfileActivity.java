/*
 * Loads the current Yonghu record in the background when the screen opens, fills the nick, sex,
 * birthday, phone, email and avatar views from it, and then lets each row change that in-memory
 * record. Sex and birthday are edited in dialogs here; nick, phone and email come back from child
 * screens through request codes 101 to 103. An avatar comes from the camera (request 1) or the
 * gallery (request 2), goes through the cropper (request 0), and is uploaded; the returned uri is
 * stored in curYonghu. None of these edits reach the server until the save text runs PutYonghuTask
 * with the whole curYonghu.
 */
package com.obvatia.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.Yonghu;
import com.obvatia.app.util.BitmapUtil;
import com.obvatia.app.util.CaptureUtil;
import com.obvatia.app.util.DateFormatUtil;
import com.obvatia.app.util.JsonUtils;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * 我的 个人资料页面 （二级页 查看 修改 资料页面)
 * 
 */
public class MineProfileActivity extends BaseSherlockActivity implements
		View.OnClickListener {

	private static final String TAG = MineProfileActivity.class.getSimpleName();
	/**
	 * Action bar text view that acts as the save button; it is matched by id in onClick after the
	 * switch, not inside it.
	 */
	private TextView TV_rightTextView;

	/**
	 * The fields below are bound by ViewUtils.inject in onCreate, so they stay null until that
	 * call has run.
	 */
	@ViewInject(R.id.mine_profile_avatar_layout)
	private RelativeLayout RL_avatarLayout; // 上传头像
	@ViewInject(R.id.mine_profile_avatar)
	private CircleImageView IV_avatar; // 头像框
	@ViewInject(R.id.mine_profile_sex_layout)
	private LinearLayout RL_sexLayout; // 修改性别
	@ViewInject(R.id.mine_profile_sex)
	private TextView TI_sex; // 性别
	@ViewInject(R.id.mine_profile_nick_layout)
	private LinearLayout RL_nickLayout; // 修改昵称
	@ViewInject(R.id.mine_profile_nick)
	private TextView TI_nick; // 昵称
	@ViewInject(R.id.mine_profile_birthday_layout)
	private LinearLayout RL_birthdayLayout; // 修改生日
	@ViewInject(R.id.mine_profile_birthday)
	private TextView TI_birthday; // 生日
	@ViewInject(R.id.mine_profile_mobilePhone_layout)
	private LinearLayout RL_mobilePhoneLayout; // 修改手机号码
	@ViewInject(R.id.mine_profile_mobilePhone)
	private TextView TI_mobilePhone; // 手机号码
	@ViewInject(R.id.mine_profile_email_layout)
	private LinearLayout RL_emailLayout; // 修改邮箱
	@ViewInject(R.id.mine_profile_email)
	private TextView TI_email; // 邮箱
	@ViewInject(R.id.mine_profile_midifypwd_layout)
	private LinearLayout RL_midifypwdLayout; // 修改密码
	@ViewInject(R.id.mine_profile_logout_btn)
	private Button BT_logout; // 退出登陆

	/**
	 * Request codes for child editors; onActivityResult reads the returned extra for each one and
	 * copies it into curYonghu. Password (104) is never used as a request code because modifyPwd
	 * starts its screen without expecting a result.
	 */
	public static final int REQUEST_CODE_MODIFY_NICK_RET = 101;
	public static final int REQUEST_CODE_MODIFY_EMAIL_RET = 102;
	public static final int REQUEST_CODE_MODIFY_MOBILEPHONE_RET = 103;
	public static final int REQUEST_CODE_MODIFY_PASSWORD_RET = 104;

	/**
	 * Null until QueryYonghuTask succeeds; onClick refuses every edit and the save while it is
	 * null, so later code can use it without checks.
	 */
	private Yonghu curYonghu;
	/**
	 * Image path shared by the avatar steps: it holds the camera output after startTakePhoto, and
	 * then whatever path startCrop returns, which uploadNewPhoto sends.
	 */
	private String bitmapFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true, R.string.mine_profile);
		setContentView(R.layout.activity_mine_profile);
		// Must run after setContentView so the annotated views exist, and before any listener is
		// attached to them.
		ViewUtils.inject(this);

		// The custom action bar view comes from UIUtil.initActionBar above, so this lookup depends
		// on that call running first.
		TV_rightTextView = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.rightTextView);
		TV_rightTextView.setVisibility(View.VISIBLE);
		TV_rightTextView.setText("保存");
		TV_rightTextView.setOnClickListener(this);

		RL_avatarLayout.setOnClickListener(this);
		RL_sexLayout.setOnClickListener(this);
		RL_nickLayout.setOnClickListener(this);
		RL_birthdayLayout.setOnClickListener(this);
		RL_mobilePhoneLayout.setOnClickListener(this);
		RL_emailLayout.setOnClickListener(this);
		RL_midifypwdLayout.setOnClickListener(this);
		BT_logout.setOnClickListener(this);
		
		// Starts the only load of the record; until it finishes, taps on the edit rows do nothing.
		new QueryYonghuTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMMineProfilePage"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMMineProfilePage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Only password change and logout work without a loaded record. The save text is also
		// blocked here, so PutYonghuTask never receives a null Yonghu.
		if (curYonghu == null && v.getId() != R.id.mine_profile_midifypwd_layout
				&& v.getId() != R.id.mine_profile_logout_btn) {
			return;	// 个人信息未取到，不能修改
		}

		switch (v.getId()) {
		case R.id.mine_profile_avatar_layout:
			modifyAvatar();
			break;
		case R.id.mine_profile_sex_layout:
			modifySex();
			break;
		case R.id.mine_profile_nick_layout:
			// Taps for which ViewClickUtils.isFastClick returns true are dropped, so a double tap
			// does not open the same child screen twice.
			if(ViewClickUtils.isFastClick()){
				break;
			}
			modifyNick();
			break;
		case R.id.mine_profile_birthday_layout:
			modifyBirthday();
			break;
		case R.id.mine_profile_mobilePhone_layout:
			if(ViewClickUtils.isFastClick()){
				break;
			}
			MobclickAgent.onEvent(this, "UMMineProfileEventPhone");
			modifyMobilePhone();
			break;
		case R.id.mine_profile_email_layout:
			if(ViewClickUtils.isFastClick()){
				break;
			}
			modifyEmail();
			break;
		case R.id.mine_profile_midifypwd_layout:
			if(ViewClickUtils.isFastClick()){
				break;
			}
			MobclickAgent.onEvent(this, "UMMineProfileEventPassword");
			modifyPwd();
			break;
		case R.id.mine_profile_logout_btn:
			if(ViewClickUtils.isFastClick()){
				break;
			}
			MobclickAgent.onEvent(this, "UMMineProfileEventLogout");
			logout();
			break;
		default:
			break;
		}
		// The save text's id matches none of the cases, so the switch falls to default and the
		// save is handled here.
		if (v.getId() == TV_rightTextView.getId()) {  //保存
			if(ViewClickUtils.isFastClick()){
				return;
			}
			MobclickAgent.onEvent(this, "UMMineProfileEventSave");
			new PutYonghuTask().execute(curYonghu);  //更新用户信息接口
		}
	}

	private void logout(){
		
		// Both buttons share one listener; only the positive button does anything, and the
		// negative one just closes the dialog.
		AlertDialog isExit = new AlertDialog.Builder(this).create();
		isExit.setTitle("提示");
		isExit.setMessage("确定要退出吗？");
		isExit.setButton(AlertDialog.BUTTON_POSITIVE, "确定", listener);
		isExit.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", listener);
		isExit.show();
		
	}
	
	// 点击Dialog监听事件
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				// Ends the session in ContentActivity and BizXApp before opening the login screen,
				// then finishes this screen so back does not return to a logged-out profile.
				ContentActivity.getInstance().logout();
				

				BizXApp.getInstance().logout();

				Intent intent = new Intent(MineProfileActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 修改头像
	 */
	private void modifyAvatar() {
		AvatarDialog dialog = new AvatarDialog(this);
		dialog.show();
	}

	private void startImagePick() {
		// The picking method is kept as a preference that defaults to ACTION_PICK on the media
		// store; onActivityResult switches it to ACTION_GET_CONTENT after a pick returns no usable
		// image, so later picks go through a content chooser.
		if ("ACTION_GET_CONTENT".equals(BizXApp.getInstance()
				.getStringPreference("IMAGE_ACTION",
						"ACTION_PICK"))) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			Intent wrapperIntent = Intent.createChooser(intent, null);
			startActivityForResult(wrapperIntent, 2);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 2);
		}
	}

	private void startTakePhoto() {
		// Request code 1 routes the result to the camera branch of onActivityResult; an empty path
		// means there is nowhere to write the photo, so the user is told to check the SD card.
		bitmapFile = CaptureUtil.startCapture(this, 1);
		if (StringUtils.isEmpty(bitmapFile)) {
			Toast.makeText(this, "无法保存照片，请检查SD卡是否挂载",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keeps the image path across recreation of the activity while the camera or cropper is in
		// front; without it, requests 1 and 0 would find bitmapFile null and skip cropping or
		// uploading.
		if (outState != null && bitmapFile != null && bitmapFile.length() > 0) {
			outState.putString("bitmapFile", bitmapFile);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only a non-empty saved path replaces the field, so an empty entry cannot clear a path
		// that is already set.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String filePath = savedInstanceState.getString("bitmapFile");
			if (filePath != null && filePath.length() > 0) {
				bitmapFile = filePath;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String filePath = null;
		// Cancelled or failed results are ignored for every request code, so the record and the
		// views stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Crops the file the camera wrote to the path stored in startTakePhoto.
			case 1: // 拍照
				Log.d(TAG, "拍照：" + bitmapFile);
				if (bitmapFile != null) {
					startActionCrop(Uri.fromFile(new File(bitmapFile)));
				}
				break;
			case 2: // 从相册选择
				// Logs "1" when no data uri came back, "2" when a uri came without a "data" extra,
				// and "3" when both are present.
				Log.d(TAG,
						"裁剪："
								+ (intent != null && intent.getData() != null ? (intent
										.getExtras() != null && intent
										.getExtras().get("data") != null) ? "3"
										: "2" : "1"));
				// A returned uri is preferred; otherwise the extras are tried, in order: a
				// "filePath" string, then a Bitmap, then a Uri.
				if (intent != null && intent.getData() != null) {
					startActionCrop(intent.getData());
				} else if (intent != null && intent.getExtras() != null) {
					Bundle bundle = intent.getExtras();
					Object data = bundle.get("data");
					if (data == null) {
						filePath = bundle.getString("filePath");
						if (filePath != null) {
							bitmapFile = filePath;
							startActionCrop(Uri.fromFile(new File(bitmapFile)));
						}
					} else if (data instanceof Bitmap) {
						// A bare Bitmap has no file, so it is first inserted into the media store
						// to get a uri that startActionCrop can resolve to a path.
						Bitmap bitmap = (Bitmap) data;
						Uri uri = Uri.parse(MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap,
										null, null));
						startActionCrop(uri);
					} else if (data instanceof Uri) {
						startActionCrop((Uri) data);
					} else {
						// An unknown "data" type counts as a failed pick: switch to
						// ACTION_GET_CONTENT for the next try and ask the user to retry.
						BizXApp.getInstance().setStringPreference(
								"IMAGE_ACTION",
								"ACTION_GET_CONTENT");
						Toast.makeText(this, "无法获取相片，请重试",
								Toast.LENGTH_LONG).show();
					}
				} else {
					BizXApp.getInstance().setStringPreference(
							"IMAGE_ACTION", "ACTION_GET_CONTENT");
					Toast.makeText(this, "无法获取相片，请重试",
							Toast.LENGTH_LONG).show();
				}
				break;
			// The cropper was started with request code 0 in startActionCrop, so its result means
			// bitmapFile now holds the cropped image to upload.
			case 0: // 裁剪完成
				Log.d(TAG, "完成：" + bitmapFile);
				MobclickAgent.onEvent(this, "UMMineProfileEventUpload");
				uploadNewPhoto();
				break;
			// An empty nick shows "未设置" instead of a blank label, which matches how
			// QueryYonghuTask shows it.
			case REQUEST_CODE_MODIFY_NICK_RET:
				String nick = intent.getStringExtra("nicheng");
				curYonghu.setNicheng(nick);
				TI_nick.setText(StringUtils.isEmpty(curYonghu.getNicheng()) ? "未设置"
						: curYonghu.getNicheng());
				break;
			case REQUEST_CODE_MODIFY_EMAIL_RET:
				String email = intent.getStringExtra("dianziyx");
				curYonghu.setDianziyx(email);
				TI_email.setText(email);
				break;
			case REQUEST_CODE_MODIFY_MOBILEPHONE_RET:
				String mobilePhone = intent.getStringExtra("shoujihm");
				curYonghu.setShoujihm(mobilePhone);
				TI_mobilePhone.setText(mobilePhone);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Nothing happens when no image path is set. The progress dialog is dismissed on success,
	 * failure and exception alike, so it never stays on screen.
	 */
	private void uploadNewPhoto() {
		if (bitmapFile != null) {

			UIUtil.showProgressDialog(this, "");

			try {
				Log.d(TAG, "上传请求：" + bitmapFile
						+ " https://upload.example/ris/files");
				RequestParams params = new RequestParams();
				// The image goes as the "wenjian" body part, with the session token and
				// wenjianlb=1 on the query string.
				params.addBodyParameter("wenjian", new File(bitmapFile));
				params.addQueryStringParameter("token", BizXApp.getInstance()
						.getToken());
				params.addQueryStringParameter("wenjianlb", "1");

				HttpUtils http = new HttpUtils();
				http.configHttpCacheSize(8 * 1024);

				http.send(
						HttpRequest.HttpMethod.POST,
						"https://upload.example/ris/files",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException ex,
									String result) {
								UIUtil.dismissProgressDialog();
								Toast.makeText(MineProfileActivity.this,
										"上传失败，请重试", Toast.LENGTH_LONG).show();
								Log.d(TAG, "上传失败： " + result);
								Log.d(TAG, ex.getMessage(), ex);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								UIUtil.dismissProgressDialog();
								// Reads the JSON reply into a map and uses only its "uri" entry.
								LinkedHashMap<String, String> ret = JsonUtils
										.strToData(responseInfo.result,
												LinkedHashMap.class);
								// Only the local record and the avatar view change here; the new
								// avatar uri is sent to the server only when the user taps save.
								curYonghu.setTouxiang(ret.get("uri"));
								UIUtil.loadAvatar(IV_avatar,
										curYonghu.getTouxiang());
							}
						});
			} catch (Exception e) {
				UIUtil.dismissProgressDialog();
				Toast.makeText(MineProfileActivity.this, "上传失败，请重试", Toast.LENGTH_LONG)
						.show();
				Log.d(TAG, "上传失败");
				Log.d(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Resolves the uri to a file path and decodes a bitmap only to pass its width and height to
	 * the cropper, which reports back with request code 0.
	 */
	private void startActionCrop(Uri data) {
		String filePath = BitmapUtil.getPath(this, data);
		Bitmap bm = BitmapUtil.getBitmap(filePath, -1, 300 * 300);
		bitmapFile = CaptureUtil.startCrop(this, 0, filePath, bm.getWidth(), bm.getHeight());
		// The bitmap was needed only for its dimensions, so its memory is released right after the
		// crop starts.
		bm.recycle();
	}

	private void modifySex() {
		SexDialog dialog = new SexDialog(this);
		dialog.show();
	}

	private void modifyBirthday() {
		final Calendar calendar = Calendar.getInstance(); 
		// Opens the wheel on the stored birthday when there is one, and on the current date
		// otherwise.
		if (!StringUtils.isEmpty(curYonghu.getShengri())) {			
			calendar.setTime(DateFormatUtil.toShortDate(curYonghu.getShengri()));	//设置生日
		}
		
		DateWheelDialog datePicker = new DateWheelDialog(this, calendar.getTime()); 
		datePicker.setOnDateChangedListener(new DateWheelDialog.OnDateChangedListener() {
			@Override
			public void onChanged(int year, int month, int day) {
             
				Calendar c = Calendar.getInstance(); 		//选中的日期
		     	// Hours, minutes and seconds are set to zero, so choosing today gives a time
		     	// earlier than now and passes the check below.
		     	c.set(year, month, day, 0, 0, 0);
		     	
		     	Calendar cr = Calendar.getInstance();
				cr.setTime(new Date());  					//设置为当前系统时间
		       
		     	// A future date only shows a toast; the record and the label keep their earlier
		     	// values.
		     	if (c.getTimeInMillis() > cr.getTimeInMillis()) {  //出生日期大于当前时间
		     		Toast.makeText(MineProfileActivity.this, "出生日期不能大于今天", Toast.LENGTH_LONG).show();
		     	}
		     	else {	
		     		
		     		// The record stores the date in DateFormatUtil's short format, while the label
		     		// shows it as, for example, 1990年3月5日.
		     		curYonghu.setShengri(DateFormatUtil.
		     				getShortDateFormater().format(c.getTime()));	//设置生日
		     		
		     		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		     		TI_birthday.setText(sdf.format(c.getTime()));
		     	}
			}
		});
		datePicker.show();
	}

	/**
	 * The current nick is passed to the editor; the edited value returns as the "nicheng" extra
	 * under REQUEST_CODE_MODIFY_NICK_RET.
	 */
	private void modifyNick() {
		Intent intent = new Intent(this, MineProfileNickActivity.class);
		intent.putExtra("nicheng", curYonghu.getNicheng());
		startActivityForResult(intent, REQUEST_CODE_MODIFY_NICK_RET);
	}

	/**
	 * No current value is passed; the new number returns in the "shoujihm" extra.
	 */
	private void modifyMobilePhone() {
		Intent intent = new Intent(this, MineProfileMobilePhoneActivity.class);
		startActivityForResult(intent, REQUEST_CODE_MODIFY_MOBILEPHONE_RET);
	}

	private void modifyEmail() {
		Intent intent = new Intent(this, MineProfileEmailActivity.class);
		intent.putExtra("dianziyx", curYonghu.getDianziyx());
		startActivityForResult(intent, REQUEST_CODE_MODIFY_EMAIL_RET);
	}

	/**
	 * Started without a result because a password change updates nothing shown on this screen.
	 */
	private void modifyPwd() {
		Intent intent = new Intent(this, MineProfileModifyPwdActivity.class);
		startActivity(intent);
	}

	// 性别 对话框
	protected class SexDialog extends CustomDialog {

		public SexDialog(Context context) {
			super(context, R.style.dialog_share,
					R.layout.dialog_profile_sex);

			// The layout is inflated again here and set as the content, so the buttons are looked
			// up in this inflated view.
			View view =getLayoutInflater().inflate(R.layout.dialog_profile_sex, null);
			setContentView(view);
			
			Button BT_cancel = (Button) view.findViewById(R.id.dialog_profile_sex_cancel); // 取消
			BT_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

			Button BT_man = (Button) view.findViewById(R.id.dialog_profile_sex_man); // 男
			BT_man.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					// Sex codes used on this screen: 1 is 男, 2 is 女 and 0 is 保密; the change stays
					// local until save.
					curYonghu.setXingbie(1);
					TI_sex.setText("男");		// 保存性别
				}
			});

			Button BT_secret = (Button) view.findViewById(R.id.dialog_profile_sex_secret); // 保密
			BT_secret.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					curYonghu.setXingbie(0);
					TI_sex.setText("保密");
				}
			});
			
			Button BT_weman = (Button) view.findViewById(R.id.dialog_profile_sex_weman); // 女
			BT_weman.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					curYonghu.setXingbie(2);
					TI_sex.setText("女");
				}
			});

		}
	}
	
	// 头像 对话框
	protected class AvatarDialog extends CustomDialog {

		public AvatarDialog(Context context) {
			super(context, R.style.dialog_share,
					R.layout.dialog_profile_avatar);

			View view = getLayoutInflater().inflate(
					R.layout.dialog_profile_avatar, null);
			setContentView(view);
			Button BT_cancel = (Button) view.findViewById(R.id.dialog_profile_cancel);
			BT_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

			// Both choices close the dialog before starting the camera or picker, whose results
			// come back to onActivityResult with code 1 or 2.
			Button BT_takePicture = (Button) view.findViewById(R.id.dialog_profile_take_picture);
			BT_takePicture.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MobclickAgent.onEvent(MineProfileActivity.this, "UMMineProfileEventCamera");
					dismiss();
					startTakePhoto();
				}
			});

			Button bT_takeImagePick = (Button) view.findViewById(R.id.dialog_profile_take_ImagePick);
			bT_takeImagePick.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MobclickAgent.onEvent(MineProfileActivity.this, "UMMineProfileEventPhoto");
					dismiss();
					startImagePick();
				}
			});
		}
	}
	
	/**
	 * 查询个人信息的异步处理
	 */
	protected class QueryYonghuTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Read in onPostExecute on the UI thread after doInBackground has filled it.
		 */
		private RestData<Yonghu> result = null;

		@Override
		protected Integer doInBackground(Integer... params) {
			// Stays -99 unless the call returns an ok result; onPostExecute ignores this value and
			// checks result instead.
			int retVal = -99;
			try {
				result = BizXApp.getInstance().getYonghu();

				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {

			// On failure curYonghu stays null, which keeps every edit row and the save button
			// disabled through the guard in onClick.
			if (!result.isOk()) {
				UIUtil.handleCommonError(MineProfileActivity.this, result);

			} else {
				curYonghu = result.getData();
				TI_nick.setText(StringUtils.isEmpty(curYonghu.getNicheng()) ? "未设置" : curYonghu.getNicheng());
				int xb = curYonghu.getXingbie();
				// Any code other than 1 or 2 shows as 保密, for example 0 from the secret button.
				TI_sex.setText(xb == 1 ? "男" : (xb == 2 ? "女" : "保密"));
				if (!StringUtils.isEmpty(curYonghu.getShengri())) {
					// The stored birthday is read as yyyyMMdd, so "19900305" shows as 1990年3月5日; a
					// value that does not parse leaves the label empty.
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年M月d日");
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
					try {
						TI_birthday.setText(sdf1.format(sdf2.parse(curYonghu.getShengri())));
					} catch (ParseException e) {
						TI_birthday.setText("");
					}
				} else {
					TI_birthday.setText("");
				}
				TI_mobilePhone.setText(curYonghu.getShoujihm());
				TI_email.setText(curYonghu.getDianziyx());
				if (curYonghu.getTouxiang() != null && curYonghu.getTouxiang().length() > 0) {
					UIUtil.loadAvatar(IV_avatar, curYonghu.getTouxiang());
				} else {
					IV_avatar.setImageResource(R.drawable.mine_avatar);
				}
			}
		}
	}
	
	/**
	 * Sends the Yonghu passed to execute to BizXApp.modifyYonghu and closes the screen when the
	 * call succeeds.
	 */
	private class PutYonghuTask extends AsyncTask<Yonghu, Integer, Integer> {

		protected RestData<Void> result = null;
		private Yonghu modityYonghu = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Yonghu... params) {
			int retVal = -99;
			try {
				modityYonghu = params[0];
				result = BizXApp.getInstance().modifyYonghu(modityYonghu);

				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {

			if (!result.isOk()) {
				UIUtil.handleCommonError(MineProfileActivity.this, result);
			} else {
				// The caller gets RESULT_OK only after the server accepts the change; on failure
				// the screen stays open with the edits still in curYonghu.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
