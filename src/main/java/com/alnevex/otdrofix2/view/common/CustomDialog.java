package com.alnevex.otdrofix2.view.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnevex.otdrofix2.R;

/**
 * Dialog with a title, a message and OK / Cancel buttons. A null negative listener hides the
 * Cancel button, leaving a one-button dialog.
 */
public class CustomDialog extends Dialog {

	private final TextView textTitle;
	private final TextView textMessage;
	private final Button btnPositive;
	private final Button btnNegative;

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		textTitle = findViewById(R.id.textDialogTitle);
		textMessage = findViewById(R.id.textDialogMessage);
		btnPositive = findViewById(R.id.btnDialogPositive);
		btnNegative = findViewById(R.id.btnDialogNegative);
	}

	// Dialog.setTitle(int) comes here with the resolved text.
	@Override
	public void setTitle(CharSequence title) {
		textTitle.setText(title);
	}

	public void setMessage(CharSequence message) {
		textMessage.setText(message);
	}

	public void setMessage(int messageId) {
		textMessage.setText(messageId);
	}

	public void setPositiveButton(View.OnClickListener listener) {
		btnPositive.setOnClickListener(listener);
	}

	public void setNegativeButton(View.OnClickListener listener) {
		if (listener == null) {
			btnNegative.setVisibility(View.GONE);
		} else {
			btnNegative.setOnClickListener(listener);
		}
	}
}
