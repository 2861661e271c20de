/*
 * Shows the alerts settings screen by putting an AlertsFragment in the content frame. When
 * launched with FIRST_START, it runs as a first-run step: the action bar is hidden and a skip/done
 * label takes its place. The fragment reports master-switch changes through onAlertsMasterSwitch,
 * which relabels that view from AppSettings. On first start, both the label and the back key go
 * through onSkipClicked, which may ask for confirmation once before finishing and logging to
 * Flurry.
 */
package com.welrilia.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welrilia.AppSettings;
import com.welrilia.alerts.AlertsFragment;
import com.welrilia.alerts.AlertsFragmentListener;
import com.welrilia.dialog.CommonAlertDialog;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.welrilia.R;

import java.util.HashMap;
import java.util.Map;

public class AlertsActivity extends BackButtonActivity implements AlertsFragmentListener{

	public static final String FIRST_START = "firstStart";
	/**
	 * Set once the skip confirmation has been shown, so a second skip closes the screen directly
	 * and is logged as "Skip".
	 */
	private boolean showedSkipAlert = false;
	private boolean firstStart = false;
	private TextView tvSkip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alerts);

		setTitle(R.string.alerts);
		setActionBarBackgroundColor(Color.WHITE);

		// A missing intent or extra counts as a normal start; initViews and displayAlertsFragment
		// both branch on this, so it must be read first.
		firstStart = getIntent() != null && getIntent().getBooleanExtra(FIRST_START, false);

		if(firstStart){
			hideActionBar();
		}

		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

		initViews();
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			displayAlertsFragment();
		}
	}

	private void initViews() {
		tvSkip = (TextView) findViewById(R.id.tvSkip);
		if(firstStart){
			tvSkip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSkipClicked();
				}
			});
			tvSkip.setVisibility(View.VISIBLE);
		} else {
			tvSkip.setVisibility(View.GONE);
		}
	}

	private void onSkipClicked(){
		// With alerts off and no earlier warning, only the dialog is shown, and its button
		// finishes without logging. Otherwise the screen closes now and logs "Skip" if the warning
		// was seen, else "Done", for example with alerts enabled on the first tap.
		if(!AppSettings.isAlertsEnabled() && !showedSkipAlert){
			CommonAlertDialog.showAlertDialog(AlertsActivity.this, R.string.skip_gps_title, R.string.skip_gps_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					goToMainActivity();
				}
			});
			showedSkipAlert = true;
		} else {
			goToMainActivity();
			logFlurry(showedSkipAlert?"Skip" : "Done");

		}
	}

	private void logFlurry(String message){
		Map<String, String> params = new HashMap<String, String>();
		params.put("Screen Name", "Welrilia Alerts Page");
		FlurryAgent.logEvent(message, params);
	}

	private void goToMainActivity(){
		finish();
	}

	private void displayAlertsFragment() {
		AlertsFragment alertFragment = new AlertsFragment();

		Bundle bundle = new Bundle();
		// The fragment gets the inverse flag: a first start passes IS_NOT_FIRST_RUN as false.
		bundle.putBoolean(AlertsFragment.IS_NOT_FIRST_RUN, !firstStart);
		alertFragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.content_frame, alertFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onBackPressed() {
		// On first start, back goes through the skip logic, so it cannot bypass the confirmation.
		if(firstStart){
			onSkipClicked();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onAlertsMasterSwitch() {
		tvSkip.setText(AppSettings.isAlertsEnabled()?R.string.alerts_done:R.string.alerts_skip);
		// A resource id of 0 sets no left drawable, so the done icon shows only while alerts are
		// enabled.
		tvSkip.setCompoundDrawablesWithIntrinsicBounds(AppSettings.isAlertsEnabled() ? R.drawable.ic_done : 0, 0, 0, 0);
	}

	@Override
	public void finish() {
		super.finish();
		// Placed after super.finish() so it applies to this exit; first start slides forward,
		// other starts slide back the way they came.
		if(firstStart){
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		} else {
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}
}
