package com.cysanex.common.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events it is fed into horizontal swipes and double taps for its listener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	/**
	 * The finger moved left (next page) or right (previous page).
	 */
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	/**
	 * Swipe limits in dp, as in PageIndicatorBar: more than 100dp across, less than 50dp up or
	 * down, faster than 400dp per second.
	 */
	private static final int SWIPE_X_MIN_DISTANCE_DPI = 100;
	private static final int SWIPE_Y_MAX_DISTANCE_DPI = 50;
	private static final int SWIPE_THRESHOLD_VELOCITY_DPI = 400;

	private final GestureDetector detector;
	private final ISimpleGestureListener listener;
	private final int swipeXMinDistance;
	private final int swipeYMaxDistance;
	private final int swipeThresholdVelocity;

	public interface ISimpleGestureListener {
		void onSwipe(int direction);

		boolean onDoubleTap(MotionEvent motionEvent);
	}

	public SimpleGestureFilter(Context context, ISimpleGestureListener listener) {
		this.listener = listener;
		this.detector = new GestureDetector(context, this);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		swipeXMinDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_X_MIN_DISTANCE_DPI, dm);
		swipeYMaxDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_Y_MAX_DISTANCE_DPI, dm);
		swipeThresholdVelocity = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				SWIPE_THRESHOLD_VELOCITY_DPI, dm);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null || Math.abs(e2.getY() - e1.getY()) >= swipeYMaxDistance
				|| Math.abs(velocityX) <= swipeThresholdVelocity) {
			return false;
		}
		if (e1.getX() - e2.getX() > swipeXMinDistance) {
			listener.onSwipe(SWIPE_LEFT);
		} else if (e2.getX() - e1.getX() > swipeXMinDistance) {
			listener.onSwipe(SWIPE_RIGHT);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return listener.onDoubleTap(e);
	}
}
