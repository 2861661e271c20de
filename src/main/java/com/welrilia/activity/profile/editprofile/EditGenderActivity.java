package com.welrilia.activity.profile.editprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrilia.activity.BackButtonActivity;
import com.welrilia.utils.ProfileConstants;
import com.welrilia.welrilia.R;

/**
 * Lets the user choose a gender. The codes and their labels are those of
 * ProfileConstants.getGender; code 0 means not set and has no row. EditRaceActivity picks a race
 * the same way.
 */
public class EditGenderActivity extends BackButtonActivity {

	public static final String GENDER = "gender";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_code);

		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);

		setTitle(getScreenTitle());

		// -1 means the caller sent no code, and the screen closes at once.
		int selected = getIntent().getIntExtra(getExtraName(), -1);
		if (selected == -1) {
			finish();
			return;
		}
		ViewGroup list = (ViewGroup) findViewById(R.id.edit_code_list);
		for (int code = 1; !TextUtils.isEmpty(getLabel(code)); code++)
			addRow(list, code, code == selected);
	}

	@Override
	public void finish() {
		// No result is set here, so a back press leaves the caller's value unchanged.
		super.finish();

		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	protected String getScreenTitle() {
		return "Gender";
	}

	/** The extra that carries the code both ways. */
	protected String getExtraName() {
		return GENDER;
	}

	protected String getLabel(int code) {
		return ProfileConstants.getGender(code);
	}

	private void addRow(ViewGroup list, final int code, boolean ticked) {
		View row = getLayoutInflater().inflate(R.layout.view_edit_code_item, list, false);
		((TextView) row.findViewById(R.id.edit_code_label)).setText(getLabel(code));
		row.findViewById(R.id.edit_code_tick).setVisibility(ticked ? View.VISIBLE : View.INVISIBLE);
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent data = new Intent();
				data.putExtra(getExtraName(), code);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
		list.addView(row);
	}
}
