/*
 * Shows the preferred-medicine options and ticks the current one, based on an int code from the
 * intent. Tapping an option returns its code with RESULT_OK and closes the screen. The codes are 1
 * for western, 2 for holistic, 3 for both and 0 for no preference. If the code extra is missing,
 * the screen closes at once.
 */
package com.welrilia.activity.profile.editprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrilia.activity.BackButtonActivity;
import com.welrilia.welrilia.R;

public class EditMedicalPrefActivity extends BackButtonActivity {

	/**
	 * The same key is used for the incoming code and the returned one.
	 */
	public static final String MED_PREF = "medPref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_medical_pref);

		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);

		setTitle("Preferred Medicine");

		updateUI();
		addActions();
	}

	@Override
	public void finish() {
		// Unlike the location screen, finish sets no result, so only an option tap sends data
		// back.
		super.finish();

		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);

	}

	private void updateUI() {
		// -1 marks a missing extra; in that case the screen finishes before any tick is shown.
		int medPref = getIntent().getIntExtra(MED_PREF, -1);
		if (medPref != -1)
			switch (medPref) {
			case 1:
				findViewById(R.id.edit_med_pref_western_tick).setVisibility(
						View.VISIBLE);
				break;
			case 2:
				findViewById(R.id.edit_med_pref_holistic_tick).setVisibility(
						View.VISIBLE);
				break;
			case 3:
				findViewById(R.id.edit_med_pref_both_tick).setVisibility(
						View.VISIBLE);
				break;
			// The default branch catches 0 and any unknown code, so a value of 7 also shows the
			// no-preference tick.
			default:
				findViewById(R.id.edit_med_pref_no_pref_tick).setVisibility(
						View.VISIBLE);
				break;
			}
		else
			finish();
	}

	private void addActions() {

		// Add click action for western only option
		findViewById(R.id.edit_med_pref_western).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Each option builds a fresh result intent carrying only its own code
						// before finishing.
						Intent data = new Intent();
						data.putExtra(MED_PREF, 1);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				});

		// Add click action for holistic only option
		findViewById(R.id.edit_med_pref_holistic).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent data = new Intent();
						data.putExtra(MED_PREF, 2);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				});

		// Add click action for both
		findViewById(R.id.edit_med_pref_both).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent data = new Intent();
						data.putExtra(MED_PREF, 3);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				});

		// Add click action for no preference
		findViewById(R.id.edit_med_pref_no_pref).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent data = new Intent();
						// 0 matches the default branch in updateUI, so reopening the screen with
						// this value ticks no preference.
						data.putExtra(MED_PREF, 0);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				});
	}
}
