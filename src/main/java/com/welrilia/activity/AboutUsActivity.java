package com.welrilia.activity;

import android.os.Bundle;

import com.welrilia.welrilia.R;

/**
 * The about text under a bar with a back button.
 */
public class AboutUsActivity extends BackButtonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setTitle(R.string.about_us_title);
	}
}
