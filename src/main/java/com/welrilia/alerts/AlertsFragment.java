/*
 * Runs the alert settings screen. It shows a master on/off section, then one switch row per single
 * illness form. Taps keep the stored alert selection, the alerts setting and the location service
 * in step. On activity creation it reads the first-run argument and loads the forms and the
 * selection, storing a default selection on a true first run. It then builds the sectioned list
 * and starts or stops the location service. The host activity must implement
 * AlertsFragmentListener, which onAttach checks.
 */
package com.welrilia.alerts;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrilia.AppSettings;
import com.welrilia.activity.filter.Filterable;
import com.welrilia.activity.filter.Identifiable;
import com.welrilia.adapters.section.SeparatedListAdapter;
import com.welrilia.bll.controllers.AlertController;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.dal.entities.Alert;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.fragment.BaseSupportFragment;
import com.welrilia.gps.DetectLocationService;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertsFragment extends BaseSupportFragment{

	public static final String IS_NOT_FIRST_RUN = "isntFirstRun";
	/**
	 * Stays false when no argument is given. That case stores a default selection and shows a
	 * header instead of a footer.
	 */
	private boolean isNotFirstRun = false; 
	/**
	 * Set when the fragment is recreated, e.g. on rotation, when its first-run selection is stored
	 * already.
	 */
	private boolean isRecreated = false;

    private ListView listView;
    private SeparatedListAdapter sectionAdapter;
    private AlertsGroupAdapter<IllnessFormWrapper> illnessFormsAdapter;

    private List<IllnessFormWrapper> singleIllnessForms;
    /**
     * Shared by reference with illnessFormsAdapter, so adding or removing here changes which rows
     * it draws checked.
     */
    private List<Alert> selectedItems;
    private AlertsFragmentListener listener;
    private AlertController alertController;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts 1 to make up for the section header rows. With no list header, flat row 3
            // (the first form) looks up item 2. The outer adapter maps that to item 0 of the forms
            // section.
            long selectedId = ((Filterable)parent.getItemAtPosition(position - 1)).getUniqueId();
            // An id of 0 or below marks the master row, which always toggles. Form rows toggle
            // only while alerts are enabled.
            if (selectedId <= 0 || selectedId > 0 && AppSettings.isAlertsEnabled()) {
                ((AlertItemView)view).changeState();
                boolean isChecked = ((AlertItemView) view).isChecked();
			    if (selectedId > 0) {
				    updateSelectedItemsList((IllnessFormWrapper)parent.getItemAtPosition(position - 1), isChecked);
			    } else {
				    AppSettings.setAlertsEnabled(isChecked);
				    // Form rows are drawn greyed while the master switch is off.
				    illnessFormsAdapter.setInputEnabled(isChecked);
				    updateService();
				    listener.onAlertsMasterSwitch();

                    logFlurryAlertState(isChecked);
			    }
                // Redraws every section: the master row's text and the form rows' enabled state
                // both come from the live setting.
                sectionAdapter.notifyDataSetChanged();
		    }
		}

        private void logFlurryAlertState(boolean isChecked) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Screen Name", "Welrilia Alerts Page");
            params.put("Alert Name", "Master Switch");
            // The event is named "Toggle Alert on" or "Toggle Alert off".
            FlurryAgent.logEvent(String.format("Toggle Alert %s", isChecked ? "on" : "off"), params);
        }
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(R.layout.fragment_alerts, inflater, container, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().setBackgroundColor(Color.WHITE);
		
		initListeners();
		if (getArguments() != null) {
			isNotFirstRun = getArguments().getBoolean(IS_NOT_FIRST_RUN);
		}
		// Saved state is only present when the fragment is rebuilt.
		isRecreated = savedInstanceState != null;

        // loadData must run before showAlerts, because the forms adapter takes singleIllnessForms
        // and selectedItems.
        loadData();
		showAlerts();
		updateService();
	}

	private void loadData() {
        alertController = new AlertController();
		IllnessFormController illnessController = new IllnessFormController();
		singleIllnessForms = convertIllnessFormsToIllnessFormWrapper(illnessController.loadSingle());

		// On first run, a default selection is built and stored. Later runs, and a recreated
		// first-run fragment, read back the stored alerts.
		if (!isNotFirstRun && !isRecreated) {
			selectAllForm();
		} else {
			selectedItems = alertController.loadAll();
		}
	}


    /**
     * Builds the default selection from all forms except the four ids excluded below. It then
     * stores the selection, so later runs read it back through loadAll.
     */
    private void selectAllForm() {
        selectedItems = new ArrayList<Alert>();
        for(IllnessFormWrapper form : singleIllnessForms) {
            // these illness forms are not selected by default
            if (form.getUniqueId() != 18 && form.getUniqueId() != 20 && form.getUniqueId() != 23 && form.getUniqueId() != 30) {
                selectedItems.add(new Alert(form.getUniqueId()));
            }
        }

        alertController.insert(selectedItems);
    }

    private List<IllnessFormWrapper> convertIllnessFormsToIllnessFormWrapper(List<IllnessForm> illnessForms) {
        ArrayList<IllnessFormWrapper> wrapperList = new ArrayList<IllnessFormWrapper>(illnessForms.size());
        for (IllnessForm illnessForm : illnessForms) {
            wrapperList.add(new IllnessFormWrapper(illnessForm));
        }
        return wrapperList;
	}

	private void showAlerts() {
		// Returning users get a clickable footer with the app version that opens the website. The
		// first-run screen gets a header that cannot be selected.
		if (isNotFirstRun) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_alert_fragment_footer, null);
			layout.setOnClickListener(openBrowserClickListener);
			TextView versionText;
			String app_ver;
			try {
				app_ver = "V" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
				versionText = (TextView)layout.findViewById(R.id.versionText);
				versionText.setText(app_ver);
			} catch (PackageManager.NameNotFoundException e) {
			}
			listView.addFooterView(layout, null, true);
		} else {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_alertslistview_header, null);
			listView.addHeaderView(layout, null, false);
		}
		
		// headers[0] titles the master section and headers[1] titles the forms section, so the
		// array needs at least two entries.
		final String[] headers = getResources().getStringArray(R.array.alert_headers);
		sectionAdapter = new SeparatedListAdapter();
		
		List<Filterable> switchOnOffAlert = new ArrayList<Filterable>();
		switchOnOffAlert.add(new SwitchFakeFilterable());
		// AlertSelection reports id 0 only while alerts are enabled. That matches this row's id of
		// 0, so the master row is checked exactly when the setting is on. The -1 matches no row.
		sectionAdapter.addSection(new AlertsGroupAdapter<Filterable>(getActivity(), headers[0], switchOnOffAlert, new AlertSelection()));
		illnessFormsAdapter = new AlertsGroupAdapter<IllnessFormWrapper>(getActivity(), headers[1], singleIllnessForms, selectedItems);
		illnessFormsAdapter.setInputEnabled(AppSettings.isAlertsEnabled());
		sectionAdapter.addSection(illnessFormsAdapter);
		
		// Set only after both sections are added, since the list reads the type count when the
		// adapter is set.
		listView.setAdapter(sectionAdapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (AlertsFragmentListener) activity;
		} catch (ClassCastException castException) {
			throw new ClassCastException(activity.toString() + " must implement AlertsFragmentListener");
		}
	}

	private void initListeners() {
		listView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * When alerts are on, the location service is started. When off, shown notifications are
	 * cleared and the service is stopped.
	 */
	private void updateService() {
        boolean enabled = AppSettings.isAlertsEnabled();
        if (enabled) {
            Utils.startService(getActivity(), DetectLocationService.class);
        } else {
            cancelAllNotifications();
            Utils.stopService(getActivity(), DetectLocationService.class);
        }
	}
	
	public void cancelAllNotifications() {
		NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
	
	private void updateSelectedItemsList(IllnessFormWrapper form, boolean isChecked) {
        Long id = form.getUniqueId();
		// A fresh Alert is used for removal, so List.remove matches a stored entry only through
		// Alert's equals.
		Alert alert = new Alert(id);

		if (isChecked) {
            // The database and the in-memory list are updated together. Deletion in the database
            // is by illness id.
            alertController.insert(alert);
            selectedItems.add(alert);
		} else {
			selectedItems.remove(alert);
            alertController.deleteWithIllnessId(id);
		}
        logFlurryIllnessForm(form.getText(), isChecked);
	}

    private void logFlurryIllnessForm(String name, boolean isChecked) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Screen Name", "Welrilia Alerts Page");
        params.put("Alert Name", name);
        FlurryAgent.logEvent(String.format("Toggle Alert %s", isChecked ? "on" : "off"), params);
    }

    /**
     * The single item of the master section. Its id of 0 is what the click handler checks, and its
     * text follows the live setting each time the row is drawn.
     */
    private class SwitchFakeFilterable implements Filterable {
		@Override
		public long getUniqueId() {
			return 0;
		}

		@Override
		public String getText() {
			return AlertsFragment.this.getActivity().getString(AppSettings.isAlertsEnabled() ? R.string.alerts_on : R.string.alerts_off);
		}

		@Override
		public String getDescription() {
			return "";
		}
	}
	
	private class AlertSelection implements Identifiable {

		@Override
		public long getUniqueId() {
			return AppSettings.isAlertsEnabled() ? 0 : -1; 
		}
		
	}

	private final View.OnClickListener openBrowserClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(WELRILIA_URL));
			startActivity(i);
		}
	};

	private static final String WELRILIA_URL = "http://www.welrilia.com";
}
