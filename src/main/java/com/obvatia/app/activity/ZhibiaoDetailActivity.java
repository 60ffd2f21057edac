/*
 * Shows one item's details in a WebView, using the id, title and report id passed as intent
 * extras. onCreate picks one of two background loads. Ids starting with "TSFX" go through
 * loadTeseZhibiaoData, whose response formatQuotaRemark wraps into a full HTML page. Any other id,
 * including null, goes through loadZhibiaoData, which loads zhibiaoms as HTML unchanged. Both
 * tasks show a progress dialog before the network call and dismiss it afterwards. A response that
 * is not ok goes to UIUtil.handleCommonError instead of being rendered.
 */
package com.obvatia.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.TeSefxzbDetail;
import com.obvatia.app.data.ZhiBiaoDetail;
import com.obvatia.app.util.UIUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ZhibiaoDetailActivity extends BaseSherlockActivity {

	/**
	 * Bound by ViewUtils.inject in onCreate, so this stays null until that call has run.
	 */
	@ViewInject(R.id.zb_detail)
	private WebView wv_detail;

	/**
	 * onCreate overwrites these defaults, and getStringExtra gives null for any extra the intent
	 * lacks.
	 */
	private String id = "";
	private String name = "";
	private String jianyanbgid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhibiao_detail);
		// Injection must come after setContentView, because it looks the WebView up in the layout
		// set there.
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		jianyanbgid = getIntent().getStringExtra("jianyanbgid");

		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, name);
		// The null check comes before startsWith, so a missing id takes the plain load instead of
		// throwing here.
		if(id != null && id.startsWith("TSFX")){
			// Argument order matters: params[0] is the report id and params[1] the item id, as
			// doInBackground reads them.
			new loadTeseZhibiaoData().execute(jianyanbgid,id);
		}else{
			new loadZhibiaoData().execute();
		}
	}

	/**
	 * Builds one HTML body in four parts: a grey header bar, then a two-column table of parameter
	 * names and values, then a second grey header, then ms. When the list is null or empty, a
	 * single placeholder block replaces the table. ms is appended as-is, so its own markup is
	 * rendered.
	 */
	private String formatQuotaRemark(String ms,List<TeSefxzbDetail.Parameters> data) {
		StringBuffer remark = new StringBuffer();
		remark.append("<body style=\"background-color:#ffffff;margin:0px;padding:0px;\">");
		
		remark.append("<div style=\"background-color:#d3d3d3;margin:0px;padding:0px;width:100%;\">");
		remark.append("<span style=\"margin-left:10px;\">参数列表</span>");
			remark.append("</div>");
		if(data != null && data.size() != 0){
			remark.append("<div style=\"background-color:#ffffff;margin:10px;padding:0px;width:100%;\">");
			remark.append("<table style=\"background-color:#ffffff;margin:0px;padding:0px;width:100%;\" cellpadding=\"0\" cellspacing=\"5\" align=\"left\" border=\"0\">");
				remark.append("<tbody>");
					// Set when any row lacks a value. For example, values "5" and "" give the
					// cells "5" and "--" and set this, which adds the footnote after the table.
					boolean lost =false;
					for (TeSefxzbDetail.Parameters p :data) {
						remark.append("<tr>");
							remark.append("<td align=\"left\" style=\"width:60%\">"); 
								remark.append(p.getCanshumc()).append(":");
							remark.append("</td>");
							
							remark.append("<td align=\"center\" style=\"width:40%\">");
							 // A null value and an empty value are treated alike.
							 if(p.getCanshusz() == null || p.getCanshusz().length() == 0){
								 remark.append("--");
								lost = true;
							 }else{
								remark.append(p.getCanshusz());
							 }
								remark.append("</td>");
						remark.append("</tr>");
					}
				remark.append("</tbody>");
			remark.append("</table>");
			remark.append("</div>");
			// When every value is present, only a line break follows the table.
			if(lost){
				remark.append("<br/>");
				remark.append("<div style=\"background-color:#ffffff;margin:10px;padding:0px;\">");
					remark.append("<span style=\"margin-left:5px;margin-top:10px;\">注：--代表缺失，请补充录入</span>");
				remark.append("</div>");
			}else{
				remark.append("<br/>");
			}
		}else{
			remark.append("<div style=\"background-color:#ffffff;margin:10px;padding:0px;width:100%;\">");
				remark.append("<span>无</span>");
			remark.append("</div>");
		}
		// A small spacer block between the parameter section and the description section.
		remark.append("<div style=\"background-color:#ffffff;margin:2px;padding:0px;\">");
			remark.append("<span style=\"margin-left:10px;\"> </span>");
		remark.append("</div>");
		remark.append("<div style=\"background-color:#d3d3d3;margin:0px;padding:0px;\">");
			remark.append("<span style=\"margin-left:10px;\">指标说明</span>");
		remark.append("</div>");
		remark.append("<div style=\"background-color:#ffffff;margin:10px;padding:0px;\">");
			remark.append(ms);
		remark.append("</div>");
		remark.append("</body>");
		
		return remark.toString();
	}
	
	/**
	 * Loads the "TSFX" kind of item through getTeseZhiBiaoData off the main thread. doInBackground
	 * returns 1 for an ok response and -99 otherwise or on any exception. onPostExecute ignores
	 * that code and checks result itself.
	 */
	class loadTeseZhibiaoData extends AsyncTask<String, Void, Integer> {

		private RestData<TeSefxzbDetail> result = null;

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				result = BizXApp.getInstance().getTeseZhiBiaoData(params[0],params[1]);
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
			UIUtil.showProgressDialog(ZhibiaoDetailActivity.this, "");
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError(ZhibiaoDetailActivity.this, result);
			} else {
				// Set before loadData so that non-ASCII text in the page decodes as UTF-8.
				wv_detail.getSettings().setDefaultTextEncodingName("UTF-8");
				// Only the description is required here; a null parameter list still renders,
				// showing the placeholder block.
				if (result.getData() != null && result.getData().getZhibiaoms() != null) {
					wv_detail.loadData(formatQuotaRemark(result.getData().getZhibiaoms(),result.getData().getCanshulb()), "text/html; charset=UTF-8", "UTF-8");
				} else {
					// Loading an empty page clears anything shown before when no description came
					// back.
					wv_detail.loadData("", "text/html; charset=UTF-8", "UTF-8");
				}
			}
		}
	}
	
	/**
	 * Same flow as loadTeseZhibiaoData, but it reads the id field directly and loads zhibiaoms as
	 * the whole page without wrapping.
	 */
	class loadZhibiaoData extends AsyncTask<Void, Void, Integer> {

		private RestData<ZhiBiaoDetail> result = null;

		@Override
		protected Integer doInBackground(Void... params) {
			int retVal = -99;
			try {
				result = BizXApp.getInstance().getZhiBiaoData(id);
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
			UIUtil.showProgressDialog(ZhibiaoDetailActivity.this, "");
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError(ZhibiaoDetailActivity.this, result);
			} else {
				wv_detail.getSettings().setDefaultTextEncodingName("UTF-8");
				if (result.getData() != null && result.getData().getZhibiaoms() != null) {
					wv_detail.loadData(result.getData().getZhibiaoms(), "text/html; charset=UTF-8", "UTF-8");
				} else {
					wv_detail.loadData("", "text/html; charset=UTF-8", "UTF-8");
				}
			}
		}

	}
}
