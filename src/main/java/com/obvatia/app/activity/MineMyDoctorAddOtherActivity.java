/*
 * Collects a doctor's details typed by the user, checks them field by field when the action-bar
 * save text is tapped, and sends them through AddMyDoctorProfileTask. The checks stop at the first
 * failing field and show a long Toast. A MyDoctorProfile is built and sent in the background only
 * when all fields pass. On success the activity shows a notice, sets RESULT_OK and finishes;
 * otherwise the common error handler runs and the form stays open.
 */
package com.obvatia.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.data.MyDoctorProfile;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MineMyDoctorAddOtherActivity extends BaseSherlockActivity {
	private static final String TAG = MineMyDoctorAddOtherActivity.class.getSimpleName();

	/**
	 * These fields are filled by ViewUtils.inject in onCreate, which runs after setContentView so
	 * the views exist.
	 */
	@ViewInject(R.id.mine_mydoctor_addother_yishengmc)
	private EditText ET_yishengmc;
	@ViewInject(R.id.mine_mydoctor_addother_lianxidh)
	private EditText ET_lianxidh;
	@ViewInject(R.id.mine_mydoctor_addother_yiyuan)
	private EditText ET_yiyuan;
	@ViewInject(R.id.mine_mydoctor_addother_keshi)
	private EditText ET_keshi;
	@ViewInject(R.id.mine_mydoctor_addother_beizhu)
	private EditText ET_beizhu;
	@ViewInject(R.id.mine_mydoctor_addother_zhicheng)
	private EditText ET_zhicheng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true,
				R.string.mine_mydoctor_addother);
		setContentView(R.layout.activity_mine_mydoctor_addother);
		ViewUtils.inject(this);
		TextView TV_rightTextView = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.rightTextView);
		TV_rightTextView.setVisibility(View.VISIBLE);
		TV_rightTextView.setText("保存");
		TV_rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ViewClickUtils.isFastClick()) {
					MobclickAgent.onEvent(MineMyDoctorAddOtherActivity.this, "UMMineDoctorAddEventSave");
					// Checks run in this order: name, phone, hospital, keshi, zhicheng, beizhu.
					// String.length counts UTF-16 units, so a 24-character Chinese name passes and
					// a 25-character one is rejected.
					String name = ET_yishengmc.getText().toString();
					if (StringUtils.isEmpty(name)) {
						Toast.makeText(MineMyDoctorAddOtherActivity.this, "请填写医生名称", Toast.LENGTH_LONG).show();
					} else if (name.length() > 24) {
						Toast.makeText(MineMyDoctorAddOtherActivity.this, "医生名称不超过24个字", Toast.LENGTH_LONG).show();
					} else {
						String phone = ET_lianxidh.getText().toString();
						if (StringUtils.isEmpty(phone)) {
							Toast.makeText(MineMyDoctorAddOtherActivity.this, "请填写电话", Toast.LENGTH_LONG).show();
						} else if (phone.length() > 20) {
							Toast.makeText(MineMyDoctorAddOtherActivity.this, "电话不超过20个数字", Toast.LENGTH_LONG).show();
						} else {
							// matches() requires the whole string to be digits; "0101234" passes
							// and "010-1234" fails. An empty string would match, but it was
							// already rejected above.
							Pattern p = Pattern.compile("[0-9]*");
							Matcher m = p.matcher(phone);
							if (!m.matches()) {
								Toast.makeText(MineMyDoctorAddOtherActivity.this, "电话只能填写数字", Toast.LENGTH_LONG).show();
							} else {
								String hospital = ET_yiyuan.getText().toString();
								if (StringUtils.isEmpty(hospital)) {
									Toast.makeText(MineMyDoctorAddOtherActivity.this, "请填写医院", Toast.LENGTH_LONG).show();
								} else if (hospital.length() > 64) {
									Toast.makeText(MineMyDoctorAddOtherActivity.this, "医院不超过64个字", Toast.LENGTH_LONG).show();
								} else {
									String keshi = ET_keshi.getText().toString();
									if (StringUtils.isEmpty(keshi)) {
										Toast.makeText(MineMyDoctorAddOtherActivity.this, "请填写所属科室", Toast.LENGTH_LONG)
												.show();
									} else if (keshi.length() > 16) {
										Toast.makeText(MineMyDoctorAddOtherActivity.this, "所属科室不超过16个字",
												Toast.LENGTH_LONG).show();
									} else {
										// Unlike the earlier fields, zhicheng and beizhu may be
										// empty; they are only length-limited, to 20 and 64.
										String zhicheng = ET_zhicheng.getText().toString();
										if (zhicheng.length() > 20) {
											Toast.makeText(MineMyDoctorAddOtherActivity.this, "职称不超过20个字",
													Toast.LENGTH_LONG).show();
										} else {
											String beizhu = ET_beizhu.getText().toString();
											if (beizhu.length() > 64) {
												Toast.makeText(MineMyDoctorAddOtherActivity.this, "备注不超过64个字",
														Toast.LENGTH_LONG).show();
											} else {
												// The values go in as typed; none of them is trimmed
												// before the profile is built.
												MyDoctorProfile profile = new MyDoctorProfile();
												profile.setBeizhu(beizhu);
												profile.setKeshi(keshi);
												profile.setLianxidh(phone);
												profile.setYishengmc(name);
												profile.setYiyuan(hospital);
												profile.setZhicheng(zhicheng);
												new AddMyDoctorProfileTask().execute(profile);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMMineDoctorAddPage");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMMineDoctorAddPage");
		MobclickAgent.onPause(this);
	}

	protected class AddMyDoctorProfileTask extends AsyncTask<MyDoctorProfile, Integer, Integer> {
		private RestData<Void> result = null;

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(MineMyDoctorAddOtherActivity.this, "");
		}

		@Override
		protected Integer doInBackground(MyDoctorProfile... params) {
			// Stays -99 unless the server reports success; onPostExecute reads result, not this
			// value.
			int retVal = -99;
			try {
				result = BizXApp.getInstance().addMyDoctorProfile(params[0]);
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
			UIUtil.dismissProgressDialog();
			// The progress dialog is already closed, so either branch leaves the form usable.
			if (!result.isOk()) {
				UIUtil.handleCommonError(MineMyDoctorAddOtherActivity.this, result);
			} else {
				Toast.makeText(MineMyDoctorAddOtherActivity.this, "小静提醒您：由于您所添加的医生不在我们的医生库，我们正积极将该医生添加到库。", Toast.LENGTH_LONG)
						.show();
				// Lets a caller that started this screen for a result know that a profile was
				// saved.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
