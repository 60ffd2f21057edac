/*
 * Lets the user edit a nickname received in the "nicheng" extra and returns it to the caller. The
 * confirm button trims the text and rejects anything over 64 characters. Otherwise it puts the
 * trimmed value, which may be empty, back under "nicheng", sets RESULT_OK and finishes.
 */
package com.obvatia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MineProfileNickActivity extends BaseSherlockActivity {

	private TextView TV_rightTextView;
	@ViewInject(R.id.mine_profile_midify_nick)
	private EditText ET_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, this.getSupportActionBar(), R.layout.actionbar_content, true, R.string.mine_profile_nick);
		setContentView(R.layout.activity_mine_profile_nick);
		ViewUtils.inject(this);

		String nicheng = getIntent().getStringExtra("nicheng");
		// A null or empty extra gives an empty field.
		if (!StringUtils.isEmpty(nicheng)) {
			ET_content.setText(nicheng);
		} else {
			ET_content.setText("");
		}

		TV_rightTextView = (TextView) this.getSupportActionBar().getCustomView().findViewById(R.id.rightTextView);
		TV_rightTextView.setVisibility(View.VISIBLE);
		TV_rightTextView.setText("确认");
		TV_rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming happens before the length check, so surrounding spaces neither count
				// toward the limit nor reach the caller.
				String val = ET_content.getText().toString().trim();

				// length() counts UTF-16 units, so each Chinese character counts as one toward the
				// 64 limit.
				if (val.length() > 64) {
					Toast.makeText(MineProfileNickActivity.this, "昵称长度不能超过64个字", Toast.LENGTH_LONG).show();
					return;
				}

				Intent it = new Intent();
				it.putExtra("nicheng", val);
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}
}
