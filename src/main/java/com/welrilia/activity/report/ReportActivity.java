/*
 * Shows a grid of illnesses the user can tick, and the report button turns the ticked ids into a
 * ReportSubmitEvent posted on the default EventBus before the screen closes. Each toggle in the
 * adapter calls back the observer built here, which keeps the button enabled only while at least
 * one id is ticked. A report goes out only when the internet check passes and
 * MainActivity.getLocation() is non-null; otherwise an alert or a toast stops it. When the
 * launching intent sets "can_write_fever" and the temperature illness is ticked, a dialog asks for
 * a Fahrenheit reading before posting.
 */
package com.welrilia.activity.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrilia.WelriliaApp;
import com.welrilia.activity.BackButtonActivity;
import com.welrilia.activity.ShareReportActivity;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.activity.report.item.IllnessReportAdapter;
import com.welrilia.bll.controllers.MyGroupsController;
import com.welrilia.dal.entities.illness.Illness;
import com.welrilia.event.ReportSubmitEvent;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.shealth.TemperatureReader;
import com.welrilia.welrilia.R;
import com.welrilia.utils.InternetAvailability;
import com.welrilia.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportActivity extends BackButtonActivity {
	public static final String GROUP_ID = "groupId";
	public static final String START_WITH_ANIMATION = "startWithAnimation";
	public static final String ILLNESS_IDS = "illnessIds";
	private IllnessReportAdapter illnessReportAdapter;
	private Button reportAnonymouslyBtn;
	private GridLayoutManager gridLayoutManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		// With START_WITH_ANIMATION the screen slides in from the bottom; otherwise it enters with
		// R.anim.nothing.
		if (getIntent().getBooleanExtra(START_WITH_ANIMATION, false))
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.nothing);
		else
			overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom);

		setTitle(R.string.report_activity_title);

		RecyclerView lvIllness = (RecyclerView) findViewById(R.id.lvIllness);
		reportAnonymouslyBtn = (Button) findViewById(R.id.reportAnonymouslyBtn);

		// The adapter calls this observer's onChanged directly on every tap, so the button's
		// enabled state follows the live selection.
		illnessReportAdapter = new IllnessReportAdapter(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				reportAnonymouslyBtn.setEnabled(illnessReportAdapter.getSelectedIds().size() > 0);
			}
		});

		gridLayoutManager = new GridLayoutManager(this, getGridColumns());
		lvIllness.setLayoutManager(gridLayoutManager);
		lvIllness.setAdapter(illnessReportAdapter);
		reportAnonymouslyBtn.setOnClickListener(reportAnonymouslyClickListener);
		// The selection starts empty, so the button stays off until the first tick.
		reportAnonymouslyBtn.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		InternetAvailability.checkInternetOrShowAlert(this);
	}

	/**
	 * One column per started 300 dp of screen width: if dpToPixel(300) returns 900 and screenWidth
	 * is 1080, the ratio is 1.2, which rounds up to 2 columns.
	 */
	private int getGridColumns() {
		return (int) Math.ceil((float) WelriliaApp.screenWidth / Utils.dpToPixel(300));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The activity handles configuration changes itself, so the span count is recomputed here
		// with the same formula.
		gridLayoutManager.setSpanCount(getGridColumns());
	}

	private View.OnClickListener reportAnonymouslyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			List<Long> ids = illnessReportAdapter.getSelectedIds();
			Map<String, String> params = new HashMap<>();
			// This is logged before the internet and location checks, so every tap counts: 0 or 1
			// gives "1 illness checked" style text, 3 gives "3 illnesses checked".
			params.put("illness", ids.size() + (ids.size() <= 1 ? " illness" : " illnesses") + " checked");
			FlurryAgent.logEvent("Report button tapped", params);
			if (InternetAvailability.checkInternetOrShowAlert(ReportActivity.this)) {
				if (MainActivity.getLocation() != null) {
					final long[] illnessIds = longListToLongArray(ids);
					final ReportSubmitEvent reportSubmitEvent = new ReportSubmitEvent();
					reportSubmitEvent.setIllnessIds(illnessIds);
					final Intent intent = new Intent(ReportActivity.this, ShareReportActivity.class);
					// GROUP_ID is forwarded only when the launching intent carried it.
					if (getIntent().getExtras() != null &&
							getIntent().getExtras().getString(GROUP_ID) != null)
						intent.putExtra(GROUP_ID, getIntent().getExtras().getString(GROUP_ID));
					intent.putExtra(ILLNESS_IDS, illnessIds);
					if(getIntent().getBooleanExtra("can_write_fever", false) && ids.contains(Illness.TEMPRATURE_ID)) {
						AlertDialog.Builder alert = new AlertDialog.Builder(ReportActivity.this);
						alert.setTitle("Enter Temperature");
						alert.setMessage("Please enter the temperature reading in fahrenheit");
						final EditText input = new EditText(ReportActivity.this);
						input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						alert.setView(input);
						alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Float temperature = Utils.parseFloat(input.getText().toString());
								// Only readings from 98 to 104 inclusive are accepted; an
								// unparsable or out-of-range value shows a toast, and nothing is
								// posted or opened.
								if(temperature == null || (temperature < 98 || temperature > 104)) {
									showToast("Please enter valid value between 98 to 104");
								} else {
									reportSubmitEvent.setIllnessValue(TemperatureReader.convertToCelsius(temperature));
									EventBus.getDefault().post(reportSubmitEvent);
									startShareReportActivity(intent);
								}
							}
						});

						// Cancel still submits the report, just without a temperature value.
						alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								EventBus.getDefault().post(reportSubmitEvent);
								startShareReportActivity(intent);
							}
						});
						alert.show();
					} else {
						EventBus.getDefault().post(reportSubmitEvent);
						startShareReportActivity(intent);
					}
				} else {
					showToast(R.string.cant_detect_location_error);
				}
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom);
	}

	/**
	 * The screen closes first, and ShareReportActivity opens only when MyGroupsController reports
	 * at least one item; otherwise reporting simply ends here.
	 */
	private void startShareReportActivity(Intent intent) {
		finish();
		if (new MyGroupsController().getItemsCount() > 0)
			startActivity(intent);
	}

	/**
	 * Each element is unboxed, so a null id in the list would throw.
	 */
	private long[] longListToLongArray(List<Long> longList) {
		long[] longArray = new long[longList.size()];
		for (int i = 0; i < longArray.length; i++)
			longArray[i] = longList.get(i);
		return longArray;
	}
}
