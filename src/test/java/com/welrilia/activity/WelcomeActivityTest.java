/*
 * Robolectric tests for the five-slide welcome pager. One test moves forward by a fake swipe, by
 * the next button and by tapping the page body, and checks the indicator radius against its
 * dimension resource. The other jumps to the last slide and checks which buttons it shows. It then
 * checks that "later" finishes the screen and opens AlertsActivity marked as a first start, and
 * that invite opens InviteFriendsActivity. The helpers find the current page by its title because
 * the pager's children are not kept in slide order.
 */
package com.welrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.welrilia.activity.invite.InviteFriendsActivity;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Indexed by the pager's current item, so entry i must be slide i's title and the array must
	 * have one entry per slide.
	 */
	private static final int[] UPPER_TITLES = { R.string.welcome_slide1_upper_title, R.string.welcome_slide2_upper_title,
			R.string.welcome_slide3_upper_title, R.string.welcome_slide4_upper_title, R.string.welcome_slide5_upper_title };

	/** The page view of the pager's current slide. */
	private static View currentPage(ViewPager pager) {
		// The pager holds neighbouring pages as children too, so the page whose upper title equals
		// the current slide's title is the visible one. If that page is not attached, the method
		// fails with an AssertionError.
		String title = pager.getContext().getString(UPPER_TITLES[pager.getCurrentItem()]);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (title.equals(((TextView) page.findViewById(R.id.tvUpperTitle)).getText().toString())) {
				return page;
			}
		}
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	private static ViewPager lastSlide(WelcomeActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpWelkomeSlides);
		// Index 4 is the last of the five slides. The jump is made without animation, and idling
		// the main looper lets the pending page layout complete before the page is looked up.
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		return pager;
	}

	@Test
	public void swipeNextAndTapGoForwardUnderTheIndicator() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpWelkomeSlides);
		CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.pages);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(activity.getResources().getDimension(R.dimen.welcome_screen_pages_indicator_radius), indicator.getRadius(), 0);

		pager.beginFakeDrag();
		// Dragging left by 70% of the width passes the halfway point, so the pager settles one
		// page forward, on item 1.
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		assertEquals(1, pager.getCurrentItem());
		currentPage(pager).findViewById(R.id.btnNext).performClick();
		assertEquals(2, pager.getCurrentItem());
		// A tap anywhere on the page's main group also advances, here from 2 to 3.
		currentPage(pager).findViewById(R.id.welcomePagerMainViewGroup).performClick();
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void lastSlideOffersInviteOrLaterWhichOpensTheAlerts() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View last = currentPage(lastSlide(activity));
		assertEquals(View.GONE, last.findViewById(R.id.btnNext).getVisibility());
		assertEquals(View.VISIBLE, last.findViewById(R.id.btnInvite).getVisibility());

		last.findViewById(R.id.tvLater).performClick();
		assertTrue(activity.isFinishing());
		Intent alerts = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlertsActivity.class.getName(), alerts.getComponent().getClassName());
		assertTrue(alerts.getBooleanExtra(AlertsActivity.FIRST_START, false));

		// A second activity is needed because "later" has already finished the first one.
		WelcomeActivity other = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		currentPage(lastSlide(other)).findViewById(R.id.btnInvite).performClick();
		assertEquals(InviteFriendsActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		// Invite starts exactly one activity, so the queue is empty after it.
		assertEquals(null, shadowOf(other).getNextStartedActivity());
	}
}
