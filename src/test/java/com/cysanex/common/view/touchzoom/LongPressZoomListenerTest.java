package com.cysanex.common.view.touchzoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.cysanex.common.thread.ICallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LongPressZoomListenerTest {

	private final View view = new View(RuntimeEnvironment.getApplication());
	private final LongPressZoomListener listener = new LongPressZoomListener(RuntimeEnvironment.getApplication());
	private final DynamicZoomControl control = new DynamicZoomControl();
	private final ZoomState state = control.getZoomState();

	private boolean touch(int action, long time, float x, float y) {
		return listener.onTouch(view, MotionEvent.obtain(0, time, action, x, y, 0));
	}

	private void assertState(float zoom, float panX, float panY) {
		assertEquals(zoom, state.getZoom(), 1e-4);
		assertEquals(panX, state.getPanX(), 1e-4);
		assertEquals(panY, state.getPanY(), 1e-4);
	}

	@Test
	public void doubleTapZoomsAroundTheTapAndDragsPan() throws Exception {
		view.layout(0, 0, 500, 400);
		listener.setZoomControl(control);
		final List<Float> zooms = new ArrayList<Float>();
		listener.setOnZoom(new ICallback<Float>() {
			@Override
			public void process(Float zoom) {
				zooms.add(zoom);
			}
		});
		final int[] notified = { 0 };
		state.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				notified[0]++;
			}
		});
		listener.resetZoom(500);
		assertState(1, 0.5f, 0.5f);

		// Drags before zooming are left to the view.
		touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
		assertFalse(touch(MotionEvent.ACTION_MOVE, 10, 120, 100));
		assertState(1, 0.5f, 0.5f);
		touch(MotionEvent.ACTION_UP, 20, 120, 100);
		// The second tap zooms 2.5x and keeps the tapped point (0.24, 0.25 of the view) in place.
		touch(MotionEvent.ACTION_DOWN, 30, 120, 100);
		assertState(2.5f, 0.5f - 0.26f * 0.6f, 0.5f - 0.25f * 0.6f);
		assertEquals(Arrays.asList(2.5f), zooms);

		// A drag of 50 x 40 px moves the pan back by a tenth of the view, over the zoom.
		int before = notified[0];
		assertTrue(touch(MotionEvent.ACTION_MOVE, 50, 170, 140));
		assertState(2.5f, 0.344f - 0.04f, 0.35f - 0.04f);
		assertTrue(notified[0] > before);
		// The content's left edge stops at the view's left edge: the pan stays within 0.2..0.8, also
		// when the finger lets go and flings it on.
		touch(MotionEvent.ACTION_MOVE, 100, 470, 140);
		assertState(2.5f, 0.2f, 0.31f);
		touch(MotionEvent.ACTION_UP, 110, 470, 140);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0.2f, state.getPanX(), 1e-4);
		float panY = state.getPanY();

		// Letting go while moving left flings the pan on to the right until a touch stops it.
		Thread.sleep(300);
		touch(MotionEvent.ACTION_DOWN, 1000, 470, 140);
		touch(MotionEvent.ACTION_MOVE, 1050, 370, 140);
		touch(MotionEvent.ACTION_MOVE, 1100, 270, 140);
		assertState(2.5f, 0.36f, panY);
		touch(MotionEvent.ACTION_UP, 1110, 270, 140);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float flung = state.getPanX();
		assertTrue(flung > 0.4f);
		Thread.sleep(300);
		touch(MotionEvent.ACTION_DOWN, 1200, 270, 140);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertState(2.5f, flung, panY);

		// A second quick tap while zoomed resets the zoom.
		touch(MotionEvent.ACTION_UP, 1210, 270, 140);
		touch(MotionEvent.ACTION_DOWN, 1220, 270, 140);
		assertState(1, 0.5f, 0.5f);
		assertEquals(Arrays.asList(2.5f, 1.0f), zooms);
		touch(MotionEvent.ACTION_UP, 1230, 270, 140);
		assertFalse(touch(MotionEvent.ACTION_MOVE, 1240, 200, 140));
	}
}
