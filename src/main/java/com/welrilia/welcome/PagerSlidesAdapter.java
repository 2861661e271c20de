/*
 * Turns a list of PagerSlide entries into swipeable welcome pages. Each page is built on demand as
 * a WelcomePagerItemView from one slide's resources and visibility flags. The page also gets
 * whatever listener the adapter holds at that moment.
 */
package com.welrilia.welcome;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PagerSlidesAdapter extends PagerAdapter {

    private Context context;
    private List<PagerSlide> slides;
    private IWelcomePageListener welcomePageListener;

    public PagerSlidesAdapter(Context context, List<PagerSlide> slides) {
        this.context = context;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        // A null slide list gives an empty pager instead of throwing.
        return slides != null ? slides.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem, so the match is by
        // identity.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PagerSlide slide = slides.get(position);
        WelcomePagerItemView view = getItemView(slide);
        // The view is attached here and removed again in destroyItem when the pager discards it.
        container.addView(view);
        return view;
    }

    /**
     * Subclasses may override this to supply a different page view for a slide.
     */
    protected WelcomePagerItemView getItemView(PagerSlide slide) {
        WelcomePagerItemView welcomePagerItemView = new WelcomePagerItemView(getContext(), slide.getSlideResourceId(),
                slide.getUpperTitleResourceId(), slide.getTitleResourceId(), slide.isBtnNextVisible(), slide.isBtnInviteVisible(), slide.isTvLaterVisible());
        // The listener is copied into each page at build time, so setWelcomePageListener must run
        // before pages are created to reach them.
        welcomePagerItemView.setWelcomePageListener(welcomePageListener);
        return welcomePagerItemView;
    }

    protected Context getContext() {
        return context;
    }

    public void setWelcomePageListener(IWelcomePageListener listener) {
        welcomePageListener = listener;
    }
}
