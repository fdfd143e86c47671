/*
 * Fetches a device code off the main thread and shows it in a toast. onCreate starts a worker
 * thread that stores Device.getDeviceCode() in deviceCode and then sends message 1000. The handler
 * is created with the activity on the main thread, so it reads deviceCode and shows the toast
 * there.
 */
package com.dravazo.devicesinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dravazo.devicesinfo.devices.Device;

public class MainActivity extends Activity {

	private String deviceCode="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		try {
			getDeviceCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void getDeviceCode() {
		new Thread(){

			@Override
			public void run() {
				try {
					deviceCode = Device.getDeviceCode();
					// Sent only after deviceCode is assigned, so the handler reads the new value.
					handler.sendEmptyMessage(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.start();
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1000:
				Toast.makeText(MainActivity.this, "deviceCode: "+deviceCode, 1000).show();
				break;
			
			}
		}
		
	};
}
