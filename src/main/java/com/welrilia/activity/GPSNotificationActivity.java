/*
 * Asks the user to turn on location: one button opens the system location settings, and either
 * button closes this screen.
 */
package com.welrilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.welrilia.welrilia.R;

public class GPSNotificationActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gps_notification);
		findViewById(R.id.btGpsSettings).setOnClickListener(this);
		findViewById(R.id.btCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btGpsSettings:
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			break;
		}
		// Reached by both buttons; cancel has no case and only finishes.
		finish();
	}

}
