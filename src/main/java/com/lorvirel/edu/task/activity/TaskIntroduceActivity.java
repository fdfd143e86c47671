/*
 * Full-screen poster viewer. It reads the "url_poster" extra from the launching intent, appends it
 * to Param.Url.ROOT, and loads that image into iv_introduce through BitmapHelp. The back button
 * simply finishes the activity.
 */
package com.lorvirel.edu.task.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lorvirel.edu.task.R;
import com.lorvirel.edu.task.utils.BitmapHelp;
import com.lorvirel.edu.task.utils.Param;

public class TaskIntroduceActivity extends Activity {
	Button bt_back;
	ImageView iv_introduce;
	String url_poster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskintroduce);
		// The extra holds a path, not a full URL; it is joined to Param.Url.ROOT at display time.
		url_poster = getIntent().getStringExtra("url_poster");
		initView();
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both default images are configured before display, so the poster view shows bg_all while
		// the image loads and also if loading fails.
		BitmapHelp.getBitmapUtils(this).configDefaultLoadingImage(R.drawable.bg_all);
		BitmapHelp.getBitmapUtils(this).configDefaultLoadFailedImage(R.drawable.bg_all);
		BitmapHelp.getBitmapUtils(this).display(iv_introduce,
				Param.Url.ROOT + url_poster);
	}

	private void initView() {
		bt_back = (Button) findViewById(R.id.bt_back);
		iv_introduce = (ImageView) findViewById(R.id.iv_introduce);
	}

}
