/*
 * Backs an expandable pull-to-refresh list in which each group is one Bingqingzs record with
 * exactly one child row. The group row is a MoveLayout showing a date and an arrow. Tapping it
 * expands the group and first collapses the last one opened; its delete action asks for
 * confirmation and then runs DelBingqinzs. The child row shows the record's remark text and its
 * ZhengZhuang names, two per row, and tapping it opens AddBqzsActivity with the record as JSON.
 * The bqzs field is shared between these handlers and the delete task. That task removes the
 * record from data, toggles the two empty-state views and refreshes the list.
 */
package com.obvatia.app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.activity.AddBqzsActivity;
import com.obvatia.app.activity.ConditionReportActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.data.Bingqingzs;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.ZhengZhuang;
import com.obvatia.app.util.DateUtil;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.MoveLayout;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BqzsAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	/**
	 * Index of the group last toggled through its header, starting at 0. It is updated on collapse
	 * as well as expand, so it may name a group that is already closed.
	 */
	private int lastExpandedIdx;
	/**
	 * Holds only the most recently created MoveLayout; each new group view replaces it, and the
	 * delete handler calls closeDel on this instance.
	 */
	private MoveLayout ml;
	
	private List<Bingqingzs> data;
	private PullToRefreshExpandableListView ev;
	private TextView view_tip;
	private TextView view_tip2;
	/**
	 * The record last picked by a child tap or a delete confirmation. DelBingqinzs removes this
	 * object from data, so it must be set before the task runs.
	 */
	private Bingqingzs bqzs;

	public BqzsAdapter(Context context, PullToRefreshExpandableListView ev, TextView view_tip, TextView view_tip2) {
		this.context = context;
		// Starts empty so the counts work before setData. setData swaps the reference without
		// refreshing the list.
		data = new ArrayList<Bingqingzs>();
		this.ev = ev;
		this.view_tip = view_tip;
		this.view_tip2 = view_tip2;
	}

	public void setData(List<Bingqingzs> data) {
		this.data = data;
	}

	public List<Bingqingzs> getData() {
		return data;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = View.inflate(context, R.layout.bqzx_child_item, null);
			holder.ll_jibingmc = (LinearLayout) convertView.findViewById(R.id.ll_jibingmc);
			holder.tv_zishunr = (TextView) convertView.findViewById(R.id.tv_zishunr);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// The child's content comes from the group's record and ignores childPosition, since each
		// group has a single child.
		String nrStr = data.get(groupPosition).getZishunr();
		if(nrStr == null || nrStr.equals("")){
			nrStr = "无备注信息";
		}
		holder.tv_zishunr.setText(nrStr);

		if (data.get(groupPosition).getZhengzhuang() != null && data.get(groupPosition).getZhengzhuang().size() > 0) {
			// Clearing first matters because a recycled view may still hold another group's rows.
			holder.ll_jibingmc.removeAllViews();

			List<ZhengZhuang> zzlb_list = data.get(groupPosition).getZhengzhuang();
			// Rounds half the count up: 5 names give 5/2+1 = 3 rows, the last showing only its
			// left button.
			int lines;
			if (zzlb_list.size() % 2 == 0) {
				lines = zzlb_list.size() / 2;
			} else {
				lines = zzlb_list.size() / 2 + 1;
			}
			for (int i = 0; i < lines; i++) {
				// Only the final row of an odd count takes this branch; INVISIBLE keeps the empty
				// right slot's width.
				if (i == lines - 1 && zzlb_list.size() % 2 == 1) {
					View v = View.inflate(context, R.layout.bqzx_zz_view, null);
					Button bt_left = (Button) v.findViewById(R.id.btn_left);
					Button btn_right = (Button) v.findViewById(R.id.btn_right);
					bt_left.setVisibility(View.VISIBLE);
					btn_right.setVisibility(View.INVISIBLE);
					// With focus and clicks off, the buttons do not take taps meant for the row's
					// listener set below.
					bt_left.setFocusable(false);
					btn_right.setFocusable(false);
					bt_left.setFocusableInTouchMode(false);
					btn_right.setFocusableInTouchMode(false);
					bt_left.setClickable(false);
					btn_right.setClickable(false);
					bt_left.setText(zzlb_list.get(i * 2).getZhengzhuangmc());
					holder.ll_jibingmc.addView(v);
				} else {
					View v = View.inflate(context, R.layout.bqzx_zz_view, null);
					Button bt_left = (Button) v.findViewById(R.id.btn_left);
					Button btn_right = (Button) v.findViewById(R.id.btn_right);
					bt_left.setVisibility(View.VISIBLE);
					btn_right.setVisibility(View.VISIBLE);
					bt_left.setFocusable(false);
					btn_right.setFocusable(false);
					bt_left.setFocusableInTouchMode(false);
					btn_right.setFocusableInTouchMode(false);
					bt_left.setClickable(false);
					btn_right.setClickable(false);
					bt_left.setText(zzlb_list.get(i * 2).getZhengzhuangmc());
					btn_right.setText(zzlb_list.get(i * 2 + 1).getZhengzhuangmc());
					holder.ll_jibingmc.addView(v);
				}
			}

		} else {
			// With no names, the container is left empty, which also clears rows from a reused
			// view.
			holder.ll_jibingmc.removeAllViews();
		}

		// The listener is set on every bind, so the captured groupPosition matches the row now
		// shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			
			public void onClick(View arg0) {
				if(!ViewClickUtils.isFastClick()){
					MobclickAgent.onEvent(context, "UMDiseaseEventModify");
					bqzs = data.get(groupPosition);
					Intent intent = new Intent(context, AddBqzsActivity.class);
					intent.putExtra("bqzs", JsonUtil.format(bqzs));
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			// The ids below are looked up inside the new MoveLayout, which becomes the group's row
			// view.
			ml = new MoveLayout(context);
			convertView = ml;
			holder.iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
			holder.tv_zishusj = (TextView) convertView.findViewById(R.id.tv_zishusj);
			holder.ll_group = (LinearLayout) convertView.findViewById(R.id.ll_group);
			holder.rl_move = (RelativeLayout) convertView.findViewById(R.id.move_layout);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.item_delete);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		if (isExpanded) {
			holder.iv_expand.setBackgroundResource(R.drawable.bqzs_arrow_up);
		} else {
			holder.iv_expand.setBackgroundResource(R.drawable.bqzs_arrow_down);
		}

		holder.tv_zishusj.setText(DateUtil.formatDateWithTag2(data.get(groupPosition).getZishusj())+context.getResources().getString(R.string.text_description));
		holder.ll_group.setTag(groupPosition);

		holder.rl_move.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Collapses the group if it was open when bound; otherwise it closes the
				// previously opened group and expands this one, so opening group 2 after group 0
				// collapses 0 first.
				if (isExpanded) {
					ev.getRefreshableView().collapseGroup(groupPosition);
				} else {
					// Range check against the list view's item count before collapsing the index
					// left by an earlier tap.
					if(lastExpandedIdx>=0 && lastExpandedIdx<ev.getRefreshableView().getCount()){
						ev.getRefreshableView().collapseGroup(lastExpandedIdx);
					}
					ev.getRefreshableView().expandGroup(groupPosition);
				}
				
				lastExpandedIdx = groupPosition;
			}
		});
		// Captured as finals for the delete listener: the id is sent to the server, while the
		// record itself is fetched again on confirmation.
		final String bqzsId = data.get(groupPosition).getBingqingzsid();
		final View rl_move = holder.rl_move;
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Slides the row back before the dialog opens.
				ml.closeDel(rl_move);
				Dialog alertDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Set on confirmation so the task removes this group's record once the
						// server agrees.
						bqzs = data.get(groupPosition);

						new DelBingqinzs().execute(bqzsId);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
					}
				}).create();
				alertDialog.show();
			}
		});

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they shift when a record is removed.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class GroupHolder {
		private ImageView iv_expand;
		private TextView tv_zishusj;
		private LinearLayout ll_group;
		private RelativeLayout rl_move;
		private TextView tv_delete;
	}

	private class ChildHolder {
		private LinearLayout ll_jibingmc;
		private TextView tv_zishunr;
	}
	
	/**
	 * Deletes one record on the server by id. It uses the same 1 / -99 return code as the other
	 * tasks, and onPostExecute checks result directly.
	 */
	class DelBingqinzs extends AsyncTask<String, Void, Integer> {
		
		private RestData<Void> result = null;
		
		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				result = BizXApp.getInstance().delBQZS(params[0]);
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				// do nothing...
			}
			return retVal;
		}
		
		@Override
		protected void onPreExecute() {
			// The cast requires the adapter to have been built with a ConditionReportActivity as
			// its context.
			UIUtil.showProgressDialog((ConditionReportActivity) context, "");
		}
		
		@Override
		protected void onPostExecute(Integer ret) {
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError((ConditionReportActivity) context, result);
			} else {
				data.remove(bqzs);
				// Both tips are shown once the last record is gone and hidden while any record
				// remains.
				if(data.size() == 0){
					view_tip.setVisibility(View.VISIBLE);
					view_tip2.setVisibility(View.VISIBLE);
				}else{
					view_tip.setVisibility(View.GONE);
					view_tip2.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
			}
		}
		
	}
}
