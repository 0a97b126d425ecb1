/*
 * Shows the splash layout, then after a 2000 ms delay posted on a main-thread Handler opens
 * MainActivity and closes itself.
 */
package com.melsadex.phoneinput;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class DisplayMessageActivity extends Activity {

	private final int SPLASH_DISPLAY_LENGTH = 2000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_message);
		// 延时2s执行跳转
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent mainIntent = new Intent(DisplayMessageActivity.this,MainActivity.class);
				DisplayMessageActivity.this.startActivity(mainIntent);
				// Finishing takes the splash off the back stack, so pressing back in MainActivity
				// does not return here.
				DisplayMessageActivity.this.finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
	}
	
}
