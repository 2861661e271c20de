/*
 * Runs the first-launch walkthrough: a pager of five slides with a dot indicator, whose buttons
 * call back into this activity through the page-listener interface. Next moves one slide on,
 * "later" closes the screen, and invite opens the friend-invite screen. Closing through this
 * activity's finish also opens the alerts screen flagged as a first start, while the invite path
 * calls the base finish to skip it.
 */
package com.welrilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.welrilia.activity.invite.InviteFriendsActivity;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.welrilia.R;
import com.welrilia.welcome.IWelcomePageListener;
import com.welrilia.welcome.PagerSlide;
import com.welrilia.welcome.PagerSlidesAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseActivity implements IWelcomePageListener {

    private ViewPager vpWelcomeSlides;
    private CirclePageIndicator circlePageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been set.
        hideTitleBar();

        setContentView(R.layout.activity_welcome);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        init();
    }

    private void init() {
        findViews();
        // Logged once at creation for the first slide; no page-change listener is set here, so
        // later slides are not logged from this class.
        Map<String, String> params = new HashMap<>();
        params.put("Onboarding Screen Number", "1");
        FlurryAgent.logEvent("Swipe Left Onboarding", params);
    }

    private void findViews() {
        vpWelcomeSlides = (ViewPager) findViewById(R.id.vpWelkomeSlides);
        PagerSlidesAdapter pagerSlidesAdapter = new PagerSlidesAdapter(this, getWelcomeSlides());
        pagerSlidesAdapter.setWelcomePageListener(this);
        vpWelcomeSlides.setAdapter(pagerSlidesAdapter);

        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.pages);
        circlePageIndicator.setViewPager(vpWelcomeSlides);
        // The dot size and colours come from resources, and a stroke width of zero removes the dot
        // outline.
        circlePageIndicator.setRadius(getResources().getDimension(R.dimen.welcome_screen_pages_indicator_radius));
        circlePageIndicator.setFillColor(getResources().getColor(R.color.pager_dot_selected_color));
        circlePageIndicator.setPageColor(getResources().getColor(R.color.pager_dot_free_color));
        circlePageIndicator.setStrokeWidth(0);
    }

    private List<PagerSlide> getWelcomeSlides() {
        List<PagerSlide> pagerSlides = new ArrayList<>();
        // The first four slides share one set of flags and the last slide uses another.
        pagerSlides.add(new PagerSlide(R.drawable.welcome1, R.string.welcome_slide1_upper_title, R.string.welcome_slide1_title, true, false, false));
        pagerSlides.add(new PagerSlide(R.drawable.welcome2, R.string.welcome_slide2_upper_title, R.string.welcome_slide2_title, true, false, false));
        pagerSlides.add(new PagerSlide(R.drawable.welcome3, R.string.welcome_slide3_upper_title, R.string.welcome_slide3_title, true, false, false));
        pagerSlides.add(new PagerSlide(R.drawable.welcome4, R.string.welcome_slide4_upper_title, R.string.welcome_slide4_title, true, false, false));
        pagerSlides.add(new PagerSlide(R.drawable.welcome5, R.string.welcome_slide5_upper_title, R.string.welcome_slide5_title, false, true, true));
        return pagerSlides;
    }

    private void hideTitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onInviteBtnClicked() {
        Map<String, String> params = new HashMap<>();
        params.put("Screen Name", "Onboarding");
        FlurryAgent.logEvent("Invite Friends", params);
        // Calls the base finish directly so that the overridden finish does not also open the
        // alerts screen.
        super.finish();
        startActivity(new Intent(this, InviteFriendsActivity.class));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void onTvLaterClicked() {
        FlurryAgent.logEvent("Invite Friends Later");
        // Goes through the overridden finish, which opens the alerts screen.
        finish();
    }

    @Override
    public void onNextBtnClicked() {
        // There is no bounds check here; ViewPager clamps an index past the last slide to the last
        // one.
        vpWelcomeSlides.setCurrentItem(vpWelcomeSlides.getCurrentItem() + 1);
    }

    private void openFirstSettingsScreen() {
        Intent intent = new Intent(this, AlertsActivity.class);
        intent.putExtra(AlertsActivity.FIRST_START, true);
        this.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        openFirstSettingsScreen();
    }

}
