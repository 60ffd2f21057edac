/*
 * Lets the user enter a hospital name and returns it to the calling activity. onCreate sets up the
 * action bar with a visible confirm button wired to onClick, and prefills the field from the
 * "name" extra. onClick rejects an empty name with a toast; otherwise it returns the name in the
 * "info" extra with result code 1001 and finishes.
 */
package com.obvatia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.util.UIUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 化验医院
 */
public class HospitalActivity extends BaseSherlockActivity implements View.OnClickListener
{
	/** 医院名称*/
	@ViewInject(R.id.name) EditText et_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, "化验医院");
		setContentView(R.layout.activity_hospital);
		// Must follow setContentView so that et_name is found in the inflated layout.
		ViewUtils.inject(this);
		
		// 右上角确认
		TextView tv_confirm = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.rightTextView); 
		tv_confirm.setVisibility(View.VISIBLE);
		tv_confirm.setText("确认");
		tv_confirm.setTextSize(18f);
		tv_confirm.setPadding(8, 8, 8, 8);
		tv_confirm.setOnClickListener(this);
		
		// 初始化数据
		String name = getIntent().getStringExtra("name");
		if(name != null)
		{
			et_name.setText(name);
		}
	}

	@Override
	public void onClick(View v) 
	{
		String name = et_name.getText().toString();
		if(name == null || name.equals(""))
		{
			Toast.makeText(this, "请输入医院名称", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 返回值并关闭
		Intent intent = new Intent();
		intent.putExtra("info", name);
		// The caller must check for 1001, not RESULT_OK; leaving with the back button gives the
		// default canceled result.
		setResult(1001, intent);
		finish();
	}
}
