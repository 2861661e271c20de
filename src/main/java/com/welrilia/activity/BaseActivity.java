package com.welrilia.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the plain (non-fragment) screens: prompts and the welcome slides.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
