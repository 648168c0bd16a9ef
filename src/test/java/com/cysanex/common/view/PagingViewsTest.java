/*
 * Drives two swipeable pagers under Robolectric. PageIndicatorBar moves a ViewFlipperFixed on
 * fling gestures and shows the current title, a subtitle and a row of dots. DotFlipperLayout pages
 * a list of DotFlipperView items through a FlipperView, with a bottom bar of texts and dots. Each
 * page change made by a swipe is reported through an ICallback that appends the page key to keys,
 * while the test checks that moves made in code leave keys unchanged. The dots helper turns the
 * dot images into a short string, so a whole indicator is compared in one assertion.
 */
package com.cysanex.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.common.R;
import com.cysanex.common.S11BitmapFactory;
import com.cysanex.common.data.IntKeyValue;
import com.cysanex.common.thread.ICallback;
import com.cysanex.common.view.dotflipper.DotFlipperLayout;
import com.cysanex.common.view.dotflipper.DotFlipperView;
import com.cysanex.common.view.dotflipper.FlipperView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PagingViewsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * dots compares bitmaps with ==, which works only because the views and the helper take their
	 * bitmaps from this same factory.
	 */
	private final S11BitmapFactory bitmapFactory = new S11BitmapFactory();
	private final List<Integer> keys = new ArrayList<Integer>();
	private final ICallback<Integer> callBack = new ICallback<Integer>() {
		@Override
		public void process(Integer key) {
			keys.add(key);
		}
	};

	/** The dots as text: o lit, . off, s the small end dot. */
	private String dots(ViewGroup dotLayout) {
		Bitmap on = bitmapFactory.getBitmapFromResource(activity.getResources(), R.drawable.led_yellow_on);
		Bitmap small = bitmapFactory.getBitmapFromResource(activity.getResources(), R.drawable.led_yellow_off_small);
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			// Any bitmap that is neither the lit one nor the small one is written as an off dot.
			Bitmap dot = ((BitmapDrawable) ((ImageView) dotLayout.getChildAt(i)).getDrawable()).getBitmap();
			dots.append(dot == on ? 'o' : dot == small ? 's' : '.');
		}
		return dots.toString();
	}

	private static MotionEvent event(int action, float x, float y) {
		// Down time and event time are 0 and there is no meta state; only the action and the
		// position vary between calls.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	private static String text(ViewGroup group, int index) {
		return ((TextView) group.getChildAt(index)).getText().toString();
	}

	@Test
	public void pageIndicatorBarFollowsSwipes() {
		ViewFlipperFixed flipper = new ViewFlipperFixed(activity);
		for (int i = 0; i < 3; i++) {
			flipper.addView(new View(activity));
		}
		PageIndicatorBar bar = new PageIndicatorBar(activity, bitmapFactory,
				new IntKeyValue[] { new IntKeyValue(10, "Search"), new IntKeyValue(20, "History"), new IntKeyValue(30, "Alerts") },
				callBack, flipper, new IntKeyValue[] { new IntKeyValue(10, "r1"), new IntKeyValue(20, "r2"), new IntKeyValue(30, "r3") });
		activity.setContentView(bar);
		// The bar's children are the title text, the subtitle text and the dot row, in that order.
		LinearLayout dotLayout = (LinearLayout) bar.getChildAt(2);
		assertEquals("o..", dots(dotLayout));
		PageIndicatorBar.FlingDetector fling = bar.getFlingDetector();

		// A finger moving left by more than 100dp, fast and level, shows the next page.
		assertTrue(fling.onFling(event(MotionEvent.ACTION_DOWN, 300, 50), event(MotionEvent.ACTION_UP, 150, 80), -1000, 0));
		// The page change is reported through the main looper, so the looper must be idled before
		// keys holds 20.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(20), keys);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(".o.", dots(dotLayout));
		assertEquals("History", text(bar, 0));
		assertEquals("r2", text(bar, 1));
		// Too short, too slow or too steep: not a swipe.
		assertFalse(fling.onFling(event(MotionEvent.ACTION_DOWN, 300, 50), event(MotionEvent.ACTION_UP, 210, 50), -1000, 0));
		assertFalse(fling.onFling(event(MotionEvent.ACTION_DOWN, 300, 50), event(MotionEvent.ACTION_UP, 150, 50), -300, 0));
		assertFalse(fling.onFling(event(MotionEvent.ACTION_DOWN, 300, 50), event(MotionEvent.ACTION_UP, 150, 100), -1000, 0));
		// Moving right goes back; at the first page the swipe is taken but changes nothing.
		assertTrue(fling.onFling(event(MotionEvent.ACTION_DOWN, 100, 50), event(MotionEvent.ACTION_UP, 250, 50), 1000, 0));
		// The second right swipe starts on the first page and still returns true, but it adds no
		// key.
		assertTrue(fling.onFling(event(MotionEvent.ACTION_DOWN, 100, 50), event(MotionEvent.ACTION_UP, 250, 50), 1000, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(20, 10), keys);
		assertEquals("o..", dots(dotLayout));

		bar.setPosition(2);
		// 3 is past the last of the three pages, so the bar stays on page 2.
		bar.setPosition(3);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("..o", dots(dotLayout));
		// setTitle replaces the title stored for key 20, which appears once page 1 is shown.
		// Neither setTitle nor setPosition calls the callback.
		bar.setTitle(20, "Saved");
		bar.setPosition(1);
		assertEquals("Saved", text(bar, 0));
		assertEquals(Arrays.asList(20, 10), keys);

		// New titles reuse the dots and add or drop the difference.
		bar.reset(activity, new IntKeyValue[] { new IntKeyValue(1, "a"), new IntKeyValue(2, "b"),
				new IntKeyValue(3, "c"), new IntKeyValue(4, "d") }, callBack);
		assertEquals("o...", dots(dotLayout));
		// Shrinking to two titles drops the extra dots and goes back to the first page, whose key
		// is 5.
		bar.reset(activity, new IntKeyValue[] { new IntKeyValue(5, "e"), new IntKeyValue(6, "f") }, callBack);
		assertEquals("o.", dots(dotLayout));
		assertEquals(5, bar.getCurrentKey());
	}

	private DotFlipperView page(int id) {
		// The left and right texts are built from the id, so the bottom bar shows which page is
		// current.
		return new DotFlipperView(id, "left" + id, "right" + id, callBack, null, new TextView(activity));
	}

	/** A quick horizontal drag over the bottom bar, from x1 to x2. */
	private static void swipe(View bar, float x1, float x2) {
		long time = SystemClock.uptimeMillis();
		// The three events cover 250 px in 40 ms, quick enough for the bar to read them as a
		// swipe.
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x2, 10, 0));
	}

	@Test
	public void dotFlipperLayoutPagesThroughItsViews() {
		ArrayList<DotFlipperView> pages = new ArrayList<DotFlipperView>();
		// The pages are given out of order, yet the layout starts on id 1 and moves 1 to 2, so it
		// orders them by id.
		for (int id : new int[] { 3, 1, 2, 4, 5, 7, 6 }) {
			pages.add(page(id));
		}
		DotFlipperLayout layout = new DotFlipperLayout(activity, bitmapFactory, pages, false, false);
		activity.setContentView(layout);
		ViewGroup bottomBar = (ViewGroup) layout.getChildAt(0);
		FlipperView flipper = (FlipperView) layout.getChildAt(1);
		ViewGroup dotLayout = (ViewGroup) bottomBar.getChildAt(2);
		assertEquals(1, layout.getCurrentViewId());
		// Seven views get five dots: four for the first views and a small end dot for the rest.
		assertEquals("o...s", dots(dotLayout));

		// Swiping left over the bar shows the next view, right the one before.
		swipe(bottomBar, 300, 50);
		assertEquals(2, layout.getCurrentViewId());
		assertEquals("left2", text(bottomBar, 0));
		assertEquals(".o..s", dots(dotLayout));
		swipe(bottomBar, 50, 300);
		// The second right swipe starts on the first view and changes nothing, so keys ends as 2,
		// 1.
		swipe(bottomBar, 50, 300);
		assertEquals(Arrays.asList(2, 1), keys);

		// Beyond five views the middle dot stands for the inner views, and the ends for the three
		// views at each end.
		layout.displayView(4);
		assertEquals("s.o.s", dots(dotLayout));
		layout.displayView(6);
		assertEquals("s..o.", dots(dotLayout));
		layout.displayView(7);
		assertEquals("s...o", dots(dotLayout));
		// displayView reports no key, unlike a swipe.
		assertEquals(Arrays.asList(2, 1), keys);

		// Removing the current view shows the one before; adding one keeps the same view shown.
		layout.removeView(7);
		// Removing 7 leaves ids 1 to 6, and 6, now the last, lights the last dot.
		assertEquals(6, layout.getCurrentViewId());
		assertEquals("s...o", dots(dotLayout));
		layout.addView(page(0));
		assertEquals(6, layout.getCurrentViewId());
		assertEquals("s...o", dots(dotLayout));
		// The added view 0 becomes the flipper's first child, so the children follow id order.
		assertEquals(layout.getView(0).view, flipper.getChildAt(0));
		// Removing the current first view shows the one after it.
		layout.displayView(0);
		layout.removeView(0);
		assertEquals(1, layout.getCurrentViewId());
		assertEquals("o...s", dots(dotLayout));
		// removeAllViews(3) keeps only view 3 and shows it, with a single dot and a single flipper
		// child.
		layout.removeAllViews(3);
		assertEquals(3, layout.getCurrentViewId());
		assertEquals("o", dots(dotLayout));
		assertEquals(1, flipper.getChildCount());

		// Once the flipper has come to rest, the shown view's flip type decides which drags it takes
		// from its children.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		flipper.computeScroll();
		DotFlipperView shown = layout.getView(3);
		shown.setFlipType(FlipperView.FLIP_LEFT_BAND);
		// notifyObservers makes the flipper pick up the page's new flip type.
		shown.notifyObservers();
		// With FLIP_LEFT_BAND, a drag starting at x 5 is taken, while one starting at x 100 is
		// left to the children.
		assertTrue(drags(flipper, 5, 60));
		assertFalse(drags(flipper, 100, 160));
		shown.setFlipType(FlipperView.FLIP_DISABLED);
		shown.notifyObservers();
		// With FLIP_DISABLED, even a drag from the left edge is not taken.
		assertFalse(drags(flipper, 5, 60));
		layout.removeView(3);
		// Removing the last view leaves the flipper with no children.
		assertEquals(0, flipper.getChildCount());
	}

	/**
	 * Sends down, move and up. Only the answer to the move tells whether the flipper took the
	 * drag.
	 */
	private static boolean drags(FlipperView flipper, float x1, float x2) {
		flipper.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, x1, 10));
		boolean taken = flipper.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, x2, 10));
		flipper.onInterceptTouchEvent(event(MotionEvent.ACTION_UP, x2, 10));
		return taken;
	}

	@Test
	public void smallDotFlipperLayoutKeepsTitlesItHasNoRoomFor() {
		ArrayList<DotFlipperView> pages = new ArrayList<DotFlipperView>(Arrays.asList(page(1), page(2)));
		// In the layout built with true, setTitles still stores both texts on the DotFlipperView.
		DotFlipperLayout layout = new DotFlipperLayout(activity, bitmapFactory, pages, true, false);
		layout.setTitles(1, "Jobs", "12");
		assertEquals("Jobs", layout.getView(1).leftText);
		assertEquals("12", layout.getView(1).rightText);
	}
}
