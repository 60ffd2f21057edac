/*
 * TextWatcher that keeps an EditText's text to at most maxLength characters, trimming the excess
 * after each change and showing a Toast.
 */
package com.obvatia.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 限制输入框的文字长度，超出时截断并提示。
 */
public class EditChangedListener implements TextWatcher {

	private Context context;
	private EditText editText;
	private int maxLength;

	public EditChangedListener(Context context, EditText editText, int maxLength) {
		this.context = context;
		this.editText = editText;
		this.maxLength = maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLength) {
			// 截断超出部分，光标移到末尾
			s.delete(maxLength, s.length());
			// Deleting inside afterTextChanged calls this method again, but the text then fits and
			// nothing more happens; the cursor is moved to the end. For example, pasting 15
			// characters with maxLength 10 keeps the first 10.
			editText.setSelection(s.length());
			Toast.makeText(context, "最多只能输入" + maxLength + "个字", Toast.LENGTH_SHORT).show();
		}
	}
}
