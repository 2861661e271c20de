/*
 * Builds on the custom action bar by adding a left button that finishes the activity and a
 * matching invisible button on the right.
 */
package com.welrilia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.welrilia.welrilia.R;
import com.welrilia.utils.Utils;

public class BackButtonActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Twelve dp converted to pixels for the screen density, shared by both buttons so their
		// sizes match.
		int padding = Utils.dpToPixel(ACTION_BAR_PREFERRED_BUTTON_PADDING_DP);

		ImageButton imageButton = new ImageButton(this);
		imageButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageButton.setImageResource(R.drawable.back_icon);
		imageButton.setBackgroundResource(R.drawable.custom_actionbar_button_bg);
		imageButton.setPadding(padding, padding, padding, padding);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		this.addLeftButton(imageButton);

		// invisible twin on the right keeps the title centered
		ImageButton rightButton = new ImageButton(this);
		rightButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rightButton.setImageResource(R.drawable.back_icon);
		rightButton.setBackgroundResource(R.drawable.custom_actionbar_button_bg);
		rightButton.setPadding(padding, padding, padding, padding);
		// INVISIBLE rather than GONE keeps the button's space in the layout, which the balance
		// depends on; an invisible view also takes no touches.
		rightButton.setVisibility(View.INVISIBLE);
		this.addRightButton(rightButton);
	}

}
