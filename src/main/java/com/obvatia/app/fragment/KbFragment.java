/*
 * Shows the full knowledge list in a pull-to-refresh list and lets the user drag between rows so
 * that one featured row grows while its neighbour shrinks. Pulling down reloads page 1 and pulling
 * up appends the next page; both run QueryKnowledgeTask, whose onPostExecute merges the page into
 * the data list that KbAdapter renders. MyTouchListener records the swipe direction for the
 * adapter and passes every event to a GestureDetector, whose MyGestureListener resizes the
 * featured row and its neighbour through direct layout calls, with updateSubViewsUI resizing each
 * row's children. The search icon opens KbTypeActivity with a shrunken screenshot of the current
 * screen as its background.
 */
package com.obvatia.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.activity.KbDetailActivity;
import com.obvatia.app.activity.KbTypeActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.adapter.KbAdapter;
import com.obvatia.app.data.Knowledge;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.BitmapUtil;
import com.obvatia.app.util.CaptureUtil;
import com.obvatia.app.util.DensityUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class KbFragment extends ContentFragment implements OnItemClickListener, OnRefreshListener2<ListView> {

	private static final String TAG = KbFragment.class.getSimpleName();

	private View view = null;
	private volatile PullToRefreshListView listView;
	private volatile KbAdapter adapter = null;
	/**
	 * Backing list handed to the adapter; it is only cleared and appended to in place, never
	 * reassigned, so the adapter keeps reading the same instance.
	 */
	private volatile ArrayList<Knowledge> data = new ArrayList<Knowledge>();
	/**
	 * Reset to 1 by both reload paths, incremented on pull-up, and set back by onPostExecute when
	 * the requested page brings nothing.
	 */
	private volatile int pageIndex = 1;// 初始页码

	public static final int ACTION_PULL_DOWN_TO_REFRESH = 1;// 下拉刷新
	public static final int ACTION_PULL_UP_TO_REFRESH = 2;// 上拉刷新

	private TextView TV_nodataTip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and reused on later view creations, while the adapter and
		// listeners are rebuilt each time over the same data list.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_kb, null);
		}

		TV_nodataTip = (TextView) view.findViewById(R.id.no_data_tip);

		listView = (PullToRefreshListView) view.findViewById(R.id.kb_listview);
		adapter = new KbAdapter(getSupportActivity(), data);
		listView.setSelected(true);
		listView.getRefreshableView().setAdapter(adapter);

		// BOTH enables the pull-down gesture (onPullDownToRefresh) and the pull-up gesture
		// (onPullUpToRefresh).
		listView.setMode(Mode.BOTH);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		// This listener drives the featured-row resizing; because it returns false, the list still
		// scrolls normally.
		listView.getRefreshableView().setOnTouchListener(new MyTouchListener());

		return view;
	}

	@Override
	public void onRefreshActionBar(ImageView leftIV, TextView title, TextView rightTV, ImageView rightIV) {

		leftIV.setVisibility(View.GONE);
		title.setText(R.string.kb);

		rightTV.setVisibility(View.GONE);
		rightIV.setVisibility(View.VISIBLE);
		rightIV.setImageResource(R.drawable.ic_nav_search);
		rightIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap that isFastClick reports as a repeat is ignored, so a double tap does not
				// open the search screen twice.
				if (!ViewClickUtils.isFastClick()) {
					MobclickAgent.onEvent(getSupportActivity(), "UMKbEventSearch");
					UIUtil.showProgressDialog(getSupportActivity(), "");
					Bitmap bitmap = CaptureUtil.takeScreenShot(getSupportActivity());
					Matrix matrix = new Matrix();
					matrix.postScale(0.1f, 0.1f);
					// The screenshot loses 50dp at the top and 50dp at the bottom and is scaled to
					// a tenth; e.g. a 1080x1920 capture where 50dp is 150px is cut from y=150 with
					// height 1920-300=1620, giving a 108x162 bitmap.
					Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0,
							DensityUtil.dip2px(getSupportActivity(), 50), bitmap.getWidth(),
							bitmap.getHeight() - DensityUtil.dip2px(getSupportActivity(), 100), matrix, true);
					// The full screenshot is freed as soon as the cropped copy exists.
					bitmap.recycle();
					
					Intent intent = new Intent(view.getContext(), KbTypeActivity.class);
					// If saving throws, the exception is dropped and KbTypeActivity still starts,
					// just without the background extra.
					try {
						String path = BitmapUtil.saveImage(resizeBmp, CaptureUtil.getCameraDirectory(), "kb.jpg");
						intent.putExtra("background", path);
					} catch (Exception e) {
					}
					// Only the saved file's path travels in the intent, so the scaled bitmap can
					// be freed before the activity starts.
					resizeBmp.recycle();
					getSupportActivity().startActivity(intent);
					UIUtil.dismissProgressDialog();
				}
			}
		});

	}

	@Override
	public void onRefreshCount() {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMKbPage");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMKbPage");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!ViewClickUtils.isFastClick()) {
			MobclickAgent.onEvent(getSupportActivity(), "UMKbEventView");
			Intent intent = new Intent(view.getContext(), KbDetailActivity.class);
			// position runs one ahead of the index into data, so the first article arrives as
			// position 1.
			intent.putExtra("wenzhangid", data.get(position - 1).getWenzhangid());
			view.getContext().startActivity(intent);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex++;
		refreshData(pageIndex, ACTION_PULL_UP_TO_REFRESH);
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
	}

	private void refreshData(int pageIndex, int action) {
		// Page and action are packed into one Integer array; doInBackground reads them back as
		// params[0] and params[1].
		new QueryKnowledgeTask().execute(new Integer[] { pageIndex, action });
	}

	protected class QueryKnowledgeTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Stays null when listKnowledge throws, which onPostExecute treats as a request that
		 * produced nothing.
		 */
		private RestData<ArrayList<Knowledge>> result = null;
		private int action;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int retVal = -99;
			try {
				int pageIndex = params[0];
				action = params[1];
				// Runs off the UI thread; -1 and null go where KbTypeFragment passes its two
				// filter values.
				result = BizXApp.getInstance().listKnowledge(pageIndex, -1, null);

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

			// 上拉没有取到新的一页时页码退回，下次上拉再取这一页
			if (action == ACTION_PULL_UP_TO_REFRESH && (result == null || !result.isOk() || result.getData() == null || result.getData().isEmpty())) {
				// This is the fragment's pageIndex, not the local one in doInBackground; e.g. a
				// pull-up from page 3 asks for 4, and an empty page 4 sets it back to 3.
				pageIndex--;
			}
			// the request itself failed, nothing to show
			if (result == null) {
				listView.onRefreshComplete();
				return;
			}
			// A server-reported error goes through handleCommonError and the list keeps its
			// current rows.
			if (!result.isOk()) {
				UIUtil.handleCommonError(getSupportActivity(), result);
			} else {
				try {
					ArrayList<Knowledge> tmp = result.getData();
					// An empty page leaves data untouched, so a pull-down that returns no rows
					// keeps the old ones rather than clearing the list.
					if (tmp != null && !tmp.isEmpty()) {
						if (action == ACTION_PULL_DOWN_TO_REFRESH) {
							data.clear();
						}
						data.addAll(tmp);
					}
					// The empty-state tip follows the whole list, not just the page just fetched.
					if (data.isEmpty()) {
						TV_nodataTip.setVisibility(View.VISIBLE);
					} else {
						TV_nodataTip.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage());
				}
				adapter.notifyDataSetChanged();
			}
			// onRefreshComplete runs on the success and error paths alike, so the pull indicator
			// stops either way.
			listView.onRefreshComplete();
		}
	}

	/**
	 * Marks each gesture as a downward swipe (2) or an upward swipe (1) for the adapter, then on
	 * release resets the mark and snaps the list to the featured row.
	 */
	private class MyTouchListener implements OnTouchListener {

		private float downY;

		private GestureDetector detector = new GestureDetector(getSupportActivity(), new MyGestureListener());

		public MyTouchListener() {
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downY = event.getY();
				adapter.setSwipeType(0);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// A finger moving down the screen gives type 2 and moving up gives type 1; nothing
				// is set while the adapter is empty.
				if (downY < event.getY() && adapter.getCount() > 0) {
					adapter.setSwipeType(2);
				} else if (downY > event.getY() && adapter.getCount() > 0) {
					adapter.setSwipeType(1);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (adapter.getSwipeType() == 2) {
					adapter.setSwipeType(0);
					adapter.notifyDataSetChanged();
					// Scrolls one row past featurePosition, the same one-row shift that
					// onItemClick undoes with position - 1.
					listView.getRefreshableView().smoothScrollToPosition(adapter.getFeaturePosition() + 1);
				} else if (adapter.getSwipeType() == 1) {
					adapter.setSwipeType(0);
					adapter.notifyDataSetChanged();
					listView.getRefreshableView().smoothScrollToPosition(adapter.getFeaturePosition() + 1);
				}
			}

			// The detector's onScroll does the actual resizing.
			detector.onTouchEvent(event);
			return false;
		}

	}

	private class MyGestureListener implements OnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
			// distanceY is positive while the finger moves up; xy is its truncated magnitude, e.g.
			// y = -10.4 gives (int)(-9.4) = -9, so xy = 9.
			float xy = Math.abs((int) (y + 1));

			// Finger dragged down: the featured row shrinks from its top and the row above grows;
			// nothing happens while the featured row is position 0.
			if (e1.getAction() == android.view.MotionEvent.ACTION_DOWN
					&& e2.getAction() == android.view.MotionEvent.ACTION_MOVE && e1.getY() < e2.getY()) {
				int position = adapter.getFeaturePosition();
				if (position != 0) {
					// Rows are found by their Integer tag, the same value updateSubViewsUI passes
					// to adapter.getBitmap.
					View currentView = listView.getRefreshableView().findViewWithTag(position);
					View aboveView = listView.getRefreshableView().findViewWithTag(position - 1);
					if (aboveView == null) {
						// If the row above is off screen, the list is nudged by about xy over 100
						// ms and the lookup is retried; if the row is still missing, nothing is
						// resized.
						listView.getRefreshableView().smoothScrollBy((int) (listView.getScrollY() - xy), 100);
						aboveView = listView.getRefreshableView().findViewWithTag(position - 1);
					}

					if (currentView != null && aboveView != null) {
						int l = currentView.getLeft();
						int r = currentView.getRight();
						int b = currentView.getBottom();
						// The top moves down by 1.2 times the drag, e.g. xy = 9 adds 10.8, which
						// is truncated to 10; the clamp below keeps the height at least
						// ITEM_HEIGHT.
						int t = (int) (currentView.getTop() + 1.2 * xy);
						if (b - t <= KbAdapter.ITEM_HEIGHT) {
							t = b - KbAdapter.ITEM_HEIGHT;
							currentView.layout(l, t, r, b);
							updateSubViewsUI(currentView, l, t, r, b);
						} else {
							currentView.layout(l, t, r, b);
							updateSubViewsUI(currentView, l, t, r, b);
						}

						l = aboveView.getLeft();
						r = aboveView.getRight();
						// The row above is stretched to end where the featured row now begins.
						b = currentView.getTop();
						t = aboveView.getTop();
						// Once the row above reaches FEATURE_HEIGHT, it is capped there and
						// becomes the featured row, and the list scrolls toward it over one
						// second.
						if (b - t >= KbAdapter.FEATURE_HEIGHT) {
							aboveView.layout(l, t, r, t + KbAdapter.FEATURE_HEIGHT);
							updateSubViewsUI(aboveView, l, t, r, t + KbAdapter.FEATURE_HEIGHT);
							adapter.setFeaturePosition(position - 1);
							adapter.notifyDataSetChanged();
							listView.getRefreshableView().smoothScrollBy(listView.getScrollY() - t, 1000);
						} else {
							aboveView.layout(l, t, r, b);
							updateSubViewsUI(aboveView, l, t, r, b);
						}
					}
				}
			} else if (e1.getAction() == android.view.MotionEvent.ACTION_DOWN
					&& e2.getAction() == android.view.MotionEvent.ACTION_MOVE && e1.getY() > e2.getY()) {
				// Finger dragged up: the mirror case, where the featured row shrinks from its
				// bottom and the next row grows; it is skipped when the featured position equals
				// getCount() - 2.
				int position = adapter.getFeaturePosition();
				if (position != adapter.getCount() - 2) {
					View currentView = listView.getRefreshableView().findViewWithTag(position);
					View nextView = listView.getRefreshableView().findViewWithTag(position + 1);
					if (currentView != null && nextView != null) {
						int l = currentView.getLeft();
						int r = currentView.getRight();
						// The bottom rises by 1.2 times the drag, then is clamped so the height
						// stays at least ITEM_HEIGHT.
						int b = (int) (currentView.getBottom() - 1.2 * xy);
						int t = currentView.getTop();
						if (b - t <= KbAdapter.ITEM_HEIGHT) {
							b = t + KbAdapter.ITEM_HEIGHT;
							currentView.layout(l, t, r, b);
							updateSubViewsUI(currentView, l, t, r, b);
						} else {
							currentView.layout(l, t, r, b);
							updateSubViewsUI(currentView, l, t, r, b);
						}

						l = nextView.getLeft();
						r = nextView.getRight();
						b = nextView.getBottom();
						// The next row now starts at the featured row's new bottom.
						t = currentView.getBottom();
						// Once the next row reaches FEATURE_HEIGHT, it is capped, becomes the
						// featured row, and the list scrolls down to it.
						if (b - t >= KbAdapter.FEATURE_HEIGHT) {
							nextView.layout(l, t, r, t + KbAdapter.FEATURE_HEIGHT);
							updateSubViewsUI(nextView, l, t, r, t + KbAdapter.FEATURE_HEIGHT);
							adapter.setFeaturePosition(position + 1);
							adapter.notifyDataSetChanged();
							listView.getRefreshableView().smoothScrollBy(t - listView.getScrollY(), 1000);
						} else {
							nextView.layout(l, t, r, b);
							updateSubViewsUI(nextView, l, t, r, b);
						}
					}
				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {

		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent event) {
			return false;
		}

	}

	/**
	 * Fits a row's title, time, background and overlay to its new height and rescales the title; t
	 * and b are in parent coordinates, so each child gets height b - t starting at 0.
	 */
	private void updateSubViewsUI(View currentView, int l, int t, int r, int b) {
		TextView tv_title = (TextView) currentView.findViewById(R.id.kb_item_txt);
		TextView tv_time = (TextView) currentView.findViewById(R.id.kb_item_time_txt);
		ImageView iv_bg = (ImageView) currentView.findViewById(R.id.kb_item_background);
		View v_mark = currentView.findViewById(R.id.kb_item_mark);
		tv_title.layout(l, 0, r, (b - t));
		tv_time.layout(l, 0, r, (b - t));
		iv_bg.layout(l, 0, r, (b - t));
		v_mark.layout(l, 0, r, (b - t));

		// The background bitmap is fetched again from the adapter by the row's tag.
		iv_bg.setImageBitmap(adapter.getBitmap((Integer) currentView.getTag()));

		// This is integer division, so step stays 0 until the row reaches FEATURE_HEIGHT; a
		// half-height row gets size 17, and a full-height one gets 17 + 17 = 34, capped to 32.
		float step = (b - t) / KbAdapter.FEATURE_HEIGHT;
		int size = (int) (17 + 17 * step);
		if (size > 32) {
			size = 32;
		}
		tv_title.setTextSize(size);

		// Each child is redrawn with its new bounds.
		iv_bg.invalidate();
		v_mark.invalidate();
		tv_title.invalidate();
		tv_time.invalidate();
	}

}
