// Stand-in for the SlidingLayer view library (com.slidinglayer.SlidingLayer): a FrameLayout that
// slides open and closed. Stuck to the top (-4), it slides down to open; closed, only its bottom
// offsetWidth stays on screen. A tap on the visible part of a closed layer opens it, and a drag
// on the grab strip (its bottom grabberWidth, or the visible part) moves it open or closed.
package com.slidinglayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

	public static final int STICK_TO_TOP = -4;

	private static final int ANIMATION_MILLIS = 300;

	public interface OnInteractListener {
		void onOpen();

		void onClose();

		void onOpened();

		void onClosed();
	}

	private final int touchSlop;
	private int stickTo = STICK_TO_TOP;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private boolean slidingEnabled = true;
	private int grabberWidth;
	private int offsetWidth;
	private boolean opened;
	private OnInteractListener onInteractListener;

	private float downRawY;
	private float downTranslation;
	private boolean inGrabArea;
	private boolean dragging;

	public SlidingLayer(Context context) {
		this(context, null);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public boolean isOpened() {
		return opened;
	}

	public void openLayer(boolean smooth) {
		if (!opened) {
			opened = true;
			slideTo(0, smooth);
		}
	}

	public void closeLayer(boolean smooth) {
		if (opened) {
			opened = false;
			slideTo(closedTranslation(), smooth);
		}
	}

	public void setStickTo(int stickTo) {
		this.stickTo = stickTo;
	}

	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
		invalidate();
	}

	public void setShadowDrawable(Drawable shadowDrawable) {
		this.shadowDrawable = shadowDrawable;
		invalidate();
	}

	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}

	public void setGrabberWidth(int grabberWidth) {
		this.grabberWidth = grabberWidth;
	}

	public void setOffsetWidth(int offsetWidth) {
		this.offsetWidth = offsetWidth;
		if (!opened) {
			setTranslationY(closedTranslation());
		}
	}

	public void setOnInteractListener(OnInteractListener listener) {
		onInteractListener = listener;
	}

	/** Only sticking to the top is made: closed, the layer sits above with offsetWidth showing. */
	private float closedTranslation() {
		return stickTo == STICK_TO_TOP ? -Math.max(0, getHeight() - offsetWidth) : 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		animate().cancel();
		setTranslationY(opened ? 0 : closedTranslation());
	}

	private void slideTo(float translation, boolean smooth) {
		final boolean opening = opened;
		if (onInteractListener != null) {
			if (opening) {
				onInteractListener.onOpen();
			} else {
				onInteractListener.onClose();
			}
		}
		Runnable end = new Runnable() {
			@Override
			public void run() {
				if (onInteractListener != null && opened == opening) {
					if (opening) {
						onInteractListener.onOpened();
					} else {
						onInteractListener.onClosed();
					}
				}
			}
		};
		animate().cancel();
		if (smooth) {
			animate().translationY(translation).setDuration(ANIMATION_MILLIS).withEndAction(end);
		} else {
			setTranslationY(translation);
			end.run();
		}
	}

	/** In the layer's own coordinates: the bottom grabber strip and whatever is on screen when closed. */
	private boolean isInGrabArea(float y) {
		return y >= getHeight() - Math.max(grabberWidth, opened ? 0 : offsetWidth);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!slidingEnabled) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(event);
				// Closed, the layer takes every touch on its visible part: a tap opens it.
				return !opened && inGrabArea;
			case MotionEvent.ACTION_MOVE:
				return inGrabArea && Math.abs(event.getRawY() - downRawY) > touchSlop;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!slidingEnabled) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(event);
				return inGrabArea;
			case MotionEvent.ACTION_MOVE:
				float moved = event.getRawY() - downRawY;
				if (!dragging && Math.abs(moved) > touchSlop) {
					dragging = true;
					animate().cancel();
				}
				if (dragging) {
					setTranslationY(Math.max(closedTranslation(), Math.min(0, downTranslation + moved)));
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// The layer ends on the side it was dragged to.
					boolean open = event.getRawY() > downRawY;
					opened = !open;
					if (open) {
						openLayer(true);
					} else {
						closeLayer(true);
					}
				} else if (inGrabArea) {
					if (opened) {
						closeLayer(true);
					} else {
						openLayer(true);
					}
				}
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					setTranslationY(opened ? 0 : closedTranslation());
				}
				dragging = false;
				return true;
			default:
				return true;
		}
	}

	private void startTouch(MotionEvent event) {
		downRawY = event.getRawY();
		downTranslation = getTranslationY();
		inGrabArea = isInGrabArea(event.getY());
		dragging = false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && shadowWidth > 0) {
			shadowDrawable.setBounds(0, getHeight() - shadowWidth, getWidth(), getHeight());
			shadowDrawable.draw(canvas);
		}
	}
}
