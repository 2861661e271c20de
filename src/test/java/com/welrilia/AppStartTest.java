/*
 * Checks that starting the application under Robolectric, with no activity opened, leaves a
 * repeating alarm scheduled. The test reads the next alarm from the shadow alarm manager and
 * expects an interval of 600000 ms, which is ten minutes. It also expects the alarm's pending
 * intent to name NotificationAlarmReceiver.
 */
package com.welrilia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import com.welrilia.receivers.NotificationAlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void appStartRunsToTheRepeatingAlertAlarm() {
		AlarmManager alarmManager = (AlarmManager) WelriliaApp.getContext().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		assertEquals(600000, alarm.getIntervalMs());
		assertEquals(NotificationAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
