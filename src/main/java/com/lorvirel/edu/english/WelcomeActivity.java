/*
 * Shows the welcome screen until a remote-control key is pressed. It then starts the activity
 * whose class name arrived in the MAIN_ACTIVITY_URL extra and closes itself.
 */
package com.lorvirel.edu.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

/*
 * 功能描述：完成对欢迎界面的显示。
 * 
 */
public class WelcomeActivity extends Activity {
     /**保存下一个访问activity的url*/
     public static final String MAIN_ACTIVITY_URL = "mainActivityUrl";
     /**日志TAG*/
 	 private static final String TAG = WelcomeActivity.class.getSimpleName();
     /**保存下一个要访问的activity的url*/     
     private String mMainActivityUul;
     
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate...");
		Intent intent = getIntent();
		// Without the extra there is no next screen to open, so the activity finishes.
		if (null != intent && intent.hasExtra(MAIN_ACTIVITY_URL)) {
			mMainActivityUul = intent.getStringExtra(MAIN_ACTIVITY_URL);
		} else {
			finish();
		}
		setContentView(R.layout.activity_lexue_welcome);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onCreate...");
	}
	
	/**
	 * 捕捉电视遥控板上的上下左右，确定，返回 键的点击事件，如果任何键被点击，直接进入到主页面。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The listed D-pad, confirm and back keys all lead to the next screen and are consumed;
		// other keys get default handling.
		boolean bReturn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	    case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_BACK: 
		case KeyEvent.KEYCODE_ENTER:
			Intent intent = new Intent();
			// The extra holds a class name in this package, because MainActivity passes its own
			// name.
			intent.setClassName(WelcomeActivity.this, mMainActivityUul);
			startActivity(intent);
			finish();
			bReturn = true;
			break;
		default:
			bReturn = super.onKeyDown(keyCode, event);
			break;
		}		
		return bReturn;
	}
}
