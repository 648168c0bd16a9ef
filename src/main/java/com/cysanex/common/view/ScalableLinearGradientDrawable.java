/*
 * Fills one band of the bounds with a two-color linear gradient; the band's depth along the chosen
 * orientation is the bounds' height or width times the scaling factor. Each draw builds a new
 * gradient from the current bounds and sets it on the single fill paint, and the horizontal cases
 * rotate the canvas so a vertical gradient serves them too.
 */
package com.cysanex.common.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class ScalableLinearGradientDrawable extends Drawable {

	public enum Orientation {
		LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM, BOTTOM_TOP
	}

	private int colorStart;
	private int colorEnd;
	private Paint paint;
	private Orientation type;
	private float scalingFactor;

	public ScalableLinearGradientDrawable(Orientation type, int colorStart, int colorEnd, float scalingFactor) {
		super();
		this.type = type;
		this.colorStart = colorStart;
		this.colorEnd = colorEnd;
		this.scalingFactor = scalingFactor;
		this.paint = new Paint();
		this.paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect rect = this.getBounds();

		// Saved so the translate and rotate of the horizontal cases are undone by the restore
		// before anything else draws on the same canvas.
		canvas.save();

		switch (type) {
			case BOTTOM_TOP:
				// For a height of 100 and a factor of 0.3, yTop is 70, so the band spans 70 to 100
				// with colorStart at 70 and colorEnd at the bottom.
				float yTop = rect.height() * (1 - this.scalingFactor);
				LinearGradient btGrad = new LinearGradient(0, yTop, 0, rect.height(),
						colorStart, colorEnd, Shader.TileMode.CLAMP);
				paint.setShader(btGrad);
				canvas.drawRect(0, yTop, rect.width(), rect.height(), paint);
				break;
			case LEFT_RIGHT:
				canvas.translate(0, rect.height());
				// From the bottom-left corner, the rotated canvas x axis runs up and y runs right,
				// so the band covers the left part; a width of 200 with a factor of 0.5 gives 100
				// px.
				canvas.rotate(-90);
				float newHeight = rect.width() * this.scalingFactor;
				LinearGradient lrGrad = new LinearGradient(0, 0, 0, newHeight,
						colorStart, colorEnd, Shader.TileMode.CLAMP);
				paint.setShader(lrGrad);
				canvas.drawRect(0, 0, rect.height(), newHeight, paint);
				break;
			case TOP_BOTTOM:
				// The band covers the top part, from 0 to height * factor.
				float yBottom = rect.height() * this.scalingFactor;
				LinearGradient tbGrad = new LinearGradient(0, 0, 0, yBottom,
						colorStart, colorEnd, Shader.TileMode.CLAMP);
				paint.setShader(tbGrad);
				canvas.drawRect(0, 0, rect.width(), yBottom, paint);
				break;
			case RIGHT_LEFT:
				// Mirror of LEFT_RIGHT: from the top-right corner the canvas y axis runs right to
				// left, so the band spans the right part.
				canvas.translate(rect.width(), 0);
				canvas.rotate(90);
				float bandWidth = rect.width() * this.scalingFactor;
				LinearGradient rlGrad = new LinearGradient(0, 0, 0, bandWidth,
						colorStart, colorEnd, Shader.TileMode.CLAMP);
				paint.setShader(rlGrad);
				canvas.drawRect(0, 0, rect.height(), bandWidth, paint);
				break;
		}

		canvas.restore();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

}
