/*
 * Checks the notice history screen. The test stores three notices through NotificationController,
 * dated today, one day back and forty days back. It opens NotificationActivity and waits for its
 * list to show two rows. It then checks the first row's text and that the two rows fall under
 * different day headers. Last, it taps the second row and expects the screen to finish with that
 * notice's place and form as its result.
 */
package com.welrilia.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welrilia.activity.ScreenTestSupport;
import com.welrilia.bll.controllers.NotificationController;
import com.welrilia.dal.entities.Notification;
import com.welrilia.utils.DateUtils;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NotificationHistoryTest extends ScreenTestSupport {

	/** A notice as the nearby-alerts service stores it. */
	private static Date store(String word, long form, int daysAgo) {
		// Fields are derived from the form so they can be matched later: for example, form 2 gives
		// illness id 102 and latitude 40.0 + 2 = 42.0, which the tap at the end expects back.
		Notification notification = new Notification();
		Date date = DateUtils.add(Calendar.DAY_OF_MONTH, -daysAgo);
		notification.setDate(date);
		notification.setIllnessId(100L + form);
		notification.setIllnessWord(word);
		notification.setIllnessFormId(form);
		notification.setIllnessLocation("Lancaster, PA");
		notification.setLat(40.0 + form);
		notification.setLon(-76.3);
		new NotificationController().insert(notification);
		return date;
	}

	@Test
	public void lastMonthsNoticesUnderDayHeadersAndATapReturnsToTheMap() throws Exception {
		Date today = store("flu", 1, 0);
		store("cold", 2, 1);
		store("cough", 3, 40);
		NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		final RecyclerView list = activity.getRecyclerView();
		// The list should show two rows, not three, because the forty-day-old notice is expected
		// to be left out. The wait also gives the list's loading time to post back to the main
		// looper.
		await(() -> list.getChildCount() == 2);
		TextView first = (TextView) list.getChildAt(0).findViewById(R.id.notification_textView);
		assertEquals("Flu reported in Lancaster, PA at " + DateUtils.formatTime(today), first.getText().toString());
		NotificationAdapter adapter = (NotificationAdapter) list.getAdapter();
		assertNotEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));

		// Row 1 is the "cold" notice, stored with form 2, so the result must carry its latitude
		// and form id.
		list.getChildAt(1).performClick();
		Intent back = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(42.0, back.getDoubleExtra("lat", 0), 0.0001);
		assertEquals(2L, back.getLongExtra("illnessForm", 0));
		assertTrue(activity.isFinishing());
	}
}
