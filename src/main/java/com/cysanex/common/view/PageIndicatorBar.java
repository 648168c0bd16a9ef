package com.cysanex.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanex.common.R;
import com.cysanex.common.S11BitmapFactory;
import com.cysanex.common.UtilsLayout;
import com.cysanex.common.data.IntKeyValue;
import com.cysanex.common.thread.ICallback;

/**
 * The PageIndicatorBar is a horizontal bar that displays a set of dots to identify the offset in a
 * list of pages and an associated page title. It can also show a text on the right associated with the page
 * and is swipeable to switch pages on the associated ViewFlipperFixed.
 * <p>
 * The touch listener and the fling detector are exposed so that the swipe handling can be reused by
 * other views.
 */
public class PageIndicatorBar extends RelativeLayout {

	/**
	 * Swipe limits in dp, converted to pixels in the constructor. A swipe must travel more than
	 * 100dp horizontally and drift less than 50dp vertically.
	 */
	final private static int SWIPE_X_MIN_DISTANCE_DPI = 100;
	final private static int SWIPE_Y_MAX_DISTANCE_DPI = 50;
	/**
	 * Minimum horizontal fling speed in dp per second. It is scaled by screen density like the
	 * distances.
	 */
	final private static int SWIPE_THRESHOLD_VELOCITY_DPI = 400;
	/**
	 * Duration in milliseconds of each page slide animation.
	 */
	final private static int ANIMATION_DELAI = 750;

	private TextView titleTextView;
	private TextView rightTitleTextView;
	private LinearLayout iconLayout;
	private ImageView[] icons;
	private View.OnTouchListener swipeListener;
	private FlingDetector flingDetector;

	private int swipeXMinDistance;
	private int swipeYMaxDistance;
	private int swipeThresholdVelocity;
	/**
	 * Index of the lit dot and the shown page. It is kept within 0..dotMaxPosition.
	 */
	private int dotPosition;
	/**
	 * Last valid page index, one less than the number of titles, or 0 when no titles are given.
	 */
	private int dotMaxPosition;
	private IntKeyValue[] keyTitles;
	private IntKeyValue[] keyRightTitles;
	private ViewFlipperFixed viewFlipper;
	private ICallback<Integer> callBack;
	private S11BitmapFactory bitmapFactory;

	/**
	 * Class constructor to create a relative layout with a title on the left and optional text on the right plus a
	 * configurable number of dots in the middle
	 *
	 * @param context
	 *            Context needed to create the object - typically the parent view or activity
	 * @param bitmapFactory
	 *            The bitmapFactory used to load the dot bitmaps
	 * @param titles
	 *            Array of IntKeyValues from which titles are obtained for each page of the associated ViewFlipperFixed
	 *            (the length of this array corresponds with the page count)
	 * @param callBack
	 *            callback object to update the parent with the current page key when the user swipes to a
	 *            new page
	 * @param viewFlipper
	 *            the ViewFlipperFixed whose pages are switched by this bar; it should have as many pages as
	 *            the titles array
	 * @param rightTitles
	 *            An optional Array of IntKeyValues for additional text to display on the right side of the bar
	 */
	public PageIndicatorBar(Context context, S11BitmapFactory bitmapFactory, IntKeyValue[] titles,
	                        ICallback<Integer> callBack, ViewFlipperFixed viewFlipper, IntKeyValue[] rightTitles) {
		super(context);

		this.viewFlipper = viewFlipper;
		this.callBack = callBack;
		this.bitmapFactory = bitmapFactory;
		this.dotPosition = 0;
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Density-scaled thresholds. At density 1.5, for example, they become 150px, 75px and
		// 600px per second.
		this.swipeXMinDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_X_MIN_DISTANCE_DPI,
				dm);
		this.swipeYMaxDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_Y_MAX_DISTANCE_DPI,
				dm);
		this.swipeThresholdVelocity = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				SWIPE_THRESHOLD_VELOCITY_DPI, dm);

		setBackgroundColor(Color.BLACK);

		String initialTitle;
		// Null titles give a single dot and an empty title. A non-null array must hold at least
		// one entry, because its first value is read.
		if (titles == null) {
			dotMaxPosition = 0;
			initialTitle = "";
		} else {
			keyTitles = titles;
			dotMaxPosition = titles.length - 1;
			initialTitle = keyTitles[0].getValue();
		}

		titleTextView = getTextView(context, initialTitle);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		titleTextView.setPadding(padding, 0, padding, 0);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(ALIGN_PARENT_LEFT);
		titleParams.addRule(CENTER_VERTICAL);
		addView(titleTextView, titleParams);

		// Right titles are indexed by the same page position as titles, so a non-null array needs
		// at least as many entries as titles.
		if (rightTitles != null) {
			keyRightTitles = rightTitles;
			rightTitleTextView = getTextView(context, keyRightTitles[0].getValue());
			rightTitleTextView.setTextSize(12);
			rightTitleTextView.setPadding(padding, 0, padding, 0);
			LayoutParams rightTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightTitleParams.addRule(ALIGN_PARENT_RIGHT);
			rightTitleParams.addRule(CENTER_VERTICAL);
			addView(rightTitleTextView, rightTitleParams);
		}

		// One dot per page. The first dot starts lit to match dotPosition 0.
		icons = new ImageView[dotMaxPosition + 1];
		icons[0] = new ImageView(context);
		icons[0].setImageBitmap(
				bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
		icons[0].setPadding(padding, 0, padding, 0);

		for (int i = 1; i <= dotMaxPosition; i++) {
			icons[i] = new ImageView(context);
			icons[i].setPadding(padding, 0, padding, 0);
			icons[i].setImageBitmap(
					bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
		}

		iconLayout = UtilsLayout.renderLinearHorizontal(context, icons);
		LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.addRule(CENTER_IN_PARENT);
		addView(iconLayout, iconParams);

		this.flingDetector = new FlingDetector();

		// The bar handles its own swipes through the same listener that getOnTouchListener hands
		// out to other views.
		final GestureDetector gestureDectector = new GestureDetector(context, flingDetector);
		swipeListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDectector.onTouchEvent(event);
			}
		};

		setOnTouchListener(swipeListener);

		// Keeps the bar at least 36dp tall even when the title text is shorter.
		setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, dm));
	}

	/**
	 * Method resets the titles array and callback
	 *
	 * @param context
	 *            Context needed to create the object - typically the parent view or activity
	 * @param titles
	 *            Array of IntKeyValues from which titles are obtained for each page
	 *            (the length of this array corresponds with the page count)
	 * @param callBack
	 *            callback object to update the parent with the current page key when the user swipes to a
	 *            new page
	 */
	public void reset(Context context, IntKeyValue[] titles, ICallback<Integer> callBack) {
		// Right titles and the view flipper are left unchanged; only titles, callback and dots are
		// replaced.
		keyTitles = titles;
		this.callBack = callBack;
		icons[dotPosition]
				.setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
		dotPosition = 0;
		// Here titles must be non-null and non-empty; unlike the constructor, there is no null
		// case.
		dotMaxPosition = titles.length - 1;
		titleTextView.setText(titles[0].getValue());

		ImageView[] newIcons = new ImageView[dotMaxPosition + 1];
		// Existing dots are reused, and only the difference is added to or removed from the end of
		// iconLayout. Going from 5 to 3 pages, for example, keeps dots 0-2 and removes 2 views
		// starting at index 3.
		int minLength = Math.min(newIcons.length, icons.length);
		System.arraycopy(icons, 0, newIcons, 0, minLength);

		if (newIcons.length > icons.length) {
			final DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
			for (int i = icons.length; i < newIcons.length; i++) {
				newIcons[i] = new ImageView(context);
				newIcons[i].setPadding(padding, 0, padding, 0);
				newIcons[i].setImageBitmap(
						bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
				iconLayout.addView(newIcons[i]);
			}
		} else if (newIcons.length < icons.length) {
			iconLayout.removeViews(newIcons.length, icons.length - newIcons.length);
		}

		// Lights the first dot for the reset position 0.
		newIcons[0]
				.setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
		icons = newIcons;
	}

	/**
	 * Method displays the page associated with the passed index and updates the titles and dots.
	 *
	 * @param position
	 *            the target page index
	 */
	public void setPosition(int position) {
		// Out-of-range positions are ignored without error. No callback is made here; only swipes
		// notify the parent.
		if ((position >= 0) && (position <= dotMaxPosition)) {
			// The flipper uses whatever in and out animations it currently holds, such as those
			// left by the last fling.
			viewFlipper.setDisplayedChild(position);
			titleTextView.setText(keyTitles[position].getValue());
			if (keyRightTitles != null) {
				rightTitleTextView.setText(keyRightTitles[position].getValue());
			}
			// The old dot is switched off before the new one is lit, so a call with the current
			// position still leaves that dot on.
			icons[dotPosition]
					.setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
			icons[position]
					.setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
			dotPosition = position;
		}
	}

	/**
	 * Method returns the current position
	 *
	 * @return
	 *         the current position
	 */
	public int getPosition() {
		return dotPosition;
	}

	/**
	 * Method returns the current key
	 *
	 * @return
	 *         the current key
	 */
	public int getCurrentKey() {
		// Needs titles to have been supplied; with none there is nothing to index.
		return keyTitles[dotPosition].getKey();
	}

	/**
	 * Method that returns the touch listener forwarding events to the swipe gesture detector
	 *
	 * @return
	 *         the touch listener of this PageIndicatorBar
	 */
	public OnTouchListener getOnTouchListener() {
		return swipeListener;
	}

	/**
	 * Method that returns the fling detector used to switch pages
	 *
	 * @return
	 *         the instance of flingDetector embedded in this object
	 */
	public FlingDetector getFlingDetector() {
		return flingDetector;
	}

	/**
	 * Method that redisplays the current position
	 */
	public void refresh() {
		// Reapplies the stored texts and dot state, for example after title values were changed
		// through setTitle's entries.
		setPosition(getPosition());
	}

	/**
	 * Method to change the title of the page with the given key
	 *
	 * @param key
	 *            the page key for which to change the title
	 * @param title
	 *            the new title
	 */
	public void setTitle(int key, String title) {
		// Only the first entry with the key is changed. The visible text is updated only when that
		// entry belongs to the current page.
		for (IntKeyValue keyValue : keyTitles) {
			if (key == keyValue.getKey()) {
				keyValue.setValue(title);
				if (keyTitles[dotPosition].getKey() == key) {
					titleTextView.setText(keyTitles[dotPosition].getValue());
				}
				break;
			}
		}
	}

	/**
	 * Method to change the right title of the page with the given key
	 *
	 * @param key
	 *            the page key for which to change the right title
	 * @param title
	 *            the new right title
	 */
	public void setRightTitle(int key, String title) {
		// Requires right titles to have been supplied. The same first-match rule as setTitle
		// applies.
		for (IntKeyValue keyValue : keyRightTitles) {
			if (key == keyValue.getKey()) {
				keyValue.setValue(title);
				if (keyRightTitles[dotPosition].getKey() == key) {
					rightTitleTextView.setText(keyRightTitles[dotPosition].getValue());
				}
				break;
			}
		}
	}

	/**
	 * Method creates a styled text view for the bar
	 *
	 * @param context
	 *            Context needed to create the object - typically the parent view or activity
	 * @param txt
	 *            Text to render
	 * @return
	 *         the TextView object to render
	 */
	private final static TextView getTextView(Context context, String txt) {
		TextView tv = new TextView(context);
		tv.setText(txt);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setTextColor(Color.LTGRAY);
		// Size is in scaled pixels, the unit setTextSize uses by default.
		tv.setTextSize(15f);
		tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		return tv;
	}

	/**
	 * Method identifies the animation to apply to a page coming in from the right
	 *
	 * @return
	 *         the animation to apply to a from right to left axial displacement
	 */
	private Animation inFromRightAnimation() {
		// RELATIVE_TO_PARENT 1.0 is one full parent width, so the page starts just past the right
		// edge and slides to its resting place.
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(ANIMATION_DELAI);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Method identifies the animation to apply to a right to left axial displacement
	 *
	 * @return
	 *         the animation to apply to a from right to left axial displacement
	 */
	private Animation outToLeftAnimation() {
		// Moves the outgoing page one full width to the left, in step with inFromRightAnimation.
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(ANIMATION_DELAI);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Method identifies the animation to apply to a left to right axial displacement
	 *
	 * @return
	 *         the animation to apply to a from left to right axial displacement
	 */
	private Animation inFromLeftAnimation() {
		// Starts the incoming page one full width to the left and slides it into place.
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(ANIMATION_DELAI);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * Method identifies the animation to apply to a left to right axial displacement
	 *
	 * @return
	 *         the animation to apply to a from left to right axial displacement
	 */
	private Animation outToRightAnimation() {
		// Moves the outgoing page one full width to the right, in step with inFromLeftAnimation.
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(ANIMATION_DELAI);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Gesture listener that switches to the next or previous page on a horizontal swipe
	 */
	public class FlingDetector extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Returns true so that onFling can be reached
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			// The touch listener returns this value for the down event; returning false would stop
			// the view from receiving the rest of the gesture.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Set to true for any qualifying swipe, even at the first or last page where nothing
			// moves, so the gesture is still consumed.
			boolean flipping = false;
			// Both events are checked because either may be null.
			if ((e1 != null) && (e2 != null)) {
				// A finger moving left, with start x greater than end x, advances to the next
				// page.
				if (e1.getX() - e2.getX() > swipeXMinDistance &&
						Math.abs(e2.getY() - e1.getY()) < swipeYMaxDistance &&
						Math.abs(velocityX) > swipeThresholdVelocity) {
					flipping = true;
					// At the last page the swipe is consumed but nothing changes.
					if (dotPosition < dotMaxPosition) {
						dotPosition++;
						viewFlipper.setInAnimation(inFromRightAnimation());
						viewFlipper.setOutAnimation(outToLeftAnimation());
						viewFlipper.showNext();
						titleTextView.setText(keyTitles[dotPosition].getValue());
						if (keyRightTitles != null) {
							rightTitleTextView.setText(keyRightTitles[dotPosition].getValue());
						}
						icons[dotPosition - 1]
								.setImageBitmap(bitmapFactory
										.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
						icons[dotPosition]
								.setImageBitmap(bitmapFactory
										.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
						if (callBack != null) {
							// Posted to run after the gesture returns. The key is read from
							// dotPosition when the runnable runs, so a further swipe before then
							// reports the newer page.
							PageIndicatorBar.this.postDelayed(new Runnable() {
								@Override
								public void run() {
									callBack.process(keyTitles[dotPosition].getKey());
								}
							}, 0);
						}
					}
				} else if (e2.getX() - e1.getX() > swipeXMinDistance &&
						Math.abs(e2.getY() - e1.getY()) < swipeYMaxDistance &&
						Math.abs(velocityX) > swipeThresholdVelocity) {
					flipping = true;
					// A finger moving right returns to the previous page; at the first page
					// nothing changes.
					if (dotPosition > 0) {
						dotPosition--;
						viewFlipper.setInAnimation(inFromLeftAnimation());
						viewFlipper.setOutAnimation(outToRightAnimation());
						viewFlipper.showPrevious();
						titleTextView.setText(keyTitles[dotPosition].getValue());
						if (keyRightTitles != null) {
							rightTitleTextView.setText(keyRightTitles[dotPosition].getValue());
						}
						icons[dotPosition + 1]
								.setImageBitmap(bitmapFactory
										.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
						icons[dotPosition]
								.setImageBitmap(bitmapFactory
										.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
						if (callBack != null) {
							PageIndicatorBar.this.postDelayed(new Runnable() {
								@Override
								public void run() {
									callBack.process(keyTitles[dotPosition].getKey());
								}
							}, 0);
						}
					}
				}
			}
			return flipping;
		}
	}
}
