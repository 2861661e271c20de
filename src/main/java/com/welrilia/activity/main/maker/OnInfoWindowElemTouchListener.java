package com.welrilia.activity.main.maker;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.welrilia.utils.Utils;

/**
 * A touch listener for any views which need to be touchable within a
 * {@link com.google.android.gms.maps.model.Marker} info
 * window. A touch is matched against the bounds of the given views and
 * a click is confirmed after a short delay unless the press was ended
 * in the meantime.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    /**
     * Bound to the constructing thread's Looper, so the listener must be built on a Looper thread;
     * delayed clicks run there.
     */
    private final Handler handler = new Handler();

    private boolean pressed = false;

    private View[] views;

    /**
     * @param views
     *            The views whose touches are handled
     */
    public OnInfoWindowElemTouchListener(View... views) {
        this.views = views;
    }

    protected abstract void onClickConfirmed(View view);

    private EventRunnable lastRunnable;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        boolean found = false;

        // Only the first view whose bounds contain the touch handles it; later views are skipped.
        for (final View view : views) {
            final int[] location = getPosition(view);
            final float x = event.getX();
            // Only y is offset by 36dp; x is compared against the bounds unchanged.
            final float y = event.getY() - Utils.dpToPixel(36);
            if (x >= location[0] && x <= location[0] + view.getWidth() && y >= location[1]
                    && y <= location[1] + view.getHeight()) {
                found = true;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startPress();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        endPress();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The click fires after 150 ms only if the press is still active; a cancel
                        // or an off-view event in between ends it.
                        lastRunnable = new EventRunnable(view);
                        // if the user moves their finger away 
                        // then detect this is a pan rather than a click 
                        handler.postDelayed(lastRunnable, 150);
                        break;
                    default:
                        break;
                }

                break;
            }
        }

        //if we didn't find a view that has been touched then always 
        //end the press.. this is possible if the users finger moves off 
        //the view in which case we want to cancel the click
        if (!found) {
            endPress();
            // Returning false leaves the event unconsumed.
            result = false;
        }

        return result;
    }

    private void startPress() {
        // A repeated down while already pressed keeps any pending click.
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(lastRunnable);
        }
    }

    /**
     * Returns true only if a press was active, so each press confirms at most one click.
     */
    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(lastRunnable);
            return true;
        } else
            return false;
    }

    /**
     * Sums getLeft/getTop up the parent chain; scroll offsets and translations are not included.
     */
    private int[] getPosition(View v) {
        View parent = (View) v.getParent();

        int left = v.getLeft();
        int top = v.getTop();

        while (parent != null) {
            left += parent.getLeft();
            top += parent.getTop();
            parent = (View) parent.getParent();
        }

        return new int[] { left, top };
    }

    private class EventRunnable implements Runnable {

        private View view;

        public EventRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {

            if (endPress()) {
                onClickConfirmed(view);
            }
        }
    }
}
