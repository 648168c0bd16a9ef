package com.cysanex.common.view.touchzoom;

import android.os.Handler;
import android.os.Looper;

/**
 * Changes a ZoomState: zooms around a point, pans and flings. Positions and speeds are fractions of
 * the view size, as LongPressZoomListener gives them. The pan keeps the content over the whole
 * view, so at zoom 1 it stays centred.
 */
public class DynamicZoomControl {

    /**
     * A fling moves the pan every 16 ms (about 60 frames a second) and keeps 90% of its speed at
     * each step, until the speed drops under 0.05 view sizes a second.
     */
    private static final int FLING_STEP_MS = 16;
    private static final float FLING_DECAY = 0.9f;
    private static final float FLING_MIN_VELOCITY = 0.05f;

    private final ZoomState zoomState = new ZoomState();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private float velocityX;
    private float velocityY;

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            pan(velocityX * FLING_STEP_MS / 1000f, velocityY * FLING_STEP_MS / 1000f);
            velocityX *= FLING_DECAY;
            velocityY *= FLING_DECAY;
            if (Math.abs(velocityX) >= FLING_MIN_VELOCITY || Math.abs(velocityY) >= FLING_MIN_VELOCITY) {
                handler.postDelayed(this, FLING_STEP_MS);
            }
        }
    };

    public ZoomState getZoomState() {
        return zoomState;
    }

    /**
     * Multiplies the zoom by f and keeps the content point under (x, y) in place. For example, at
     * zoom 1 and pan 0.5, zooming 2.5x at x = 0 gives pan 0.5 - 0.5 * (1 - 0.4) = 0.2. The caller
     * notifies the observers.
     */
    public void zoom(float f, float x, float y) {
        final float zoom = zoomState.getZoom();
        final float newZoom = zoom * f;
        zoomState.setPanX(zoomState.getPanX() + (x - 0.5f) * (1 / zoom - 1 / newZoom));
        zoomState.setPanY(zoomState.getPanY() + (y - 0.5f) * (1 / zoom - 1 / newZoom));
        zoomState.setZoom(newZoom);
    }

    /**
     * Moves the view centre by (dx, dy) view sizes, that is by dx / zoom content sizes, and notifies
     * the observers.
     */
    public void pan(float dx, float dy) {
        final float zoom = zoomState.getZoom();
        zoomState.setPanX(limitPan(zoomState.getPanX() + dx / zoom, zoom));
        zoomState.setPanY(limitPan(zoomState.getPanY() + dy / zoom, zoom));
        zoomState.notifyObservers();
    }

    /**
     * Keeps panning at the given speed, in view sizes per second, slowing down until it stops.
     */
    public void startFling(float vx, float vy) {
        velocityX = vx;
        velocityY = vy;
        handler.removeCallbacks(flingRunnable);
        handler.postDelayed(flingRunnable, FLING_STEP_MS);
    }

    public void stopFling() {
        handler.removeCallbacks(flingRunnable);
    }

    /**
     * The view shows 1 / zoom of the content, so the centre stays at least half of that from each
     * edge. At zoom 2.5 the pan lies within 0.2..0.8.
     */
    private static float limitPan(float pan, float zoom) {
        final float half = Math.min(0.5f, 0.5f / zoom);
        return Math.max(half, Math.min(1 - half, pan));
    }
}
