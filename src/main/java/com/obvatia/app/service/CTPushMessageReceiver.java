/*
 * Handles callbacks from the push service: binding results, pass-through messages, notification
 * arrivals and clicks, and unbinding. onBind stores the bind identifiers through BizXApp and asks
 * a live ContentActivity to bind. onMessage and onNotificationClicked both route on the tongzhilx
 * field, which selects an article screen, the main screen or an inspection report. onMessage turns
 * the message into a local notification, while a click starts the screen directly; for reports,
 * JianyanbgTask fetches the details first to pick the photo or detail screen. Both paths send
 * logged-out users to LoginActivity, tag callbacks do nothing, and a successful unbind clears the
 * bind flag.
 */
package com.obvatia.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.obvatia.app.BizXApp;
import com.obvatia.app.activity.ContentActivity;
import com.obvatia.app.activity.InspectionReportDetailActivity;
import com.obvatia.app.activity.InspectionReportPhotoActivity;
import com.obvatia.app.activity.KbDetailActivity;
import com.obvatia.app.activity.LoginActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.data.InspectionReport;
import com.obvatia.app.data.JanYanbgDetail;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver：
 * onBind处理绑定结果；
 * onMessage用来接收透传消息；
 * onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调；
 * onUnbind是解绑定的回调
 */
public class CTPushMessageReceiver extends PushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = CTPushMessageReceiver.class.getSimpleName();

	/**
	 * 绑定请求的结果回调。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId + " requestId="
				+ requestId;
		Log.d(TAG, "绑定设备消息是: " + responseString);

		// 保存绑定信息，并通知主界面绑定服务
		String vDeviceToken = null;
		// userId and channelId from the bind result are persisted through BizXApp.saveVal under
		// these keys, and deviceToken is saved as null here.
		BizXApp.getInstance().saveVal("userId", userId);
		BizXApp.getInstance().saveVal("channelId", channelId);
		BizXApp.getInstance().saveVal("deviceToken", vDeviceToken);
		// ContentActivity is asked to bind only if an instance currently exists; otherwise nothing
		// more happens.
		if (ContentActivity.getInstance() != null) {
			ContentActivity.getInstance().bindService();
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String messageString = "透传消息 message=\"" + message;
		Log.d(TAG, messageString);

		try {
			// The message is parsed as JSON with the routing fields nested under custom_content,
			// where tongzhilx selects one of three intents. Any JSON error, such as a missing key,
			// is logged and the message is dropped, so no notification is shown.
			JSONObject jsonObject = new JSONObject(message);
			JSONObject msgObject = jsonObject.getJSONObject("custom_content");
			//通知类型:	
			//	guangbotz=广播通知
			//	wenzhangtz = 百科文章更新通知
			//	jianyanbgtz = 检验报告更新通知			
			String tongzhilx = msgObject.getString("tongzhilx");
			
			String title = null;
			String description = null;
			Intent vIntent = new Intent();
			//
			// 1.百科文章更新通知
			//
			if ("wenzhangtz".equals(tongzhilx)) {
				// Article updates take the title and description from the top level of the message
				// and pass the article number as the wenzhangid extra for KbDetailActivity.
				title = jsonObject.getString("title");
				description = jsonObject.getString("description");
				//文章编号
				String wenzhangbh = msgObject.getString("wenzhangbh");
				vIntent.putExtra("wenzhangid", wenzhangbh);
				vIntent.setClass(context.getApplicationContext(), KbDetailActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// non-activity context.
				vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				vIntent.setAction(Intent.ACTION_MAIN);
			}
			//
			// 2.更新广播通知
			//			
			else if ("guangbotz".equals(tongzhilx)) {
				// Broadcasts use a fixed title and open ContentActivity with no extras.
				title = "广播通知";
				description = jsonObject.getString("description");
				vIntent.setClass(context.getApplicationContext(), ContentActivity.class);
				vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				vIntent.setAction(Intent.ACTION_MAIN);
			}
			//
			// 3.检验报告更新通知
			//
			else if ("jianyanbgtz".equals(tongzhilx)) {
				title = jsonObject.getString("title");
				description = jsonObject.getString("description");
				//检验报告编号
				String jianyanbgbh = msgObject.getString("jianyanbgbh");
			    // The report detail is fetched here, before the notification is built, so the
			    // intent can carry the report as JSON. A null, non-ok or empty result falls back
			    // to ContentActivity.
			    RestData<JanYanbgDetail> vResult  = BizXApp.getInstance().getReportsDetail(jianyanbgbh);	
			    if (vResult!=null && vResult.isOk() && vResult.getData()!=null) {
				    JanYanbgDetail vJanYanbgDetail = vResult.getData();
				    // Only these five fields are copied into an InspectionReport, which the detail
				    // screen receives as the report extra.
				    InspectionReport vInspectionReport = new InspectionReport();
				    vInspectionReport.setJianyanbgid(vJanYanbgDetail.getJianyanbgid());
				    vInspectionReport.setFuchazs(vJanYanbgDetail.getFuchazs());
				    vInspectionReport.setShangchuansj(vJanYanbgDetail.getShangchuansj());
				    vInspectionReport.setShibiebz(vJanYanbgDetail.getShibiebz());
				    vInspectionReport.setTupian(vJanYanbgDetail.getTupian());
				    vIntent.setClass(context.getApplicationContext(), InspectionReportDetailActivity.class);
					vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					vIntent.setAction(Intent.ACTION_MAIN);
					vIntent.putExtra("report", JsonUtil.format(vInspectionReport));
			    }else{
			    	vIntent.setClass(context.getApplicationContext(), ContentActivity.class);
					vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					vIntent.setAction(Intent.ACTION_MAIN);
			    }
			}
			
			//未登录时到登录界面
			if (!BizXApp.getInstance().isLogined()) {
				// When logged out, only the target class is swapped to LoginActivity; the extras
				// and flags already set stay on the intent.
				vIntent.setClass(context.getApplicationContext(), LoginActivity.class);
			}
			
			// 显示通知
			UIUtil.showNotification(context, 0, R.drawable.icon, "", title, description, vIntent);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);

        try {
        	//先检查登陆状态，如果尚未登陆则直接跳转到登陆界面
    		if (!BizXApp.getInstance().isLogined()) {
				// Logged-out users go straight to login before customContentString is parsed, so
				// the notification type is ignored in that case.
				Intent intent = new Intent();
				intent.setClass(context.getApplicationContext(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_MAIN);
				context.getApplicationContext().startActivity(intent);
    			return;
    		}
    		
			// Unlike onMessage, the routing fields are read from the top level of the custom
			// content string. Parse errors, missing keys and any exception from the branch
			// handlers are caught below and only logged.
			JSONObject obj = new JSONObject(customContentString);
			//通知类型:	
			//	guangbotz=广播通知
			//	wenzhangtz = 百科文章更新通知
			//	jianyanbgtz = 检验报告更新通知			
			String tongzhilx = obj.getString("tongzhilx");
							
			//
			//1.百科文章更新通知 	wenzhangtz
			//
			if ("wenzhangtz".equals(tongzhilx)) {
				this.notityWenzhang(context, obj);
			}
			//
			//2.广播通知   guangbotz
			//
			else if ("guangbotz".equals(tongzhilx)) {
				this.notityHome(context, obj);
			}
			//
			//3.检验报告 jianyanbgtz
			//
			else if ("jianyanbgtz".equals(tongzhilx)) {
				this.notifyJianyanbg(context, obj);
			}
						
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	//
	//1.百科文章通知 
	//
	private void notityWenzhang(Context context, JSONObject obj) throws JSONException {
		// Opens the article detail screen with the article number from the custom content as
		// wenzhangid, the same extra that onMessage sets.
		Intent intent = new Intent();
		
		String  wenzhangbh = obj.getString("wenzhangbh");

		intent.putExtra("wenzhangid", wenzhangbh);
		intent.setClass(context.getApplicationContext(), KbDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN);
		
		context.getApplicationContext().startActivity(intent);
	}
	
	//
	//2.更新广播通知 
	//
	private void notityHome(Context context, JSONObject obj) {
		// obj is not read, so a broadcast click always opens ContentActivity.
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), ContentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN);
		context.getApplicationContext().startActivity(intent);
	}

	//
	//3.检验报告通知
	//
	private void notifyJianyanbg(Context context, JSONObject obj) throws JSONException {
		String  jianyanbgbh = obj.getString("jianyanbgbh");
		// The detail lookup runs in JianyanbgTask, so this callback only reads the report number
		// and returns.
		new JianyanbgTask(context).execute(jianyanbgbh);
	}

	/**
	 * 通知到达的回调函数。
	 */
	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		// Only logs; navigation happens when the notification is clicked.
		Log.d("Arrived: ", title + " " + description + " " + customContentString);
	}
	
	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	}

	/**
	 * 解绑定的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示解绑定成功
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		Log.e(TAG, responseString);
		
		// 解绑定成功，设置未绑定flag，
		if (errorCode == 0) {
			// The unbound flag is stored only after a successful unbind (errorCode 0); other codes
			// are only logged.
			Utils.setBind(context, false);
		}
	}
	
	/**
	 * 异步获取检验报告详情并跳转
	 *
	 */
	private class JianyanbgTask extends AsyncTask<String, Void, Integer> {
    	/**
    	 * Set in doInBackground and read in onPostExecute, where navigation depends on its data
    	 * rather than on the returned code.
    	 */
    	private RestData<JanYanbgDetail> result = null;
		private Context context = null;

		JianyanbgTask(Context  context) {
			// The context is held until onPostExecute, which starts the chosen activity through
			// its application context.
			this.context = context;
		}
 
        @Override
		protected Integer doInBackground(String... params) {
			// Returns 1 only when the detail response reports ok, otherwise -99; onPostExecute
			// never reads this value.
			int retVal = -99;
			try {
				result = BizXApp.getInstance().getReportsDetail(params[0]);
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(CTPushMessageReceiver.TAG, "", e);
			}
			return retVal;
        }
 
        @Override
		protected void onPostExecute(Integer  ret) {
			// Nothing is started when the response holds no data.
			if (result.getData() != null) {
				JanYanbgDetail vJanYanbgDetail = result.getData();
				InspectionReport vInspectionReport = new InspectionReport();
				vInspectionReport.setJianyanbgid(vJanYanbgDetail.getJianyanbgid());
				vInspectionReport.setFuchazs(vJanYanbgDetail.getFuchazs());
				vInspectionReport.setShangchuansj(vJanYanbgDetail.getShangchuansj());
				vInspectionReport.setShibiebz(vJanYanbgDetail.getShibiebz());
				vInspectionReport.setTupian(vJanYanbgDetail.getTupian());
				
				Intent intent = new Intent();
			    // shibiebz 1 or 3 opens the photo screen and any other value opens the detail
			    // screen; both receive the same report JSON. For example, shibiebz 2 goes to
			    // InspectionReportDetailActivity.
			    if (vJanYanbgDetail.getShibiebz() == 1 || vJanYanbgDetail.getShibiebz() == 3) {
			        //识别标志为1或3时，跳转到图片
			    	intent.setClass(context.getApplicationContext(), InspectionReportPhotoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_MAIN);
					intent.putExtra("report", JsonUtil.format(vInspectionReport));
					context.getApplicationContext().startActivity(intent);
				} else {
					//其它情况跳转到报告详情
					intent.setClass(context.getApplicationContext(), InspectionReportDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_MAIN);
					intent.putExtra("report", JsonUtil.format(vInspectionReport));
					context.getApplicationContext().startActivity(intent);
				}
			}
		}
 	}
}
