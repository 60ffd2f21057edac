/*
 * Shows the signed-in user's profile summary and a menu of entries on a personal-center screen.
 * onCreateView inflates the layout once, and initView wires the clickable rows and the avatar to
 * onClick. onClick first sends logged-out users to the login screen, then dispatches by view id to
 * activity launches. onRefresh starts QueryYonghuTask, which fetches the user through BizXApp in
 * the background. Its onPostExecute fills the name, sex/age and avatar, and keeps the user in
 * curYonghu for the avatar preview. onRefreshActionBar adds a settings button, and
 * onResume/onPause mark the start and end of an analytics page visit.
 */
package com.obvatia.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.activity.LoginActivity;
import com.obvatia.app.activity.MineMyDoctorActivity;
import com.obvatia.app.activity.MineMyWarningActivity;
import com.obvatia.app.activity.MineProfileActivity;
import com.obvatia.app.activity.MineSettingActivity;
import com.obvatia.app.activity.MineUseDirectionActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.Yonghu;
import com.obvatia.app.util.DateFormatUtil;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

/**
 * @desc 个人中心界面
 * 
 */
public class MineFragment extends ContentFragment implements View.OnClickListener {
	private static final String TAG = MineFragment.class.getSimpleName();

	private View view;

	CircleImageView IV_avatar;
	TextView TV_name;
	TextView TV_sexAge;
	RelativeLayout RL_loginLayout;
	RelativeLayout RL_warmingLayout;
	RelativeLayout RL_doctorLayout;
	RelativeLayout RL_illustrationLayout;
	/**
	 * Set only by QueryYonghuTask when a fetch returns a user; until then, tapping the avatar
	 * shows no preview.
	 */
	private Yonghu curYonghu = null;//当前用户对象
	
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		// The inflated view is kept in the field and reused when onCreateView runs again, so the
		// layout is inflated once per fragment instance; initView still runs every time and
		// rebinds the same views.
		if (view==null) {
			view = inflater.inflate(R.layout.fragment_mine, null);
		}
		initView();
		return view;
	}

	/**
	 * @desc 初始化组件
	 */
	private void initView() {
		RL_loginLayout = (RelativeLayout) view.findViewById(R.id.fragment_mine_user_login_layout);
		RL_warmingLayout = (RelativeLayout) view.findViewById(R.id.fragment_mine_option_warming_layout);
		RL_doctorLayout = (RelativeLayout) view.findViewById(R.id.fragment_mine_option_doctor_layout);
		RL_illustrationLayout = (RelativeLayout) view.findViewById(R.id.fragment_mine_option_illustration_layout);
		TV_name = (TextView) view.findViewById(R.id.fragment_mine_login_avatar_name);
		TV_sexAge = (TextView) view.findViewById(R.id.fragment_mine_login_avatar_sex_age);
		IV_avatar = (CircleImageView) view.findViewById(R.id.fragment_mine_login_avatar);

		// All five views share this fragment as listener, so onClick tells them apart only by view
		// id.
		RL_loginLayout.setOnClickListener(this);
		RL_warmingLayout.setOnClickListener(this);
		RL_doctorLayout.setOnClickListener(this);
		RL_illustrationLayout.setOnClickListener(this);
		IV_avatar.setOnClickListener(this);

		RL_loginLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取周岁年龄
	 */
	private int getAge(Yonghu yonghu) {
		// Stays 0 when the user or birthday is missing, or when parsing the birthday throws,
		// because the exception is swallowed below.
		int age = 0;
		if (yonghu != null && !StringUtils.isEmpty(yonghu.getShengri())) {
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());

				int yearNow = cal.get(Calendar.YEAR);
				int monthNow = cal.get(Calendar.MONTH);
				int dayNow = cal.get(Calendar.DAY_OF_MONTH);

				// The same Calendar is reused: today's fields are read first, then it is
				// overwritten with the birthday parsed by DateFormatUtil.toShortDate.
				cal.setTime(DateFormatUtil.toShortDate(yonghu.getShengri()));

				int yearBirth = cal.get(Calendar.YEAR);
				int monthBirth = cal.get(Calendar.MONTH);
				int dayBirth = cal.get(Calendar.DAY_OF_MONTH);

				// Starts from the year difference and subtracts one if this year's birthday has
				// not arrived yet. Calendar months are zero-based, but they are only compared with
				// each other. Example: born month 5 day 20, today month 5 day 10, a year
				// difference of 30 gives 29. If today is month 5 day 20, the result stays 30
				// because the day test is strict.
				age = yearNow - yearBirth;

				// The age > 0 guards keep the result from going below 0.
				if (monthNow <= monthBirth) {
					if (monthNow == monthBirth) {
						if (dayNow < dayBirth) {
							// 未到日期
							if (age > 0) {
								age--;
							}
						}
					} else {
						// 未到月份
						if (age > 0) {
							age--;
						}
					}
				} // 已到月份

			} catch (Exception e) {
			}
		}
		return age;
	}
	
	
	
	/**
	 * 设置ActionBar
	 */
	@Override
	public void onRefreshActionBar(ImageView leftIV, TextView title, TextView rightTV, ImageView rightIV) {
	    // Hides the left icon and the right text so only the title and a settings icon remain; the
	    // icon's click is debounced with isFastClick before goSetting runs.
	    leftIV.setVisibility(View.GONE);
	    
	    title.setText(R.string.mine);
	    
	    rightTV.setVisibility(View.GONE);
	    rightIV.setVisibility(View.VISIBLE);
	    rightIV.setImageResource(R.drawable.ic_nav_setting);
	    rightIV.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    if (ViewClickUtils.isFastClick()) return;
			    goSetting();
		    }
	    });
	}
	
	@Override
	public void onRefreshCount() {
	}

	@Override
	public void onRefresh() {
		// Each call starts a new background fetch; the views are only touched later, in
		// onPostExecute on the main thread.
		new QueryYonghuTask().execute();
	}

	/**
	 * 页面显示
	 */
	@Override
	public void onResume() {
		// The page start here pairs with the page end in onPause under the same page name, so each
		// visible period is counted once.
		super.onResume();
		//友盟统计SDK
		MobclickAgent.onPageStart("UMMinePage"); //统计页面
	}

	/**
	 * 页面暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
		//友盟统计SDK
		MobclickAgent.onPageEnd("UMMinePage");
	}

	/**
	 * 组件点击事件
	 */
    @Override
    public void onClick(View v) {
    	// Rapid repeat taps are dropped before any login check or navigation happens.
    	if (ViewClickUtils.isFastClick()) return;
	    
    	int id = v.getId();
	    // While logged out, every click, including one on the avatar, starts the login screen and
	    // finishes the host activity, so the switch below only runs for logged-in users.
	    if (!BizXApp.getInstance().isLogined()) {	//未登录，强制到登录界面
			Intent intent = new Intent(getSupportActivity(), LoginActivity.class);
			getSupportActivity().startActivity(intent);
			getSupportActivity().finish();
	    	return;
	    }
	    
	    switch(id) {
		    case R.id.fragment_mine_user_login_layout:	//头像位置 到个人资料界面
			    goProfile();
		    	break;
			case R.id.fragment_mine_login_avatar:		//大头像
				// curYonghu is null until a refresh has succeeded, and in that case the tap does
				// nothing.
				if (curYonghu != null) {
					UIUtil.showImagePrivew(getSupportActivity(), curYonghu.getTouxiang());
				}
				break;
	        case R.id.fragment_mine_option_warming_layout:	//我的疾病提示
	        	goMyWarning();
	            break;
	        case R.id.fragment_mine_option_doctor_layout:	//我的医生
	        	goMyDoctor();
	            break;
		    case R.id.fragment_mine_option_illustration_layout:	//使用说明
			    goUseDirection();
		    	break;
			default:
				break;
	    }
    }
    
    /**
     * 跳转至profile页面
     */
    private void goProfile() {
	    MobclickAgent.onEvent(getSupportActivity(), "UMMineEventProfile");				//友盟统计SDK
	    
	    Intent intent = new Intent(getSupportActivity(), MineProfileActivity.class);
	    // Started through the object returned by getSupportActivity(), so any result for request
	    // code 1002 comes back there rather than to this fragment.
	    getSupportActivity().startActivityForResult(intent, 1002);
    }
    
    /**
     * 跳转至我的医生
     */
    private void goMyDoctor() {
	    MobclickAgent.onEvent(getSupportActivity(), "UMMineEventDoctor");				//友盟统计SDK
	    
	    Intent intent = new Intent(getSupportActivity(), MineMyDoctorActivity.class);
	    getSupportActivity().startActivity(intent);
    }
    
    /**
     * 跳转至我的疾病提示
     */
    private void goMyWarning() {
	    MobclickAgent.onEvent(getSupportActivity(), "UMMineEventTips");				//友盟统计SDK
	    
    	Intent intent = new Intent(getSupportActivity(), MineMyWarningActivity.class);
    	getSupportActivity().startActivity(intent);
    }
    
    /**
     * 跳转至使用说明
     */
    private void goUseDirection() {
    	MobclickAgent.onEvent(getSupportActivity(), "UMMineEventIntroduce");				//友盟统计SDK
    
    	Intent intent = new Intent(getSupportActivity(), MineUseDirectionActivity.class);
    	getSupportActivity().startActivity(intent);
    }

    /**
     * 跳转至设置
     */
    private void goSetting() {
	    MobclickAgent.onEvent(getSupportActivity(), "UMMineEventSetting");				//友盟统计SDK
	    
	    Intent intent = new Intent(getSupportActivity(), MineSettingActivity.class);
	    getSupportActivity().startActivity(intent);
    }
    
    /**
     * 异步查询个人信息
     *
     */
	protected class QueryYonghuTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Filled by doInBackground and read by onPostExecute, which decides what to show from this
		 * response and not from the task's return code.
		 */
		private RestData<Yonghu> result = null;
		
		@Override
		protected Integer doInBackground(Integer... params) {
			// -99 is returned both for a non-ok response and for an exception; 1 only when
			// RestData reports ok.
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
			// A non-ok response is handed to UIUtil.handleCommonError, and the views keep their
			// previous contents.
			if (!result.isOk()) {
				UIUtil.handleCommonError(getSupportActivity(), result);
				return;
			}
			
			Yonghu yonghu = result.getData();
			
			if (yonghu != null) {
				curYonghu = yonghu;
				
				// Falls back to the text 未设置 when the nickname is empty.
				TV_name.setText((yonghu != null && !StringUtils.isEmpty(yonghu.getNicheng())) ? yonghu.getNicheng() : "未设置");
				
				int xb = (yonghu == null) ? 0 : yonghu.getXingbie();
				int age = getAge(yonghu);
				
				// xingbie 1 shows 男, 2 shows 女 and any other value 保密; for example, xingbie 2 with
				// age 30 gives 女 30周岁.
				TV_sexAge.setText((xb == 1 ? "男" : xb == 2 ? "女" : "保密") + " " + age + "周岁");
    	    	
				// A null or empty avatar path sets the bundled default image as the background;
				// otherwise UIUtil.loadAvatar loads that path into the view.
				if (yonghu == null || yonghu.getTouxiang() == null || yonghu.getTouxiang().length() == 0) {
					IV_avatar.setBackgroundResource(R.drawable.mine_avatar);
				} else {
					UIUtil.loadAvatar(IV_avatar, yonghu.getTouxiang());
				}
			}
		}
	}
	
}
