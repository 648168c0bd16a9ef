/*
 * Checks the UtilsLayout builders by reading back the LayoutParams they set on each child:
 * weights, widths, heights, gravity and RelativeLayout rules. The params and rule helpers cast to
 * the params type that each builder is expected to use. A builder that placed its children in
 * another kind of parent would therefore fail here with a ClassCastException. The second test
 * measures and lays out a real row, to check where the child actually ends up rather than only its
 * params.
 */
package com.cysanex.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsLayoutTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static LinearLayout.LayoutParams params(View view) {
		return (LinearLayout.LayoutParams) view.getLayoutParams();
	}

	/**
	 * getRule gives the anchor view id for relative rules such as LEFT_OF, and RelativeLayout.TRUE
	 * for parent-alignment rules; the assertions compare against these values.
	 */
	private static int rule(View view, int verb) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(verb);
	}

	@Test
	public void layoutsShareTheWidthAsNamed() {
		View a = new View(context), b = new View(context), c = new View(context);
		// All but the last view share the free width equally; the last keeps its own size.
		LinearLayout layout = UtilsLayout.renderLinearHorizontalExpandLastRightAlign(context, a, b, c);
		// Of three views, the first two share the width, so each gets a weight of 0.5 and their
		// weights sum to 1.
		assertEquals(0.5f, params(a).weight, 0);
		assertEquals(0.5f, params(b).weight, 0);
		assertEquals(0f, params(c).weight, 0);
		assertEquals(Gravity.CENTER_VERTICAL, params(c).gravity);

		// The last view takes the rest of the width (or height, vertically).
		a = new View(context);
		b = new View(context);
		// The first child keeps WRAP_CONTENT, checked below, while the last child takes
		// MATCH_PARENT to fill the rest.
		layout = UtilsLayout.renderLinearHorizontalExpandLast(context, new View(context), a);
		assertEquals(LayoutParams.MATCH_PARENT, params(a).width);
		assertEquals(Gravity.BOTTOM, params(a).gravity);
		assertEquals(LayoutParams.WRAP_CONTENT, params(layout.getChildAt(0)).width);
		// b is the only view passed to the vertical builder, so it is both first and last: it
		// stretches in height but wraps its width.
		UtilsLayout.renderLinearVerticalCenteredExpandLast(context, b);
		assertEquals(LayoutParams.MATCH_PARENT, params(b).height);
		assertEquals(LayoutParams.WRAP_CONTENT, params(b).width);

		// Missing views are left out.
		assertEquals(2, UtilsLayout.renderLinearHorizontal(context, new View(context), null, new View(context)).getChildCount());

		// The right view is pinned right and the left one fills the width up to it.
		View left = new View(context), right = new View(context);
		UtilsLayout.renderHorizontalExpandRightAligned(context, left, right);
		// LEFT_OF must name the id that right holds after the builder has run, so that left ends
		// where right begins.
		assertEquals(right.getId(), rule(left, RelativeLayout.LEFT_OF));
		assertEquals(LayoutParams.MATCH_PARENT, left.getLayoutParams().width);
		assertEquals(RelativeLayout.TRUE, rule(right, RelativeLayout.ALIGN_PARENT_RIGHT));

		// The unit sits beside the amount, on the side named.
		TextView amount = new TextView(context), unit = new TextView(context);
		amount.setId(7);
		unit.setId(8);
		RelativeLayout amountLayout = UtilsLayout.renderAmountGravityLeft(context, amount, unit, 9);
		// The last argument becomes the id of the returned RelativeLayout, here 9.
		assertEquals(9, amountLayout.getId());
		assertEquals(7, rule(unit, RelativeLayout.RIGHT_OF));
		// The unit is anchored to the amount through the amount's id 7: it sits to the amount's
		// right and is aligned with its top.
		assertEquals(7, rule(unit, RelativeLayout.ALIGN_TOP));
		amount = new TextView(context);
		unit = new TextView(context);
		// In the right-gravity case only the unit needs an id, because the amount is placed
		// LEFT_OF the unit's id 8 and the unit itself is pinned to the parent's right.
		unit.setId(8);
		UtilsLayout.renderAmountGravityRight(context, amount, unit, 10);
		assertEquals(8, rule(amount, RelativeLayout.LEFT_OF));
		assertEquals(RelativeLayout.TRUE, rule(unit, RelativeLayout.ALIGN_PARENT_RIGHT));
	}

	@Test
	public void centredRightAlignedRowSitsRightAndMiddle() {
		// Space draws nothing, but its minimum size of 20 by 20 gives the child a definite size to
		// place.
		View view = new Space(context);
		view.setMinimumWidth(20);
		view.setMinimumHeight(20);
		LinearLayout row = UtilsLayout.renderLinearHorizontalCenteredRightAligned(context, view);
		row.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		row.layout(0, 0, 200, 100);
		// The row is exactly 200 by 100. Right alignment gives left = 200 - 20 = 180, and vertical
		// centring gives top = (100 - 20) / 2 = 40.
		assertEquals(180, view.getLeft());
		assertEquals(40, view.getTop());
	}
}
