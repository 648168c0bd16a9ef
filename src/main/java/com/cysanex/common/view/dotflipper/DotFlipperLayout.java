/*
 * Shows one DotFlipperView page at a time in a FlipperView above a bottom bar that holds a row of
 * dot indicators and, unless the layout is small, left and right title labels for the current
 * page. Pages live in shownViewList sorted by their order, and currentViewIndex points into that
 * list. setPosition keeps the dots, labels and flip type in step with that index, while the
 * FlipperView is moved separately through setToScreen or snapToScreen. Swipes on the bottom bar
 * step through the pages, and the layout observes each page so that a flip type change on the
 * current page reaches the flipper.
 */
package com.cysanex.common.view.dotflipper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanex.common.R;
import com.cysanex.common.S11BitmapFactory;
import com.cysanex.common.view.SimpleGestureFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

public class DotFlipperLayout extends RelativeLayout implements SimpleGestureFilter.ISimpleGestureListener, Observer {

	/**
	 * Bar height in dp, converted to pixels by screen density in the constructor; for example, 36
	 * dp is 72 px at density 2.
	 */
	public static final int DOT_LAYOUT_HEIGHT_DPI = 36;
	/**
	 * Bar height in dp when isSmall, a mode that also leaves out the title labels.
	 */
	public static final int DOT_LAYOUT_SMALL_HEIGHT_DPI = 24;

	private FlipperView flipperView;

	private TextView leftTextView;
	private TextView rightTextView;
	private LinearLayout dotLayout;
	private RelativeLayout bottomLayout;

	/**
	 * Pages in display order, sorted by DotFlipperView.order; when the constructor gets a
	 * non-empty list, this is that same list object, so adds and removes here also change the
	 * caller's list.
	 */
	private ArrayList<DotFlipperView> shownViewList;
	private ArrayList<DotFlipperView> hiddenViewList;

	private Context context;
	/**
	 * One slot per dot, left to right; slots past the dot count are null, and with more than five
	 * pages a slot stands for a page only by position, as mapped in setPosition.
	 */
	private ImageView[] dotImageViews;
	private S11BitmapFactory bitmapFactory;

	private boolean isSmall;

	private final static int MAX_DOT_COUNT = 5;
	/**
	 * With more than five pages, the dot used for every page more than two places from both ends.
	 */
	private final static int CENTER_DOT_INDEX = 2;
	/**
	 * Id given to the bottom bar so the flipper can be placed ABOVE it inside this RelativeLayout.
	 */
	private final static int BOTTOM_LAYOUT_ID = 1;

	/**
	 * Index into shownViewList of the page on screen; it is 0 even when the list is empty, so
	 * getters that read it need at least one page.
	 */
	private int currentViewIndex;

	public DotFlipperLayout(Context context, S11BitmapFactory bitmapFactory, boolean isSmall, boolean isListViewSynching) {
		this(context, bitmapFactory, null, isSmall, isListViewSynching);
	}

	/**
	 * viewList may be null or empty, in which case no dot row is built until the first addView; a
	 * non-empty list is sorted in place and its first page is shown.
	 */
	public DotFlipperLayout(Context context, S11BitmapFactory bitmapFactory, ArrayList<DotFlipperView> viewList, boolean isSmall, boolean isListViewSynching) {
		super(context);

		this.context = context;
		// The flipper gets this layout so it can call back into it; isListViewSynching is only
		// passed through.
		flipperView = new FlipperView(context, this, isListViewSynching);
		this.bitmapFactory = bitmapFactory;
		this.isSmall = isSmall;
		dotImageViews = new ImageView[MAX_DOT_COUNT];


		setBackgroundColor(Color.BLACK);

		hiddenViewList = new ArrayList<DotFlipperView>();

		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		String leftText, rightText;


		// Empty labels still get text views, so they can be filled in when a page is added later.
		if (viewList == null || viewList.size() == 0) {
			shownViewList = new ArrayList<DotFlipperView>();
			leftText = "";
			rightText = "";
		}
		else {
			shownViewList = viewList;
			Collections.sort(viewList);
			for (DotFlipperView dotFlipperView: viewList) {
				// Registering as an observer lets update react when a page's flip type changes.
				dotFlipperView.addObserver(this);
			}
			DotFlipperView dotFlipperView = viewList.get(0);
			leftText = dotFlipperView.leftText;
			rightText = dotFlipperView.rightText;

			int dotImageMarginH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, metrics);

			dotLayout = new LinearLayout(context);
			dotLayout.setOrientation(LinearLayout.HORIZONTAL);

			// Flipper children are added in sorted order, so each child index matches its list
			// index.
			for (DotFlipperView view: viewList) {
				flipperView.addView(view.view);
			}

			int size = viewList.size ();

			// Up to five pages get one dot each, with the first dot lit.
			if (size <= MAX_DOT_COUNT) {
				for (int i = 0; i < size; i++) {
					dotImageViews[i] = new ImageView(context);
					if (i == 0) {
						dotImageViews[i].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_on));
					}
					else dotImageViews[i].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_off));
					dotImageViews[i].setPadding(dotImageMarginH, 0, dotImageMarginH, 0);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER_VERTICAL;
					dotLayout.addView(dotImageViews[i], params);
				}
			}
			else {
				// More pages than dots: five dots, with the first lit and the last drawn small to
				// show that more pages lie beyond it.
				for (int i = 0; i < MAX_DOT_COUNT; i++) {
					dotImageViews[i] = new ImageView(context);
					if (i == 0) {
						dotImageViews[i].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_on));
					}
					else if (i == 4) {
						dotImageViews[i].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_off_small));
					}
					else dotImageViews[i].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_off));
					dotImageViews[i].setPadding(dotImageMarginH, 0, dotImageMarginH, 0);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER_VERTICAL;
					dotLayout.addView(dotImageViews[i], params);
				}
			}
		}

		if (!isSmall) {
			int textLabelMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics);

			leftTextView = getTextView(context, leftText, textLabelMargin);
			rightTextView = getTextView(context, rightText, textLabelMargin);

			// The right label is set smaller than the 15 sp that getTextView applies.
			rightTextView.setTextSize(12);
		}

		bottomLayout = new RelativeLayout(context);

		final SimpleGestureFilter gestureFilter = new SimpleGestureFilter(context, this);

		// Returning true consumes every touch on the bar, so the gesture filter sees the whole
		// touch sequence and can report swipes to onSwipe.
		OnTouchListener onTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureFilter.onTouchEvent(event);
				return true;
			}
		};

		bottomLayout.setOnTouchListener(onTouchListener);

		bottomLayout.setId(BOTTOM_LAYOUT_ID);

		if (!isSmall) {
			RelativeLayout.LayoutParams leftTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			bottomLayout.addView(leftTextView, leftTextParams);

			RelativeLayout.LayoutParams rightTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

			bottomLayout.addView(rightTextView, rightTextParams);
		}

		// dotLayout is null when the layout starts empty; addView creates and attaches it later.
		if (dotLayout != null) {
			RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dotParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bottomLayout.addView(dotLayout, dotParams);
		}


		RelativeLayout.LayoutParams bottomLayoutParams;

		if (isSmall) bottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DOT_LAYOUT_SMALL_HEIGHT_DPI, metrics));
		else bottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DOT_LAYOUT_HEIGHT_DPI, metrics));
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(bottomLayout, bottomLayoutParams);


		android.widget.RelativeLayout.LayoutParams flipperViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The flipper fills whatever height the bar leaves above it.
		flipperViewParams.addRule(RelativeLayout.ABOVE, BOTTOM_LAYOUT_ID);
		addView(flipperView, flipperViewParams);

		currentViewIndex = 0;

		// setPosition first dims the dot at currentViewIndex, which is 0 here, then lights dot 0
		// again and sets the labels and flip type; it runs silently, so no fling callback fires
		// during construction.
		if (viewList != null && viewList.size() > 0) {
			setPosition(currentViewIndex, true);
			flipperView.setToScreen(currentViewIndex);
		}
	}

	/**
	 * Keeps only the shown page with this id and makes it current; the dot row must already exist,
	 * which holds once any page has been added.
	 */
	public void removeAllViews(int id) {		
		int indexToBeLeft = findViewIndex(id, true);
		DotFlipperView dotFlipperView = shownViewList.get(indexToBeLeft);

		currentViewIndex = 0;
		for (DotFlipperView view : shownViewList) {
			// Observers stay registered only on the kept page.
			if (view != dotFlipperView) view.deleteObserver(this);
		}
		shownViewList.clear();

		shownViewList.add(dotFlipperView);

		flipperView.removeAllViews();
		flipperView.addView(dotFlipperView.view);
		flipperView.setToScreen(0);

		if (!isSmall) {
			leftTextView.setText(dotFlipperView.leftText);
			rightTextView.setText(dotFlipperView.rightText);
		}

		dotLayout.removeAllViews();

		// The ImageView in slot 0 is reused for the single dot; the other slots are cleared, so
		// later addView calls create fresh dots at slot size - 1.
		for (int i = 1; i < MAX_DOT_COUNT; i++) {
			dotImageViews[i] = null;
		}
		
		Resources resources = getResources();
		dotImageViews[0].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_on));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		dotLayout.addView(dotImageViews[0], params);
		if (!isSmall) {
			leftTextView.setText(dotFlipperView.leftText);
			rightTextView.setText(dotFlipperView.rightText);
		}
		
		// The flip type is set directly here because setPosition is not called.
		flipperView.setFlipType(dotFlipperView.getFlipType());
	}

	/**
	 * Returns null when no shown page has this id.
	 */
	public DotFlipperView getView(int viewId) {
		int index = findViewIndex(viewId, true);

		if (index == -1) return null;
		return shownViewList.get(index);
	}

	/**
	 * Inserts a page at its sorted position while keeping the same page current, except that the
	 * first page added to an empty layout becomes current.
	 */
	public void addView(DotFlipperView dotFlipperView) {
		int currentViewId = -1;
		int size = shownViewList.size ();

		Resources resources = getResources();

		// The current dot is dimmed using the size before the insert and the same mapping as
		// setPosition, while its old slot can still be worked out.
		if (size > 0) {
			// The current page is remembered by id because sorting can shift its index.
			currentViewId = shownViewList.get(currentViewIndex).id;

			if (size <= MAX_DOT_COUNT) dotImageViews[currentViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_off));
			else if (currentViewIndex <= CENTER_DOT_INDEX) dotImageViews[currentViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_off));
			else if (size - currentViewIndex - 1 <= CENTER_DOT_INDEX) dotImageViews[MAX_DOT_COUNT - size + currentViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_off));
			else dotImageViews[CENTER_DOT_INDEX].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_off));
		}


		dotFlipperView.addObserver(this);
		shownViewList.add(dotFlipperView);
		size++;
		// Collections.sort is stable, so a page whose order equals that of an existing page lands
		// after it.
		Collections.sort(shownViewList);

		int newViewIndex = findViewIndex(dotFlipperView.id, true);

		// Inserting at the sorted index keeps the flipper's child order equal to the list order.
		flipperView.addView(dotFlipperView.view, newViewIndex);

		if (size <= MAX_DOT_COUNT) {
			DisplayMetrics metrics = resources.getDisplayMetrics();
			int dotImageMarginH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, metrics);

			// The new dot always goes at the right end: dots carry no page identity, only which
			// slot is lit, so appending one is enough.
			dotImageViews[size - 1] = new ImageView(context);
			dotImageViews[size - 1].setPadding(dotImageMarginH, 0, dotImageMarginH, 0);

			// For the first page ever added, build the dot row, attach it to the bar and make the
			// page current.
			if (dotLayout == null) {
				dotLayout = new LinearLayout(context);
				dotLayout.setOrientation(LinearLayout.HORIZONTAL);

				RelativeLayout.LayoutParams dotLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dotLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				bottomLayout.addView(dotLayout, dotLayoutParams);

				dotImageViews[size - 1].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_on));

				if (!isSmall) {
					leftTextView.setText(dotFlipperView.leftText);
					rightTextView.setText(dotFlipperView.rightText);
				}

				currentViewIndex = 0;
				flipperView.setFlipType(dotFlipperView.getFlipType());
			}
			else {
				// Re-find the current page, since an insert before it moves it right by one; for
				// example, current at index 1 and a new page sorting to index 0 gives index 2.
				currentViewIndex = findViewIndex(currentViewId, true);
				flipperView.setToScreen(currentViewIndex);

				// If the current page now sits in the new last slot, that slot is lit; otherwise
				// the new dot is dimmed and the current page's dot is lit.
				if (size - 1 == currentViewIndex) dotImageViews[currentViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_on));
				else {
					dotImageViews[size - 1].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_off));
					dotImageViews[currentViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_on));
				}
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			dotLayout.addView(dotImageViews[size - 1], params);
		}
		else {
			// Six or more pages: no dot is added, and the lit slot and small end dots are redrawn
			// with the setPosition mapping for the current page's new index.
			currentViewIndex = findViewIndex(currentViewId, true);
			flipperView.setToScreen(currentViewIndex);

			if (currentViewIndex <= CENTER_DOT_INDEX) {
				if (currentViewIndex == 0) dotImageViews[0].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
				else {
					dotImageViews[currentViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
					dotImageViews[0].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
				}
				dotImageViews[MAX_DOT_COUNT - 1].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off_small));
			}
			else if (size - currentViewIndex - 1 <= CENTER_DOT_INDEX) {
				if (size - currentViewIndex - 1 == 0) dotImageViews[MAX_DOT_COUNT - 1].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
				else {
					dotImageViews[MAX_DOT_COUNT - size + currentViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
					dotImageViews[MAX_DOT_COUNT - 1].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
				}
				dotImageViews[0].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off_small));
			}
			else {
				dotImageViews[CENTER_DOT_INDEX].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
				dotImageViews[0].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off_small));
				dotImageViews[MAX_DOT_COUNT - 1].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off_small));
			}
		}
	}

	/**
	 * The id must be shown. Removing the current view makes the one before it current, or the one
	 * after it when it is the first; removing the only view leaves none current.
	 */
	public void removeView(int id) {
		int viewIndexToBeRemoved = findViewIndex(id, true);
		DotFlipperView dotFlipperViewToBeRemoved = shownViewList.get(viewIndexToBeRemoved);

		int currentViewId, size = shownViewList.size();

		if (currentViewIndex == viewIndexToBeRemoved) {
			// The new current page is chosen before the removal: the previous page, or else the
			// next one at index 1; with a single page, index 0 is the page itself, so
			// findViewIndex then returns -1.
			currentViewId = shownViewList.get(currentViewIndex > 0 ? currentViewIndex - 1 : Math.min(1, size - 1)).id;
			shownViewList.remove(viewIndexToBeRemoved);
			currentViewIndex = findViewIndex(currentViewId, true);
		}
		else {
			currentViewId = shownViewList.get(currentViewIndex).id;
			shownViewList.remove(viewIndexToBeRemoved);
			currentViewIndex = findViewIndex(currentViewId, true);
		}

		dotFlipperViewToBeRemoved.deleteObserver(this);
		flipperView.removeView(dotFlipperViewToBeRemoved.view);
		// With five pages or fewer, each page had its own dot, so one dot is dropped; any dot can
		// go because all of them are redrawn below.
		if (size <= MAX_DOT_COUNT) dotLayout.removeViewAt(dotLayout.getChildCount() - 1);

		int max = Math.min(shownViewList.size(), MAX_DOT_COUNT);

		Resources resources = getResources();

		// All remaining dots are reset to plain off, which also clears the small end images when
		// the count drops from six to five.
		for (int i = 0; i < max; i++) {
			dotImageViews[i].setImageBitmap(bitmapFactory.getBitmapFromResource(resources, R.drawable.led_yellow_off));
		}
		for (int i = max; i < MAX_DOT_COUNT; i++) {
			dotImageViews[i] = null;
		}

		// displayView finds the index again and lights its dot silently, so no fling callback
		// runs.
		displayView(currentViewId);
	}

	public int getFlipperWidth() {
		return flipperView.getWidth();
	}

	public int getFlipperHeight() {
		return flipperView.getHeight();
	}

	/**
	 * A null text leaves that title unchanged; the on-screen label changes only when the page is
	 * current and the labels exist.
	 */
	public void setTitles(int id, String leftText, String rightText) {
		int index = findViewIndex(id, true);
		DotFlipperView view = shownViewList.get(index);

		int currentId = getCurrentViewId();
		
		if (leftText != null) {
			view.leftText = leftText;
			if (currentId == id && !isSmall) leftTextView.setText(leftText);
		}

		if (rightText != null) {
			view.rightText = rightText;
			if (currentId == id && !isSmall) rightTextView.setText(rightText);
		}
	}
	
	/**
	 * Both this method and getCurrentViewId need at least one shown page.
	 */
	public boolean isCurrent(int viewId) {
		return viewId == (shownViewList.get(currentViewIndex)).id;
	}

	public int getCurrentViewId() {
		DotFlipperView view = shownViewList.get(currentViewIndex);
		return view.id;
	}
	
	/**
	 * Moves to page 0 silently, so no fling callback runs.
	 */
	public void displayFirstView() {
		setPosition(0, true);
		flipperView.setToScreen(0);
	}

	/**
	 * An id that is not shown gives -1, which setPosition ignores.
	 */
	public void displayView(int viewId) {
		int viewIndex = findViewIndex(viewId, true);
		setPosition(viewIndex, true);
		flipperView.setToScreen(viewIndex);
	}

	/**
	 * Makes newViewIndex current by updating the labels, dimming the old dot, lighting the new one
	 * and applying the page's flip type; an index outside the list does nothing, and the flipper
	 * is left for the caller to move.
	 */
	protected void setPosition(int newViewIndex, boolean isSilent) {
		int size = shownViewList.size();
		if (newViewIndex >= 0 && newViewIndex < size) {
			DotFlipperView newView = shownViewList.get(newViewIndex);

			if (!isSmall) {
				leftTextView.setText(newView.leftText);
				rightTextView.setText(newView.rightText);
			}

			// Dim the old dot. With more than five pages, the first three pages map to slots 0 to
			// 2, the last three to slot MAX_DOT_COUNT - size + index and the rest to the center
			// slot; with 8 pages, for example, index 6 maps to slot 3, index 7 to slot 4 and index
			// 4 to slot 2.
			if (size <= MAX_DOT_COUNT) dotImageViews[currentViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
			else if (currentViewIndex <= CENTER_DOT_INDEX) dotImageViews[currentViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
			else if (size - currentViewIndex - 1 <= CENTER_DOT_INDEX) dotImageViews[MAX_DOT_COUNT - size + currentViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
			else dotImageViews[CENTER_DOT_INDEX].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));

			// With more views than dots, the middle dot stands for every view not near either end.
			if (size <= MAX_DOT_COUNT) dotImageViews[newViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
			else {
				// Near the start, the first dot is plain off unless it is the lit one, and the
				// last dot is small because more pages follow.
				if (newViewIndex <= CENTER_DOT_INDEX) {
					if (newViewIndex == 0) dotImageViews[0].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
					else {
						dotImageViews[newViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
						dotImageViews[0].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
					}
					dotImageViews[MAX_DOT_COUNT - 1].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off_small));
				}
				else if (size - newViewIndex - 1 <= CENTER_DOT_INDEX) {
					if (size - newViewIndex - 1 == 0) dotImageViews[MAX_DOT_COUNT - 1].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
					else {
						dotImageViews[MAX_DOT_COUNT - size + newViewIndex].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
						dotImageViews[MAX_DOT_COUNT - 1].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off));
					}
					dotImageViews[0].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off_small));
				}
				else {
					// In the middle, both end dots are small to show that pages lie on both sides.
					dotImageViews[CENTER_DOT_INDEX].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_on));
					dotImageViews[0].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off_small));
					dotImageViews[MAX_DOT_COUNT - 1].setImageBitmap(bitmapFactory.getBitmapFromResource(getResources(), R.drawable.led_yellow_off_small));
				}
			}

			currentViewIndex = newViewIndex;
			// A change that is not silent calls the new page's fling callback with its id.
			if (!isSilent && newView.onFlingCallBack != null) newView.onFlingCallBack.process(newView.id);
			
			flipperView.setFlipType(newView.getFlipType());
		}
	}

	/**
	 * Linear search by id in the shown or hidden list; returns the first match, or -1 if there is
	 * none.
	 */
	private int findViewIndex(int id, boolean isShown) {
		ArrayList<DotFlipperView> list;
		if (isShown) list = shownViewList;
		else list = hiddenViewList;

		int i, size = list.size();

		for (i = 0; i < size; i++) {
			DotFlipperView view = list.get(i);
			if (view.id == id) return i;
		}

		return -1;
	}

	/**
	 * Builds a label in bold sans-serif, light gray on a transparent background at 15 sp, with
	 * xMargin pixels of padding on the left and right.
	 */
	private static final TextView getTextView(Context context, String value, int xMargin) {
		TextView textView = new TextView(context);

		textView.setText(value);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setTextColor(Color.LTGRAY);
		textView.setTextSize(15f);
		textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		textView.setPadding(xMargin, 0, xMargin, 0);

		return textView;
	}
	
	/**
	 * Double taps are not handled; returning false leaves them unconsumed.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public void onSwipe(int direction) {
		// SWIPE_RIGHT steps back one view and SWIPE_LEFT forward one; at either end the swipe is ignored.
		// setPosition runs first and silently, so snapToScreen receives the new index and fires the
		// fling callback once.
		switch(direction) {
		case SimpleGestureFilter.SWIPE_RIGHT:
			if (currentViewIndex > 0){ 
				setPosition(currentViewIndex - 1, true);
				flipperView.snapToScreen(currentViewIndex);
			}
			break;

		case SimpleGestureFilter.SWIPE_LEFT:
			if (currentViewIndex < shownViewList.size() - 1){
				setPosition(currentViewIndex + 1, true);
				flipperView.snapToScreen(currentViewIndex);
			}
			break;
		}		
	}

	/**
	 * Observer callback from a page: only the current page's flip type reaches the flipper, and
	 * other pages' flip types are applied by setPosition when they become current.
	 */
	@Override
	public void update(Observable observable, Object arg) {
		DotFlipperView dotFlipperView = (DotFlipperView) observable;
		if (dotFlipperView.id == getCurrentViewId()) flipperView.setFlipType(dotFlipperView.getFlipType());
	}
}
