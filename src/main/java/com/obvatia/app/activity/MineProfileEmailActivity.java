/*
 * Lets the user edit an email value received in the "dianziyx" extra and hands it back to the
 * caller as an activity result. The action-bar confirm button checks the value before returning
 * it. It rejects anything over 32 characters, and rejects a non-empty value that Validator.isEmail
 * refuses. An empty value passes both checks and is returned as an empty string, so the caller can
 * clear the email.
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
import com.obvatia.app.util.Validator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MineProfileEmailActivity extends BaseSherlockActivity {

	private TextView TV_rightTextView;
	@ViewInject(R.id.mine_profile_midify_email)
	private EditText ET_email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, this.getSupportActionBar(), R.layout.actionbar_content, true, R.string.mine_profile_email);
		setContentView(R.layout.activity_mine_profile_email);
		// Injection has to follow setContentView, so that ET_email is bound before the extra is
		// written into it.
		ViewUtils.inject(this);

		String dianziyx = getIntent().getStringExtra("dianziyx");
		// A missing (null) or empty extra leaves the field blank, not showing the text "null".
		if (!StringUtils.isEmpty(dianziyx)) {
			ET_email.setText(dianziyx);
		} else {
			ET_email.setText("");
		}

		TV_rightTextView = (TextView) this.getSupportActionBar().getCustomView().findViewById(R.id.rightTextView);
		TV_rightTextView.setVisibility(View.VISIBLE);
		TV_rightTextView.setText("确认");
		TV_rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = ET_email.getText().toString();

				// The length check runs before the format check, so a 40-character malformed
				// address gets the length message.
				if (email.length() > 32) {
					Toast.makeText(MineProfileEmailActivity.this, "邮箱长度不能超过32个字", Toast.LENGTH_LONG).show();
					return;
				}

				// An empty field skips the format check, which lets the user remove the email
				// entirely.
				if (!StringUtils.isEmpty(email) && !Validator.isEmail(email)) {
					Toast.makeText(MineProfileEmailActivity.this, "邮箱格式错误", Toast.LENGTH_LONG).show();
					return;
				}

				Intent it = new Intent();
				it.putExtra("dianziyx", StringUtils.isEmpty(email)?"":email);
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}
	
}
