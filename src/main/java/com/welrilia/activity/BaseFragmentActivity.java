/*
 * Shared helpers for fragment screens: short toasts from a resource id or from text, and hiding
 * the soft keyboard. Those two helpers depend on nothing stored in the activity.
 */
package com.welrilia.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Base of every fragment screen: toasts and the soft keyboard.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void hideKeyboard() {
		// Uses whichever view has focus; with no focused view, nothing happens.
		hideKeyboard(getCurrentFocus());
	}

	public void hideKeyboard(View view) {
		// A null view is ignored, because its window token is what the input manager needs.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
