/*
 * Static factory methods that each build a new LinearLayout or RelativeLayout in code and add the
 * given views with layout params chosen per method: orientation, the gravity of each child or of
 * the container, which child stretches, and, for the RelativeLayout variants, which edge or
 * sibling each view is pinned to. No state is kept between calls. Each call creates one container
 * and returns it, and the views passed in become its children, so a view must not already have a
 * parent when it is passed. The spinner adapter below uses renderLinearHorizontalCentered to lay
 * out its icon and text rows.
 */
package com.cysanex.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;

public class UtilsLayout {

	/**
	 * Stacks the views top to bottom in the given order, each measured at its own size and
	 * centered horizontally within the column; the column's own size is set by whoever adds it to
	 * a parent.
	 */
	public static final LinearLayout renderLinearVerticalCentered(Context context, View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (View view : views) {
			// A new params object is made for each child because addView attaches that instance to
			// the child, so sharing one would make later changes affect every child.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			layout.addView(view, params);
		}
		return layout;
	}

	/**
	 * Same as the method above, but every child gets the given width (in pixels, or a LayoutParams
	 * constant such as FILL_PARENT) while its height still wraps. With FILL_PARENT the children
	 * span the column, so the horizontal centering has no visible effect.
	 */
	public static final LinearLayout renderLinearVerticalCentered(Context context, int width, View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (View view : views) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			layout.addView(view, params);
		}
		return layout;
	}

	/**
	 * Column whose children line up on its right edge; the alignment only shows when the column is
	 * wider than a child, which depends on how the caller sizes the column.
	 */
	public static final LinearLayout renderLinearVerticalRightAligned(Context context, View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (View view : views) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT;
			layout.addView(view, params);
		}
		return layout;
	}

	/**
	 * Left-aligned counterpart of renderLinearVerticalRightAligned, with every child wrapping both
	 * its width and height.
	 */
	public static final LinearLayout renderLinearVerticalLeftAligned(Context context, View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (View view : views) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.LEFT;
			layout.addView(view, params);
		}
		return layout;
	}

	/**
	 * Unlike the other vertical builders, this takes a list of LinearLayout rows and sets no
	 * gravity, so each row sits at the column's default side at its wrapped size.
	 */
	public static final LinearLayout renderLinearVertical(Context context,
			ArrayList<LinearLayout> viewList) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (View view : viewList) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layout.addView(view, params);
		}
		return layout;
	}

	/**
	 * Each child is stretched to the column's width and keeps its own height, giving full-width
	 * rows stacked in the given order.
	 */
	public static final LinearLayout renderLinearVerticalLeftAlignedExpanded(Context context,
			View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (View view : views) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.LEFT;
			layout.addView(view, params);
		}
		return layout;
	}

	/**
	 * Builds a row where viewRight keeps its natural size at the right edge and viewLeft fills
	 * everything to its left. The right view is added first and given an id so that the left
	 * view's LEFT_OF rule can refer to it. Any id viewRight already had is overwritten, and the
	 * left view's FILL_PARENT width is cut back to the space before that anchor.
	 */
	public static final RelativeLayout renderHorizontalExpandRightAligned(Context context,
			View viewLeft, View viewRight) {
		RelativeLayout layout = new RelativeLayout(context);
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The same id is used in every container this method builds; it only has to be unique
		// among this RelativeLayout's children, because LEFT_OF is resolved among them.
		int id = 12321;
		viewRight.setId(id);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(viewRight, params);
		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.LEFT_OF, id);
		layout.addView(viewLeft, params);
		return layout;
	}

	/**
	 * Row of views at their natural size, placed left to right, each centered vertically within
	 * the row's height.
	 */
	public static final LinearLayout renderLinearHorizontalCentered(Context context, View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		for (View view : views) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			layout.addView(view, params);
		}
		return layout;
	}

	/**
	 * Same row as renderLinearHorizontalCentered, but each child is pinned to the top, so children
	 * of different heights line up along their top edges.
	 */
	public static final LinearLayout renderLinearHorizontalTop(Context context, View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		for (View view : views) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP;
			layout.addView(view, params);
		}
		return layout;
	}

	/**
	 * The container's gravity RIGHT pushes the whole group of children to the right end when the
	 * row is wider than their total width, while each child's CENTER_VERTICAL keeps it centered on
	 * the row's height.
	 */
	public static final LinearLayout renderLinearHorizontalCenteredRightAligned(Context context,
			View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.RIGHT);
		for (View view : views) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			layout.addView(view, params);
		}
		return layout;
	}

	/**
	 * Row that adds the views without explicit params, so each keeps the layout params it already
	 * carries or gets the LinearLayout defaults; null entries are skipped, which lets callers pass
	 * optional views directly.
	 */
	public static final LinearLayout renderLinearHorizontal(Context context, View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		for (View view : views) {
			if (view != null)
				layout.addView(view);
		}
		return layout;
	}

	/**
	 * List-based form of the method above, with the same skipping of null entries.
	 */
	public static final LinearLayout renderLinearHorizontal(Context context, ArrayList<? extends View> viewList) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		for (View view : viewList) {
			if (view != null)
				layout.addView(view);
		}
		return layout;
	}

	/**
	 * Requires at least one view: with an empty array, i stays 0 and views[0] throws
	 * ArrayIndexOutOfBoundsException. The loop stops one short of the end, leaving i on the last
	 * index for the final addView. For three views, views[0] and views[1] wrap and views[2] takes
	 * the rest of the width; all three sit on the row's bottom edge.
	 */
	public static final LinearLayout renderLinearHorizontalExpandLast(Context context, View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		int count = views.length;
		int i = 0;
		LinearLayout.LayoutParams params;
		for (; i < count - 1; i++) {
			// set other views in their original size
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			layout.addView(views[i], params);
		}
		// the last view is resized to take all the available free room of the
		// layout
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		layout.addView(views[i], params);
		return layout;
	}

	/**
	 * Same as renderLinearHorizontalExpandLast, with the same need for at least one view, but
	 * every child is centered vertically instead of sitting on the bottom edge.
	 */
	public static final LinearLayout renderLinearHorizontalCenteredExpandLast(Context context, View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		int count = views.length;
		int i = 0;
		LinearLayout.LayoutParams params;
		for (; i < count - 1; i++) {
			// set other views in their original size
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			layout.addView(views[i], params);
		}
		// the last view is resized to take all the available free room of the
		// layout
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(views[i], params);
		return layout;
	}

	/**
	 * Vertical counterpart: children stack top to bottom, centered horizontally. The last one
	 * keeps its own width but gets FILL_PARENT height, so it takes the height left below the
	 * others. An empty array throws at views[0].
	 */
	public static final LinearLayout renderLinearVerticalCenteredExpandLast(Context context, View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int count = views.length;
		int i = 0;
		LinearLayout.LayoutParams params;
		for (; i < count - 1; i++) {
			// set other views in their original size
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			layout.addView(views[i], params);
		}
		// the last view is resized to take all the available free room of the
		// layout
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(views[i], params);
		return layout;
	}

	/**
	 * Every child spans the column width. All but the last wrap their height, and the last fills
	 * the remaining height. At least one view is required, as views[i] is read after the loop.
	 */
	public static final LinearLayout renderLinearVerticalExpandLast(Context context, View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int count = views.length;
		int i = 0;
		LinearLayout.LayoutParams params;
		for (; i < count - 1; i++) {
			params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout.addView(views[i], params);
		}
		// the last view is resized to take all the available free room of the
		// layout
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.addView(views[i], params);
		return layout;
	}

	/**
	 * Pins one view to the left edge and the other to the right edge, both at natural size. Unlike
	 * renderHorizontalExpandRightAligned, the two views get no rule relative to each other, and
	 * their ids are left untouched.
	 */
	public static final RelativeLayout renderRelativeLayout(Context context, View viewLeftAligned,
			View viewRightAligned) {
		RelativeLayout layout = new RelativeLayout(context);
		LayoutParams params;
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addView(viewLeftAligned, params);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(viewRightAligned, params);
		return layout;
	}

	/**
	 * Row where all views but the last share the leftover width by equal weights, while the last
	 * keeps its natural size and so ends up at the right end. The weight is 1/(count - 1), so with
	 * four views each of the first three gets 1/3. With a single view, the float division gives
	 * Infinity without throwing, the loop is skipped and the weight goes unused. With no views,
	 * views[0] throws.
	 */
	public static final LinearLayout renderLinearHorizontalExpandLastRightAlign(Context context,
			View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		int count = views.length;
		LinearLayout.LayoutParams params;
		int i = 0;
		float weight = 1f / (count - 1);
		for (; i < count - 1; i++) {
			// other views share the free room of the layout
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.weight = weight;
			layout.addView(views[i], params);
		}
		// the last view is resized at WRAP_CONTENT
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(views[i], params);
		return layout;
	}

	/**
	 * Places amountText at the left edge and unitText directly to its right with their tops
	 * aligned. The rules refer to amountText by getId(), so the caller must have given it an id.
	 * The id argument is set on the returned container so that its own siblings can position
	 * against it.
	 */
	public static final RelativeLayout renderAmountGravityLeft(Context context, TextView amountText,
			TextView unitText, int id) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setId(id);

		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addView(amountText, params);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, amountText.getId());
		params.addRule(RelativeLayout.ALIGN_TOP, amountText.getId());
		layout.addView(unitText, params);
		return layout;
	}

	/**
	 * Mirror of renderAmountGravityLeft: unitText is pinned to the right edge first and amountText
	 * is placed to its left with their tops aligned, so here it is unitText that must carry an id.
	 */
	public static final RelativeLayout renderAmountGravityRight(Context context, TextView amountText,
			TextView unitText, int id) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setId(id);

		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(unitText, params);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.LEFT_OF, unitText.getId());
		params.addRule(RelativeLayout.ALIGN_TOP, unitText.getId());
		layout.addView(amountText, params);
		return layout;
	}

	/**
	 * Three-part row. legendText gets the fixed legendWidth at the left edge, centered vertically.
	 * unitText sits in the top right corner, and amountText is centered vertically just left of
	 * unitText. unitText must carry an id for the LEFT_OF rule, and the container takes the given
	 * id.
	 */
	public static final RelativeLayout renderAmountLayout(Context context, TextView legendText,
			TextView amountText, TextView unitText, int legendWidth, int fivePx, int id) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setId(id);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(legendWidth,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// Leaves fivePx pixels of empty space on the legend's right side within its fixed width.
		// This call replaces all four padding values of the caller's TextView, setting left, top
		// and bottom to zero.
		legendText.setPadding(0, 0, fivePx, 0);
		layout.addView(legendText, params);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(unitText, params);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.LEFT_OF, unitText.getId());
		layout.addView(amountText, params);
		return layout;
	}
}
