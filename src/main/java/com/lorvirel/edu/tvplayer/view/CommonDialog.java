/*
 * Dialog with a fixed style and layout. The constructor looks up the message view and both buttons
 * once. Callers set the message by resource id and attach their own click listeners to the buttons
 * the getters return, since the dialog sets none itself.
 */
package com.lorvirel.edu.tvplayer.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.R;

/**
 * 播放器的通用对话框：一行提示，确定和取消两个按钮
 */
public class CommonDialog extends Dialog {
	private TextView mMessage;
	private Button mPositivism;
	private Button mCancel;

	public CommonDialog(Context context) {
		super(context, R.style.edu_tvplayer_CommonDialog);
		setContentView(R.layout.edu_tvplayer_common_dialog);
		mMessage = (TextView) findViewById(R.id.edu_tvplayer_common_dialog_message);
		mPositivism = (Button) findViewById(R.id.edu_tvplayer_common_dialog_button_ok);
		mCancel = (Button) findViewById(R.id.edu_tvplayer_common_dialog_button_cancel);
	}

	public void setShowMessage(int resId) {
		mMessage.setText(resId);
	}

	/** 确定按钮 */
	public Button getPositivism() {
		return mPositivism;
	}

	/** 取消按钮 */
	public Button getCancel() {
		return mCancel;
	}
}
