/*
 * Drives the arrow navigator and the top bar inside a Robolectric activity and checks what they
 * show. The navigator holds Date keys with texts. Its children are read by index: 0 is the left
 * arrow, 1 the right arrow and 2 the title. Its state can be saved and restored into another
 * navigator. After each swipe or click the main looper is idled before the results are checked.
 */
package com.cysanex.common.view.topbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.common.S11BitmapFactory;
import com.cysanex.common.view.IViewCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TopBarTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Keys passed to the navigator callback, in call order; every navigator built here shares this
	 * list.
	 */
	private final List<Date> called = new ArrayList<Date>();

	/**
	 * Each call builds a fresh navigator wired to the same callback list.
	 */
	private ArrowNavigator<Date> navigator() {
		return new ArrowNavigator<Date>(activity, new S11BitmapFactory(), new IViewCallBack<Date>() {
			@Override
			public void process(Date key) {
				called.add(key);
			}
		}, new ArrowNavigatorDateKeyFactory());
	}

	/** Visibility of the left arrow, the title and the right arrow, e.g. "<20>" or " 20>". */
	private static String shown(ArrowNavigator<Date> navigator) {
		// Hidden arrows print as spaces, so an empty navigator shows two spaces.
		return (navigator.getChildAt(0).getVisibility() == View.VISIBLE ? "<" : " ")
				+ ((TextView) navigator.getChildAt(2)).getText()
				+ (navigator.getChildAt(1).getVisibility() == View.VISIBLE ? ">" : " ");
	}

	/**
	 * Sends a down, a midway move and an up at y 10, 20 ms apart, then idles the main looper so
	 * anything the gesture queued has run.
	 */
	private static void swipe(View view, float x1, float x2) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x2, 10, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void arrowNavigatorKeepsKeysSortedAndSelectionOnItsKey() {
		ArrowNavigator<Date> navigator = navigator();
		activity.setContentView(navigator);
		Date d10 = new Date(10), d20 = new Date(20), d30 = new Date(30), d40 = new Date(40);
		// With no keys both arrows are hidden and the title is empty.
		assertEquals("  ", shown(navigator));
		navigator.addItem(d20, "20");
		navigator.addItem(d30, "30");
		navigator.addItem(d10, "10");
		// Adding d30 again replaces its text, so the navigator still holds three keys and later
		// shows "thirty".
		navigator.addItem(d30, "thirty");
		navigator.refresh();
		assertEquals(Arrays.asList(d10, d20, d30), navigator.getKeyList());
		assertEquals("<20>", shown(navigator));

		// A finger moving left shows the next key, the left arrow the one before; the callback
		// gets the new key.
		swipe(navigator, 300, 50);
		assertEquals("<thirty ", shown(navigator));
		// The second left swipe starts at the last key and makes no callback. So called holds d30
		// from the first swipe, then d20 and d10 from the two clicks.
		swipe(navigator, 300, 50);
		navigator.getChildAt(0).performClick();
		navigator.getChildAt(0).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(d30, d20, d10), called);
		assertEquals(" 10>", shown(navigator));

		// The state keeps keys, texts and the selection.
		ArrowNavigator<Date> restored = navigator();
		// This moves the selection from d10 to d20 before saving, so the restored navigator must
		// show the middle key with both arrows.
		navigator.moveRight();
		restored.resumeState(navigator.getState());
		assertEquals(Arrays.asList(d10, d20, d30), restored.getKeyList());
		assertEquals("<20>", shown(restored));
		// Empty texts and texts holding the separator come back whole.
		ArrowNavigator<Date> other = navigator();
		other.addItem(d10, "");
		other.addItem(d20, "a|b");
		// restored already holds three keys, and the states then compare equal, so restoring
		// replaces the keys rather than merging them.
		restored.resumeState(other.getState());
		assertArrayEquals(other.getState(), restored.getState());

		// Removing: the selection stays on its key, or moves to the next key, or the one before
		// at the end.
		navigator.addItem(d40, "40");
		// d20 is selected here, so removing d10 leaves it selected. Removing d20 moves the
		// selection to d30, now the first key, and removing the selected last key d40 falls back
		// to d30.
		navigator.removeItem(d10);
		assertEquals(d20, navigator.getCurrentKey());
		navigator.removeItem(d20);
		assertEquals(" thirty>", shown(navigator));
		navigator.setCurrentKey(d40);
		navigator.removeItem(d40);
		assertEquals(" thirty ", shown(navigator));
		navigator.addItem(d10, "10");
		navigator.addItem(d20, "20");
		// Of d10, d20 and d30 only d10 is below d20, so d30 stays selected.
		navigator.removeItemsLessThan(d20);
		assertEquals(d30, navigator.getCurrentKey());
		// d10 is gone, so asking for it selects d20, the next key above it.
		navigator.setCurrentKey(d10);
		assertEquals(d20, navigator.getCurrentKey());
		navigator.clear();
		assertNull(navigator.getCurrentKey());
	}

	@Test
	public void topBarSwapsTheRightButtonAndShowsProgress() {
		ImageView oldButton = new ImageView(activity);
		ImageView newButton = new ImageView(activity);
		// oldButton is the last argument. The test takes its parent as the right layout, whose
		// first child is the progress view.
		TopBar bar = new TopBar(activity, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "Jobs", null,
				new ImageView(activity), oldButton);
		ViewGroup rightLayout = (ViewGroup) oldButton.getParent();
		View progress = rightLayout.getChildAt(0);
		// The new button takes index 1, after the progress view, and the old one is detached.
		bar.setRightButton(newButton);
		assertNull(oldButton.getParent());
		assertSame(newButton, rightLayout.getChildAt(1));

		// Before starting, the progress view is INVISIBLE, not GONE. Stopping hides it again and
		// clears its animation.
		assertEquals(View.INVISIBLE, progress.getVisibility());
		bar.startInProgress();
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertNotNull(progress.getAnimation());
		bar.stopInProgress();
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertNull(progress.getAnimation());
	}
}
