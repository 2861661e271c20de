/*
 * Lets the host activity react after the alerts master switch is toggled.
 */
package com.welrilia.alerts;

public interface AlertsFragmentListener {
	public void onAlertsMasterSwitch();
}
