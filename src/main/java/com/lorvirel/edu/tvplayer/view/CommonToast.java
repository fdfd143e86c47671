/*
 * Custom toast whose view is inflated once, in the constructor. Each show wraps that same view in
 * a new short Toast. setText changes the text that the next show displays.
 */
package com.lorvirel.edu.tvplayer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.edu.tvplayer.R;

/**
 * 播放器的提示：图标加一行文字
 */
public class CommonToast {
	private Context mContext;
	private TextView mMessage;
	private View mView;

	public CommonToast(Context context) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.edu_tvplayer_toast, null);
		mMessage = (TextView) mView.findViewById(R.id.edu_tvplayer_toast_msg);
	}

	public void setText(int resId) {
		mMessage.setText(resId);
	}

	public void show() {
		Toast toast = new Toast(mContext);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(mView);
		toast.show();
	}
}
