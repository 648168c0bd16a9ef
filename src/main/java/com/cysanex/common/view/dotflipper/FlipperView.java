/*
 * A horizontal pager that lays its children side by side, each measured to this view's exact size,
 * and moves between them only through touch. onInterceptTouchEvent uses the down point, the flip
 * mode and the touch slop to decide when a horizontal drag is taken from the children.
 * onTouchEvent then drags the scroll offset within the children's extent and, on release, picks a
 * neighbour by fling velocity or the nearest screen by position. A snap starts the Scroller, and
 * computeScroll feeds its positions into scrollTo and mScrollX each frame. touchState,
 * lastMotionX, mScrollX and currentScreen carry state between these methods, and each snap reports
 * the new index to the DotFlipperLayout.
 */
package com.cysanex.common.view.dotflipper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * This class allows touch events (and only touch events) to flip views using its own scrolling routine
 */
public class FlipperView extends ViewGroup {
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private static final int SCROLL_DURATION_MS = 450;
	/**
	 * Given in dp per second and converted to pixels into snapVelocity by the constructor.
	 */
	private static final int SNAP_VELOCITY = 400;
	/**
	 * Width in dp of the edge bands used by the band flip modes, converted to pixels into moveDx.
	 */
	private static final int MOVE_DX = 30;

	private Scroller scroller;

	private float downX;
	private float downY;
	private float lastMotionX;
	private int touchState;
	private int touchSlop;

	private int currentScreen;
	private int snapVelocity;
	private int moveDx;
	
	/**
	 * Values for setFlipType. FLIP_DISABLED and unknown values fall to the default branch, so a
	 * move never sets the scrolling state there.
	 */
	public static final int FLIP_ALL_SCREEN = 0;
	public static final int FLIP_DISABLED = 1;
	public static final int FLIP_LEFT_BAND = 2;
	public static final int FLIP_RIGHT_BAND = 3;
	public static final int FLIP_LEFT_AND_RIGHT_BAND = 4;

	/**
	 * Mirrors getScrollX after each touch event and the Scroller's X while animating; snaps start
	 * from it.
	 */
	private int mScrollX = 0;

	private VelocityTracker mVelocityTracker;
	private boolean isListViewSynching;
	private DotFlipperLayout dotFlipperLayout;

	private volatile int flipType;

	/**
	 * Creates a new instance of FlipperView and prepares for drawing.
	 *
	 * @param context The context
	 */
	public FlipperView(Context context, DotFlipperLayout dotFlipperLayout, boolean isListViewSynching) {
		super(context);

		this.isListViewSynching = isListViewSynching;
		// A tension of 0.9 makes a snap pass its target slightly before settling.
		scroller = new Scroller(context, new OvershootInterpolator(0.9f));
		setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		this.dotFlipperLayout = dotFlipperLayout;

		touchState = TOUCH_STATE_REST;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example, at density 2.0, 400 dp/s becomes 800 px/s and 30 dp becomes 60 px.
		snapVelocity = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SNAP_VELOCITY, metrics);
		moveDx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MOVE_DX, metrics);

		currentScreen = 0;

		flipType = FLIP_ALL_SCREEN;
	}

	// Detect if flipping should happen
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();
		float deltaX = 0;
		final int action = ev.getAction();

		boolean flip = false;
		
		// Once a drag has begun, every further move is intercepted without rechecking the mode.
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
			flip = true;
		}
		else {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				deltaX = x - downX;

				switch (flipType) {
					case FLIP_LEFT_AND_RIGHT_BAND:
						// Only a down within moveDx of either edge can start a drag; with width
						// 1080 and moveDx 60, that means x <= 60 or x >= 1020.
						if ((this.downX > moveDx) && (downX < (getWidth() - moveDx))) {
							// Do nothing
						}
						else if (((int) Math.abs(deltaX) >= touchSlop) && ((int) Math.abs(y - downY) < touchSlop)) {
							touchState = TOUCH_STATE_SCROLLING;
						}
						break;
					case FLIP_LEFT_BAND:
						// Only rightward drags starting within moveDx of the left edge qualify,
						// since leftward deltas fail the deltaX >= touchSlop test.
						if ((deltaX > 0) && (downX > moveDx)) {
							// Do nothing
						}
						else if ((deltaX >= touchSlop) && ((int) Math.abs(y - downY) < touchSlop)) {
							touchState = TOUCH_STATE_SCROLLING;
						}
						break;
					case FLIP_RIGHT_BAND:
						// Mirror of the left band: only leftward drags starting within moveDx of
						// the right edge qualify.
						if ((deltaX < 0) && (downX < (getWidth() - moveDx))) {
							// Do nothing
						}
						else if ((-deltaX >= touchSlop) && ((int) Math.abs(y - downY) < touchSlop)) {
							touchState = TOUCH_STATE_SCROLLING;
						}
						break;
					case FLIP_ALL_SCREEN:
						// The drag must be mostly horizontal: at least the slop sideways and less
						// than the slop vertically.
						if (((int) Math.abs(deltaX) >= touchSlop) && ((int) Math.abs(y - downY) < touchSlop)) {
							touchState = TOUCH_STATE_SCROLLING;
						}
						break;
					default:
						break;
				}
				break;

			case MotionEvent.ACTION_DOWN: {
				// Remember location of down touch
				downX = x;
				lastMotionX = x;
				downY = y;

				if (isListViewSynching) {
					// Posted so it runs after this event. It aligns the neighbouring lists to the
					// current list's first visible row and its top offset, so a swipe reveals them
					// at the same scroll. Children must be ListViews here; the null checks cover
					// the missing neighbour at either end.
					FlipperView.this.post(new Runnable() {
						@Override
						public void run() {
							// need to synchro current ListView and left and right list views
							ListView currentListView = ((ListView) getChildAt(currentScreen));
							int position = currentListView.getFirstVisiblePosition();
							View v = currentListView.getChildAt(0);
							int offset = (v == null) ? 0 : (v.getTop());

							ListView prevListView = ((ListView) getChildAt(currentScreen - 1));
							if (prevListView != null) prevListView.setSelectionFromTop(position, offset);

							ListView nextListView = ((ListView) getChildAt(currentScreen + 1));
							if (nextListView != null) nextListView.setSelectionFromTop(position, offset);
						}
					});
				}

				// If we're in a fling, then intercept this touch event.
				touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			}
			break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touchState = TOUCH_STATE_REST;
				break;
			}
			
			if (touchState != TOUCH_STATE_REST) {
				flip = true;
			}
		}

		return flip;
	}

	public void setFlipType(int flipType) {
		this.flipType = flipType;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		int action = event.getAction();
		final float x = event.getX();
		
		int deltaX;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				/**
				 * If being flinged and user touches, stop the fling. isFinished
				 * will be false if being flinged.
				 */
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				
				// Remember where the motion event started
				lastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// Scroll to follow the motion event
				deltaX = (int)(lastMotionX - x);
				lastMotionX = x;

				// Clamped so the offset never goes below 0; with mScrollX 20 and deltaX -50 it
				// scrolls only -20.
				if (deltaX < 0) {
					if (mScrollX > 0) {
						scrollBy(Math.max(-mScrollX, deltaX), 0);
					}
				}
				else if (deltaX > 0) {
					// Room left before the last child's right edge; with three 1080-wide screens
					// and mScrollX 2000, 3240 - 2000 - 1080 = 160, so a 200 px move scrolls 160.
					final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - mScrollX - getWidth();
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, deltaX), 0);
					}
				}
				
				break;
			case MotionEvent.ACTION_UP:
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocity in pixels per second, compared with the density-scaled snapVelocity.
				velocityTracker.computeCurrentVelocity(1000);
				
				int velocityX = (int) velocityTracker.getXVelocity();

				// A positive velocity means the finger moved right, so the view goes back one
				// screen.
				if (velocityX > snapVelocity && currentScreen > 0) {
					// Fling hard enough to move left
					snapToScreen(currentScreen - 1);
				}
				else if (velocityX < -snapVelocity && currentScreen < getChildCount() - 1) {
					// Fling hard enough to move right
					snapToScreen(currentScreen + 1);
				}
				else {
					snapToDestination();
				}

				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				touchState = TOUCH_STATE_REST;				
			break;
			case MotionEvent.ACTION_CANCEL:
				touchState = TOUCH_STATE_REST;
				snapToDestination();
				break;
		}

		// Kept in sync here because the move clamps and the snap start read mScrollX, not
		// getScrollX.
		mScrollX = getScrollX();
		return true;
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest screen; with width 1080 and mScrollX 1700, (1700 + 540) / 1080 =
		// 2.
		final int whichScreen = (mScrollX + (screenWidth / 2)) / screenWidth;
		snapToScreen(whichScreen);
	}

	/**
	 * Snaps to the given screen
	 * 
	 * @param whichScreen The screen index to snap to
	 */
	public void snapToScreen(int whichScreen) {
		// The index is not clamped here. The animation from mScrollX to index * width is driven by
		// computeScroll, and the indicator is updated at once.
		currentScreen = whichScreen;
		final int newX = whichScreen * getWidth();
		final int delta = newX - mScrollX;
		scroller.startScroll(mScrollX, 0, delta, 0, SCROLL_DURATION_MS);
		invalidate(); // Redraw the layout
		
		dotFlipperLayout.setPosition(currentScreen, false);
	}
	
	public void setToScreen(int whichScreen) {
		currentScreen = whichScreen;
		final int newX = whichScreen * getWidth();
		// A zero-length scroll starting at newX makes the next computeScroll jump straight there.
		// The DotFlipperLayout is not notified.
		scroller.startScroll(newX, 0, 0, 0, SCROLL_DURATION_MS);
		invalidate(); // Redraw the layout
	}

	/**
	 * Lays out the visible children side by side from left to right.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Screens sit at cumulative x positions, and GONE children take no space. Snapping assumes
		// screen i starts at i * width, which holds while every child is as wide as this view.
		int childLeft = 0;
		final int count = getChildCount();
		
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child
						.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		
		// Both dimensions must come from the parent as EXACTLY, or measuring throws.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("error mode.");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("error mode.");
		}

		// The children are given the same width and height as the workspace
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets this view's specs, so every screen is exactly one view width wide.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// Re-aligns the offset to the current screen after a size change.
		scrollTo(currentScreen * width, 0);
	}

	/**
	 * According to the position of current layout
	 * scroll to the destination page.
	 */
	@Override
	public void computeScroll() {		
		// Runs during drawing; while the Scroller is active it moves the view and requests another
		// frame.
		if (scroller.computeScrollOffset()) {
			mScrollX = scroller.getCurrX();
			scrollTo(mScrollX, 0);
			postInvalidate();
		}
	}
}
