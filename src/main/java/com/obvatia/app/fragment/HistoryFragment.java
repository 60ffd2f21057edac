/*
 * Static history menu made of five image tiles and a bottom button. Each click is debounced by
 * ViewClickUtils.isFastClick, recorded as a Umeng event, and then turned into navigation. The
 * tiles open their own activities, and the button opens the configured clinical-trial URL in an
 * external viewer if one is set. Page time is reported between onResume and onPause, and the
 * action bar gets a timeline link on its right text.
 */
package com.obvatia.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.activity.ConditionReportActivity;
import com.obvatia.app.activity.DiagnosisRecordsActivity;
import com.obvatia.app.activity.HepaticTypeActivity;
import com.obvatia.app.activity.InspectionReportActivity;
import com.obvatia.app.activity.MedicalRecordsActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.activity.TimeLineAcitivity;
import com.obvatia.app.data.SystemParameters;
import com.obvatia.app.util.ViewClickUtils;
import com.umeng.analytics.MobclickAgent;

public class HistoryFragment extends ContentFragment implements View.OnClickListener{
	//检验报告
	private ImageView iv_jybg;
	//病情诊疗
	private ImageView iv_bqzs;
	//用药记录
	private ImageView iv_yyjl;
	//肝病类型
	private ImageView iv_gblx;
	//诊断记录
	private ImageView iv_zdjl;
	//临床试验
	private Button btn_buttom;
	
	/**
	 * Cached root: the layout is inflated once and reused on later onCreateView calls, while the
	 * lookups below rerun each time and rebind the same listeners.
	 */
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(view == null) {
			// Inflated without a parent, so the XML root's layout params are not resolved against
			// the container.
			view = inflater.inflate(R.layout.fragment_history, null);
		}
		iv_jybg = (ImageView)view.findViewById(R.id.iv_jybg);
		iv_bqzs = (ImageView)view.findViewById(R.id.iv_bqzs);
		iv_yyjl = (ImageView)view.findViewById(R.id.iv_yyjl);
		iv_zdjl = (ImageView)view.findViewById(R.id.iv_zdjl);
		iv_gblx = (ImageView)view.findViewById(R.id.iv_gblx);
		iv_jybg.setOnClickListener(this);
		iv_bqzs.setOnClickListener(this);
		iv_yyjl.setOnClickListener(this);
		iv_zdjl.setOnClickListener(this);
		iv_gblx.setOnClickListener(this);
		btn_buttom = (Button) view.findViewById(R.id.history_buttom);
		btn_buttom.setOnClickListener(this);
		
		return view;
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        // Paired with onPageEnd in onPause under the same page name so the time spent on this
	        // page is measured.
	        MobclickAgent.onPageStart("UMHistoryPage"); //统计页面
	    }
	    @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd("UMHistoryPage");
	    }

	@Override
	public void onRefreshActionBar(ImageView leftIV, TextView title,
			TextView rightTV, ImageView rightIV) {

		leftIV.setVisibility(View.GONE);
		title.setText(R.string.history);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText("时间轴");
		// A new listener replaces the old one each time the host refreshes the bar.
		rightTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ViewClickUtils.isFastClick()) {
					MobclickAgent.onEvent(HistoryFragment.this.getSupportActivity(),"UMHistoryEventTimeline");
					Intent intent = new Intent(HistoryFragment.this.getSupportActivity(), TimeLineAcitivity.class);
					HistoryFragment.this.startActivity(intent);
				}
			}
		});
		rightIV.setVisibility(View.GONE);
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onRefreshCount() {

		
	}
	@Override
	public void onClick(View v) {
		if (!ViewClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.iv_jybg:
				MobclickAgent.onEvent(getSupportActivity(),
						"UMHistoryEventTest");
				Intent intent = new Intent(getSupportActivity(),
						InspectionReportActivity.class);
				// 在Intent中添加一个键值对
				intent.putExtra("type", "2");
				startActivity(intent);
				break;
			case R.id.iv_bqzs:
				MobclickAgent.onEvent(getSupportActivity(),
						"UMHistoryEventDisease");
				 // Reuses the variable declared in the first case, since Java switch cases share
				 // one scope; each case assigns it before use.
				 intent = new Intent(getSupportActivity(),
						ConditionReportActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_yyjl:
				MobclickAgent.onEvent(getSupportActivity(),
						"UMHistoryEventMedicate");
				 intent = new Intent(getSupportActivity(),
						MedicalRecordsActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_zdjl:
				MobclickAgent.onEvent(getSupportActivity(),
						"UMHistoryEventDiagnose");
				 intent = new Intent(getSupportActivity(),
						DiagnosisRecordsActivity.class);
				startActivity(intent);
				break;			
			case R.id.iv_gblx:
				MobclickAgent.onEvent(getSupportActivity(),
						"UMHistoryEventLiverish");
				 intent = new Intent(getSupportActivity(),
						HepaticTypeActivity.class);
				startActivity(intent);
				break;
			case R.id.history_buttom:
				MobclickAgent.onEvent(getSupportActivity(),
						"UMHistoryEventRequest");
				// 临床试验网址
				SystemParameters p = BizXApp.getInstance().getParameters();
				// Missing parameters, a null URL or an empty one make the click a no-op apart from
				// the event already logged above.
				if(p != null && p.getLinchuangsywz() != null  && !p.getLinchuangsywz().equals("") ) {
					Uri uri = Uri.parse(p.getLinchuangsywz());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					// If no app can handle the URL, startActivity throws
					// ActivityNotFoundException.
					startActivity(it);
				}
		
				break;

			default:
				break;
			}
		}

	}
}
