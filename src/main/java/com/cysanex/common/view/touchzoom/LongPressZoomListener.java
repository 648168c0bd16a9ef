/*
 * Turns touches on a view into double-tap zoom and panning through a DynamicZoomControl, which
 * must be set with setZoomControl before any touch or resetZoom call. A second ACTION_DOWN within
 * 250 ms of the previous one zooms to 2.5 around the tap, vibrates, reports 2.5 to the optional
 * callback and enters PAN mode. In PAN mode, moves pan the view, lifting the finger starts a
 * fling, and another double tap restores zoom 1 centred and reports 1.0. One VelocityTracker is
 * obtained lazily and released on every ACTION_UP.
 */
package com.cysanex.common.view.touchzoom;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.cysanex.common.thread.ICallback;

public class LongPressZoomListener implements View.OnTouchListener {

    private enum Mode {
        UNDEFINED, PAN
    }

    private Mode mMode = Mode.UNDEFINED;
    private float mX;
    private float mY;

    private int bitmapWidth;

    private final int mLongPressTimeout = ViewConfiguration.getLongPressTimeout();

    private final int mScaledTouchSlop;
    private final int mScaledMaximumFlingVelocity;
    private final Vibrator mVibrator;

    private float mDownX;
    private float mDownY;

    private DynamicZoomControl mZoomControl;
    private VelocityTracker mVelocityTracker;

    private ICallback<Float> zoomChangeCallBack;

    private static final long VIBRATE_TIME = 40;

    public LongPressZoomListener(Context context) {
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaledMaximumFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setOnZoom(ICallback<Float> onZoom) {
        zoomChangeCallBack = onZoom;
    }

    public void setZoomControl(DynamicZoomControl zoomControl) {
        this.mZoomControl = zoomControl;
    }

    /**
     * Pan 0.5 on both axes centres the content. Setting lastTouchTime to -1 means the next down
     * only records its time and cannot complete a double tap.
     */
    public void resetZoom(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
        mZoomControl.getZoomState().setPanX(0.5f);
        mZoomControl.getZoomState().setPanY(0.5f);
        mZoomControl.getZoomState().setZoom(1.0F);
        mZoomControl.getZoomState().notifyObservers();
        lastTouchTime = -1L;
        mMode = Mode.UNDEFINED;
    }

    private long lastTouchTime;

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        boolean result = true;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {

        case MotionEvent.ACTION_DOWN:
            mDownX = x;
            mDownY = y;
            mX = x;
            mY = y;
            if (mMode == Mode.UNDEFINED) {

                // A double tap zooms in
                long thisTime = System.currentTimeMillis();
                // With lastTouchTime at -1 or its initial 0, this difference is far above 250, so
                // a first tap only stores its time.
                if ((thisTime - lastTouchTime) < 250) {
                    mMode = Mode.PAN;
                    mVibrator.vibrate(VIBRATE_TIME);
                    // The focus point is a fraction of the view size: a tap at (300, 200) in a
                    // 600x400 view gives (0.5, 0.5).
                    mZoomControl.zoom(2.5f, mDownX / v.getWidth(), mDownY / v.getHeight());
                    mZoomControl.getZoomState().notifyObservers();
                    lastTouchTime = -1;
                    if (zoomChangeCallBack != null) {
                        zoomChangeCallBack.process(2.5f);
                    }
                } else {
                    lastTouchTime = thisTime;
                }

            } else if (mMode == Mode.PAN) {
                // Stops any fling still running as soon as a finger touches down.
                mZoomControl.stopFling();
                // A double tap while zoomed resets the zoom
                long thisTime = System.currentTimeMillis();
                if ((thisTime - lastTouchTime) < 250) {
                    resetZoom(bitmapWidth);
                    if (zoomChangeCallBack != null) {
                        zoomChangeCallBack.process(1.0f);
                    }
                } else {
                    lastTouchTime = thisTime;
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:

            // Deltas are fractions of the view size: moving 60 px right in a 600 px wide view
            // gives dx 0.1, passed to pan as -0.1.
            final float dx = (x - mX) / v.getWidth();
            final float dy = (y - mY) / v.getHeight();
            mX = x;
            mY = y;
            if (mMode == Mode.PAN) {
                mZoomControl.pan(-dx, -dy);
            } else {
                // Outside PAN mode the move is reported as not handled.
                result = false;
            }
            break;

        case MotionEvent.ACTION_UP:
            if (mMode == Mode.PAN) {
                // Velocity is in pixels per second, capped at the system maximum fling velocity,
                // then divided by the view size like the pan deltas.
                mVelocityTracker.computeCurrentVelocity(1000, mScaledMaximumFlingVelocity);
                mZoomControl.startFling(-mVelocityTracker.getXVelocity() / v.getWidth(), -mVelocityTracker.getYVelocity() / v.getHeight());
            }
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        }

        return result;
    }
}
