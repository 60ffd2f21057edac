/*
 * Binds one of an inspection report's three indicator lists to list rows; the list is chosen once
 * by the type passed to the constructor. Each row shows a name and a formatted value with unit and
 * trend arrow, coloured by the report's recognition state. Its buttons open the description, the
 * trend chart or the value editor, and each launch passes the report id set through
 * setJianyanbgid. Edits are started for a result with REQUEST_EDIT, so the hosting activity
 * receives them in onActivityResult.
 */
package com.obvatia.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatia.app.activity.AddZhibiaoActivity;
import com.obvatia.app.activity.InspectionChatActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.activity.ZhibiaoDetailActivity;
import com.obvatia.app.data.JianYanbgzb;
import com.obvatia.app.data.TeSefxzb;
import com.obvatia.app.data.ZhiDingCS;
import com.obvatia.app.util.StringUtils;

import java.util.List;

/**
 * 检验报告详情中的指标列表，type决定数据：1 指定参数（zhidingcs），2 特色分析指标（tesefxzb），
 * 3 检验报告指标（jianyanbgzb）。
 * 每行显示名称和数值（趋势zhibiaoqs：1 比上次升高加↑，2 降低加↓，3 持平）；点“趋势”看趋势图
 * （zhibiaolx为列表类型），点“说明”看指标说明，点数值编辑测试值（特色分析指标无趋势、不可编辑）。
 */
public class JianYanBGAdapter extends BaseAdapter {

	/**
	 * Values of type; the same number is also sent to the trend page as zhibiaolx.
	 */
	public static final int TYPE_ZHIDINGCS = 1;
	public static final int TYPE_TESEFXZB = 2;
	public static final int TYPE_JIANYANBGZB = 3;

	/** 编辑指标页面的请求码，InspectionReportDetailActivity在返回RESULT_OK时刷新 */
	public static final int REQUEST_EDIT = 3;

	/**
	 * Opaque ARGB text colours; a row starts from the recognition-state colour and a single item
	 * may override it.
	 */
	private static final int COLOR_NORMAL = 0xFF333333;
	// 突出显示的特色分析指标
	private static final int COLOR_HIGHLIGHT = 0xFFE53935;
	// 已识别、尚未确认的报告中的数值
	private static final int COLOR_UNCONFIRMED = 0xFFEF6C00;

	private Activity activity;
	private LayoutInflater mInflator;
	private int type;
	/**
	 * Passed unchanged to every page a row launches; stays null if setJianyanbgid is never called.
	 */
	private String jianyanbgid;
	// 识别标志：1 识别中，2 已识别未确认，3 不识别，4 已确认
	private int sbCode;
	private List<ZhiDingCS> zhidingcs;
	private List<TeSefxzb> tesefxzb;
	private List<JianYanbgzb> jianyanbgzb;

	public JianYanBGAdapter(Activity activity, int type) {
		this.activity = activity;
		this.mInflator = LayoutInflater.from(activity);
		this.type = type;
	}

	public void setJianyanbgid(String jianyanbgid) {
		this.jianyanbgid = jianyanbgid;
	}

	public void setSBCode(int sbCode) {
		this.sbCode = sbCode;
	}

	public List<ZhiDingCS> getZhidingcs() {
		return zhidingcs;
	}

	public void setZhidingcs(List<ZhiDingCS> zhidingcs) {
		this.zhidingcs = zhidingcs;
	}

	public List<JianYanbgzb> getJianyanbgzb() {
		return jianyanbgzb;
	}

	public void setJianyanbgzb(List<JianYanbgzb> jianyanbgzb) {
		this.jianyanbgzb = jianyanbgzb;
	}

	public void setTesefxzb(List<TeSefxzb> tesefxzb) {
		this.tesefxzb = tesefxzb;
	}

	/**
	 * Any type other than 1 or 2 selects jianyanbgzb. The list is whatever the setter last stored,
	 * so later changes need notifyDataSetChanged before they show.
	 */
	private List<?> getList() {
		return type == TYPE_ZHIDINGCS ? zhidingcs : (type == TYPE_TESEFXZB ? tesefxzb : jianyanbgzb);
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty, so the view shows no rows instead of failing.
		return getList() == null ? 0 : getList().size();
	}

	@Override
	public Object getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mInflator.inflate(R.layout.jianyanbg_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.jianyanbg_item_name);
			holder.value = (TextView) view.findViewById(R.id.jianyanbg_item_value);
			holder.trend = (TextView) view.findViewById(R.id.jianyanbg_item_trend);
			holder.info = (TextView) view.findViewById(R.id.jianyanbg_item_info);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final String yonghuzbid, zhibiaomc, zhibiaobh, zhibiaodw;
		final double zhibiaosz;
		// Starts at 3, meaning no arrow, because TeSefxzb items carry no trend.
		int qs = 3;
		// The branch follows the item's class, not type; anything that is neither of the first two
		// classes is cast to JianYanbgzb.
		Object item = getItem(position);
		if (item instanceof ZhiDingCS) {
			ZhiDingCS zb = (ZhiDingCS) item;
			yonghuzbid = zb.getYonghuzbid();
			zhibiaomc = zb.getZhibiaomc();
			zhibiaobh = zb.getZhibiaobh();
			zhibiaodw = zb.getZhibiaodw();
			zhibiaosz = zb.getZhibiaosz();
			qs = zb.getZhibiaoqs();
		} else if (item instanceof TeSefxzb) {
			TeSefxzb zb = (TeSefxzb) item;
			yonghuzbid = zb.getYonghuzbid();
			zhibiaomc = zb.getZhibiaomc();
			zhibiaobh = zb.getZhibiaobh();
			zhibiaodw = zb.getZhibiaodw();
			zhibiaosz = zb.getZhibiaosz();
		} else {
			JianYanbgzb zb = (JianYanbgzb) item;
			yonghuzbid = zb.getYonghuzbid();
			zhibiaomc = zb.getZhibiaomc();
			zhibiaobh = zb.getZhibiaobh();
			zhibiaodw = zb.getZhibiaodw();
			zhibiaosz = zb.getZhibiaosz();
			qs = zb.getZhibiaoqs();
		}

		holder.name.setText(zhibiaomc);
		// Example: a value with unit mmol/L and trend 1 reads as the two-decimal number followed
		// by " mmol/L ↑". An empty unit adds no space, and trend 3 or any other value adds no
		// arrow.
		String value = StringUtils.formatDouble(zhibiaosz, 2)
				+ (StringUtils.isEmpty(zhibiaodw) ? "" : " " + zhibiaodw) + (qs == 1 ? " ↑" : (qs == 2 ? " ↓" : ""));
		// Unconfirmed reports colour every value. A highlighted special-analysis value overrides
		// that colour, while an unpurchased one keeps the base colour.
		int color = sbCode == 2 ? COLOR_UNCONFIRMED : COLOR_NORMAL;
		if (item instanceof TeSefxzb) {
			TeSefxzb zb = (TeSefxzb) item;
			// 需购买且不免费的特色分析指标不显示数值
			if (zb.getShifouxygm() == 1 && zb.getShifoumf() != 1) {
				value = "未购买";
			} else if (zb.getTuchuxs() == 1) {
				color = COLOR_HIGHLIGHT;
			}
		}
		holder.value.setText(value);
		holder.value.setTextColor(color);

		// 指标说明
		holder.info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are reassigned on every bind because a recycled row still holds the
				// previous item's listener; the captured finals pin this row's values.
				Intent intent = new Intent(activity, ZhibiaoDetailActivity.class);
				intent.putExtra("id", zhibiaobh);
				intent.putExtra("name", zhibiaomc);
				intent.putExtra("jianyanbgid", jianyanbgid);
				activity.startActivity(intent);
			}
		});

		if (type == TYPE_TESEFXZB) {
			// 特色分析指标由服务器计算：无趋势图，不可编辑
			holder.trend.setVisibility(View.GONE);
			// Android's setOnClickListener marks a view clickable even when given null, so
			// clickability is switched off explicitly afterwards.
			holder.value.setOnClickListener(null);
			holder.value.setClickable(false);
		} else {
			holder.trend.setVisibility(View.VISIBLE);
			// 趋势图
			holder.trend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, InspectionChatActivity.class);
					intent.putExtra("jianyanbgid", jianyanbgid);
					intent.putExtra("yonghuzbid", yonghuzbid);
					// Here type is 1 or 3, sent as a string.
					intent.putExtra("zhibiaolx", String.valueOf(type));
					intent.putExtra("zhibiaomc", zhibiaomc);
					activity.startActivity(intent);
				}
			});
			// 编辑测试值
			holder.value.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, AddZhibiaoActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("jianyanbgid", jianyanbgid);
					intent.putExtra("yonghuzbid", yonghuzbid);
					// The raw double is sent via String.valueOf, not the two-decimal text shown in
					// the row.
					intent.putExtra("zhibiaoz", String.valueOf(zhibiaosz));
					intent.putExtra("zhibiaomc", zhibiaomc);
					intent.putExtra("zhibiaobh", zhibiaobh);
					intent.putExtra("zhibiaodw", zhibiaodw);
					// Started from the adapter's activity, so the result comes back to that
					// activity's onActivityResult with REQUEST_EDIT.
					activity.startActivityForResult(intent, REQUEST_EDIT);
				}
			});
		}
		return view;
	}

	class ViewHolder {
		TextView name;
		TextView value;
		TextView trend;
		TextView info;
	}
}
