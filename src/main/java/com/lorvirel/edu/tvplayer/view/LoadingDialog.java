/*
 * Loading dialog that spins its icon while it is showing. show clears the percent text and starts
 * the animation before the window appears, and dismiss stops the animation. setBufferPercent
 * writes 42 as "42%".
 */
package com.lorvirel.edu.tvplayer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.R;

/**
 * 加载中的对话框：转动的图标和缓冲百分比
 */
public class LoadingDialog extends Dialog {
	private View mAnimImage;
	private TextView mBufferPercent;

	public LoadingDialog(Context context) {
		super(context, R.style.edu_tvplayer_Loading_Dialog);
		setContentView(R.layout.edu_tvplayer_loading_dialog);
		mAnimImage = findViewById(R.id.edu_tvplayer_animimage);
		mBufferPercent = (TextView) findViewById(R.id.edu_tvplayer_Buffer_percent);
	}

	@Override
	public void show() {
		// Clearing first stops a percent from an earlier showing from appearing before the next
		// update.
		mBufferPercent.setText("");
		mAnimImage.startAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.edu_tvplayer_loading_animation));
		super.show();
	}

	@Override
	public void dismiss() {
		mAnimImage.clearAnimation();
		super.dismiss();
	}

	public void setBufferPercent(int percent) {
		mBufferPercent.setText(percent + "%");
	}
}
