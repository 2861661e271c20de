/*
 * On each alarm broadcast, starts the location service when alerts are enabled in AppSettings and
 * stops it otherwise, so the setting is applied again every time.
 */
package com.welrilia.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.welrilia.AppSettings;
import com.welrilia.utils.Utils;

public class NotificationAlarmReceiver extends WakefulBroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (AppSettings.isAlertsEnabled())
			Utils.startLocationService(context);
        else
        	Utils.stopLocationService(context);
	
	}

}
