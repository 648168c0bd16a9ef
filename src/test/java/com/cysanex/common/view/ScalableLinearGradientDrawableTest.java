/*
 * Checks which part of a 300 x 200 box the scalable gradient drawable paints for each orientation
 * and scaling factor. It draws onto a canvas that records rectangle, translate and rotate calls as
 * strings. Vertical orientations give one plain rectangle, while horizontal ones first move and
 * turn the canvas so that a rectangle of bounds height by scaled width lands in the wanted half.
 */
package com.cysanex.common.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScalableLinearGradientDrawableTest {

	/**
	 * Shared by every draw call. draw clears it first, so each result holds one drawing's calls,
	 * but it is the same list object each time.
	 */
	private final List<String> calls = new ArrayList<String>();
	/** Records where the drawable paints. */
	private final Canvas canvas = new Canvas() {
		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			calls.add("rect " + left + " " + top + " " + right + " " + bottom);
		}

		@Override
		public void translate(float dx, float dy) {
			calls.add("translate " + dx + " " + dy);
		}

		@Override
		public void rotate(float degrees) {
			calls.add("rotate " + degrees);
		}
	};

	private List<String> draw(ScalableLinearGradientDrawable.Orientation orientation, float scalingFactor) {
		calls.clear();
		ScalableLinearGradientDrawable drawable = new ScalableLinearGradientDrawable(orientation, Color.RED,
				Color.BLUE, scalingFactor);
		// A 300 x 200 box at 0,0 keeps the expected coordinates plain: for BOTTOM_TOP at 0.25 the
		// rectangle's top is 200 - 0.25 * 200 = 150.
		drawable.setBounds(0, 0, 300, 200);
		drawable.draw(canvas);
		return calls;
	}

	@Test
	public void fillsTheScaledPartOfItsBounds() {
		// The bottom quarter of 300 x 200.
		assertEquals(Arrays.asList("rect 0.0 150.0 300.0 200.0"), draw(ScalableLinearGradientDrawable.Orientation.BOTTOM_TOP, 0.25f));
		// The left half: turned so that the canvas y axis runs left to right over 150 px.
		assertEquals(Arrays.asList("translate 0.0 200.0", "rotate -90.0", "rect 0.0 0.0 200.0 150.0"),
				draw(ScalableLinearGradientDrawable.Orientation.LEFT_RIGHT, 0.5f));
		// The top half, and the right half turned the other way.
		assertEquals(Arrays.asList("rect 0.0 0.0 300.0 100.0"), draw(ScalableLinearGradientDrawable.Orientation.TOP_BOTTOM, 0.5f));
		// After translating by the width and rotating by +90, the canvas x axis runs down and its
		// y axis runs left from x 300, so y 0..150 covers x 300..150.
		assertEquals(Arrays.asList("translate 300.0 0.0", "rotate 90.0", "rect 0.0 0.0 200.0 150.0"),
				draw(ScalableLinearGradientDrawable.Orientation.RIGHT_LEFT, 0.5f));
	}
}
