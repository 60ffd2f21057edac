/*
 * Shared activity helpers: custom action bars, one global progress dialog, handling of failed
 * service results, server images, full-screen preview, list height fixing and notifications. The
 * progress and logout dialogs live in static fields, so at most one of each exists. A new show
 * either replaces the earlier dialog or does nothing. handleCommonError accepts errors from any
 * thread, moves to the UI thread, and sends a refused token to the logout dialog. Every other
 * error is shown as a Toast.
 */
package com.obvatia.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.activity.LoginActivity;
import com.obvatia.app.data.RestData;

/**
 * 界面工具类：标题栏、进度框、错误提示、图片和通知。
 */
public final class UIUtil {

	/**
	 * 服务端拒绝令牌(未登录或登录已过期)时返回的错误码。
	 */
	public static final int CODE_TOKEN_REFUSED = 401;

	private static ProgressDialog progressDialog;
	private static Dialog logoutDialog;

	/**
	 * 设置自定义标题栏，标题由调用者(各Fragment)设置。
	 */
	public static void initActionBar(ActionBar actionBar, int layoutId) {
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(layoutId);
	}

	/**
	 * 设置自定义标题栏：标题、返回按钮(关闭当前界面)，右侧按钮隐藏。
	 */
	public static void initActionBar(final Activity activity, ActionBar actionBar, int layoutId,
			boolean showBack, String title) {
		// Must run first, because getCustomView returns the layout inflated by this call.
		initActionBar(actionBar, layoutId);
		View v = actionBar.getCustomView();
		((TextView) v.findViewById(R.id.title)).setText(title);
		ImageView back = (ImageView) v.findViewById(R.id.leftImageView);
		back.setVisibility(showBack ? View.VISIBLE : View.GONE);
		// The back listener is attached even when the button is hidden, and it only finishes the
		// given Activity.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		v.findViewById(R.id.rightTextView).setVisibility(View.GONE);
		v.findViewById(R.id.rightImageView).setVisibility(View.GONE);
	}

	public static void initActionBar(Activity activity, ActionBar actionBar, int layoutId,
			boolean showBack, int titleId) {
		initActionBar(activity, actionBar, layoutId, showBack, activity.getString(titleId));
	}

	public static void showProgressDialog(Context context, String msg) {
		// Closing any earlier dialog first keeps only one on screen.
		dismissProgressDialog();
		// A finishing Activity can no longer show a dialog, so the method stops after the old one
		// is closed.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// 所属界面已关闭
			}
			// The field is cleared even if dismiss threw, so the next show starts fresh.
			progressDialog = null;
		}
	}

	/**
	 * 处理服务调用失败：令牌被拒绝时提示重新登录并转到登录界面，其他错误用Toast显示。
	 * result为null表示请求未完成。可在任意线程调用。
	 */
	public static void handleCommonError(final Activity activity, final RestData<?> result) {
		if (activity == null) {
			return;
		}
		// The work below touches views, so it is posted to the UI thread. The finishing check is
		// repeated there because the Activity may close before the post runs.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				if (result != null && result.getCode() == CODE_TOKEN_REFUSED) {
					showLogoutDialog(activity);
					return;
				}
				String msg;
				// A null result and code -2 both get the network message. Otherwise the server's
				// message is preferred, with a generic fallback when it is empty.
				if (result == null || result.getCode() == -2) {
					msg = "网络连接失败，请稍后重试";
				} else if (!StringUtils.isEmpty(result.getMsg())) {
					msg = result.getMsg();
				} else {
					msg = "操作失败，请稍后重试";
				}
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private static void showLogoutDialog(final Activity activity) {
		// Several failing requests can report 401 at once; while one logout dialog is showing,
		// later calls do nothing.
		if (logoutDialog != null && logoutDialog.isShowing()) {
			return;
		}
		// The login flag is cleared before the dialog appears, so it is gone even if the user
		// never presses the button.
		BizXApp.getInstance().clearLoginFlag();
		logoutDialog = new AlertDialog.Builder(activity).setTitle("提示")
				.setMessage("登录已失效，请重新登录").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the field lets a later 401 show a new dialog. The current
						// Activity stays open underneath LoginActivity.
						logoutDialog = null;
						activity.startActivity(new Intent(activity, LoginActivity.class));
					}
				}).show();
	}

	public static void dismissLogoutDialog() {
		if (logoutDialog != null) {
			try {
				logoutDialog.dismiss();
			} catch (Exception e) {
				// 所属界面已关闭
			}
			logoutDialog = null;
		}
	}

	/**
	 * 图片地址：服务端文件uri
	 */
	private static String getFileUrl(String uri) {
		// replaceAll substitutes uri for every occurrence of the word path in the template.
		return "http://app.example:80/ris/files/path?uri=path".replaceAll("path", uri);
	}

	public static void loadAvatar(ImageView imageView, String uri) {
		if (StringUtils.isEmpty(uri)) {
			return;
		}
		ImageLoader.getInstance().displayImage(getFileUrl(uri), imageView,
				BizXApp.getInstance().getDisplayImageOptions());
	}

	/**
	 * 全屏预览图片，点击关闭。
	 */
	public static void showImagePrivew(Activity activity, String uri) {
		if (StringUtils.isEmpty(uri)) {
			return;
		}
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(imageView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadAvatar(imageView, uri);
		dialog.show();
	}

	/**
	 * 按子项高度设置ListView高度(嵌套在ScrollView中时显示全部行)。
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
			// height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider is added between each pair of rows: three 40px rows with 1px dividers give
		// 120 + 2 = 122, and an empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * 显示状态栏通知，点击后启动intent。
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, int id, int icon, String ticker,
			String title, String content, Intent intent) {
		// Using id as the request code keeps one PendingIntent per id. FLAG_UPDATE_CURRENT
		// replaces its extras with those of the new intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(icon)
				.setTicker(ticker).setContentTitle(title).setContentText(content)
				.setContentIntent(pendingIntent).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL).build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the existing notification instead of adding
		// another one.
		manager.notify(id, notification);
	}
}
