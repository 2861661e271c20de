/*
 * Runs with a bare Application so that no app start code runs. It checks that the ids in
 * com.example.gateways.R resolve to the same resources as the app's own R: the same app_name text,
 * a drawable named ic_launcher, and an AppTheme whose windowActionBar reads false even though the
 * lookup's default is true.
 */
package com.welrilia;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedResourcesTest {

	@Test
	public void handWrittenIdsNameTheAppResources() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getString(com.welrilia.welrilia.R.string.app_name),
				context.getString(com.example.gateways.R.string.app_name));
		assertEquals("ic_launcher", context.getResources().getResourceEntryName(com.example.gateways.R.drawable.ic_launcher));
		context.setTheme(com.example.gateways.R.style.AppTheme);
		TypedArray a = context.obtainStyledAttributes(new int[] { android.support.v7.appcompat.R.attr.windowActionBar });
		assertEquals(false, a.getBoolean(0, true));
		a.recycle();
	}
}
