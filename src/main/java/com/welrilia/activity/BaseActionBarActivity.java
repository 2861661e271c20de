/*
 * Wraps every layout passed to setContentView inside an inflated custom action bar view, with the
 * content placed below the bar. Helpers set the title, add or clear bar buttons, and change or
 * hide the bar's background. Because mainView is inflated in onCreate, subclasses must call
 * super.onCreate before setContentView or any helper. It also holds at most one result listener,
 * which is given a single activity result and then dropped.
 */
package com.welrilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrilia.activity.interfaces.ResultActivity;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Utils;

/**
 * Handles custom action bar logic - adding custom action bar to every activity
 */
public class BaseActionBarActivity extends BaseFragmentActivity implements ResultActivity {

	/**
	 * Preferred padding of action bar buttons (dp)
	 */
	protected static final int ACTION_BAR_PREFERRED_BUTTON_PADDING_DP = 12;

	/**
	 * Root view holding the bar and, after setContentView, the screen's content; every helper
	 * looks up its children here.
	 */
	private RelativeLayout mainView;

	/**
	 * Listener for the next activity result only; cleared after one delivery or when starting
	 * fails.
	 */
	private PreferenceManager.OnActivityResultListener onActivityResultListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainView = (RelativeLayout) View.inflate(this, R.layout.view_custom_actionbar, null);
	}

	@Override
	public void setContentView(int layoutResID) {
		// custom view representing custom action bar
		RelativeLayout container = mainView;

		// setup actual layout behind action bar
		View contents = View.inflate(this, layoutResID, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.custom_action_bar);

		// Index 0 puts the content before the bar's own children in draw order; the BELOW rule
		// keeps the two from overlapping.
		container.addView(contents, 0, params);

		// set layout with custom action bar
		super.setContentView(mainView);
	}

	/**
	 * Sets only the custom title view; the platform title is left unchanged because super is not
	 * called.
	 */
	@Override public void setTitle(int titleResId) {
		((TextView)mainView.findViewById(R.id.title_TextView)).setText(titleResId);
	}

	@Override public void setTitle(CharSequence title) {
		// Titles that Utils.isEmpty reports empty fall back to the app name string.
		if(Utils.isEmpty(title.toString())){
			title = getString(com.example.gateways.R.string.app_name);
		}
		((TextView)mainView.findViewById(R.id.title_TextView)).setText(title);
	}

	protected void addLeftButton(View button) {
		LinearLayout buttonContainer = (LinearLayout) mainView.findViewById(R.id.left_layout);
		buttonContainer.addView(button);
	}

	protected void addRightButton(View button) {
		LinearLayout buttonContainer = (LinearLayout) mainView.findViewById(R.id.right_layout);
		buttonContainer.addView(button);
	}

	protected void removeAllLeftButtons() {
		LinearLayout buttonContainer = (LinearLayout) mainView.findViewById(R.id.left_layout);
		buttonContainer.removeAllViews();
	}

	protected void removeAllRightButtons() {
		LinearLayout buttonContainer = (LinearLayout) mainView.findViewById(R.id.right_layout);
		buttonContainer.removeAllViews();
	}

	protected void setActionBarBackgroundDrawable(int actionBarBackground) {
		View actionBar = mainView.findViewById(R.id.custom_action_bar);
		actionBar.setBackgroundResource(actionBarBackground);
	}

	protected void setActionBarBackgroundColor(int color) {
		View actionBar = mainView.findViewById(R.id.custom_action_bar);
		actionBar.setBackgroundColor(color);
	}

	protected void setActionBarBackground(int backgroundResId) {
		View actionBar = mainView.findViewById(R.id.custom_action_bar);
		actionBar.setBackgroundResource(backgroundResId);
	}

	protected void hideActionBar() {
		mainView.findViewById(R.id.custom_action_bar).setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(onActivityResultListener!=null){
			// The listener gets whatever result arrives next, whatever its request code, and is
			// cleared so it fires only once.
			onActivityResultListener.onActivityResult(requestCode, resultCode, data);
			onActivityResultListener = null;
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			PreferenceManager.OnActivityResultListener listener) {
		try{
			// Stored before the start call; a second call before a result arrives replaces any
			// listener still waiting.
			onActivityResultListener = listener;
			startActivityForResult(intent, requestCode);
		} catch (Exception ex){
			// Nothing was started, so no result will come for this listener.
			onActivityResultListener = null;
		}
	}

	protected BaseFragmentActivity getActivity(){
		return this;
	}
}
