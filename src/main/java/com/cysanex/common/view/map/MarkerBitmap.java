/*
 * Holds one marker image and the largest cluster size it serves, and draws a count caption centred
 * on a copy of that image. The paint is set up once: bold black text with a white shadow, with the
 * text size and shadow offset scaled by screen density.
 */
package com.cysanex.common.view.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class MarkerBitmap {
	public final int maxSize;
	
	private final Bitmap bitmap;
	private final Paint paint;
	private int txtHeightOffset;
	
	public MarkerBitmap(Resources resources, Bitmap bitmap, int txtSize, int maxSize) {
		this.bitmap = bitmap;
		this.maxSize = maxSize;
		
		this.paint = new Paint();
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.BLACK);
		this.paint.setTextSize(txtSize * resources.getDisplayMetrics().density);
		this.paint.setTextAlign(Paint.Align.CENTER);
		final float shadowDx = 1.2f * resources.getDisplayMetrics().density;
		this.paint.setShadowLayer(shadowDx, shadowDx, shadowDx, Color.WHITE);
		this.paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		final Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
		// Ascent is negative, so subtracting this from the centre y centres the text vertically;
		// with ascent -28 and bottom 8, the offset is -10 and the baseline sits 10 px below
		// centre.
		this.txtHeightOffset = (int) ((fontMetrics.bottom + fontMetrics.ascent) / 2);
	}
	
	public Bitmap getBitmapDrawable() {
		return bitmap;
	}

	public Bitmap getBitmapDrawableWithCaption(String txt) {
		// Drawn on a mutable ARGB_8888 copy, so the shared source image stays free of captions.
		final Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		final Canvas canvas = new Canvas(result);
		canvas.drawText(txt, result.getWidth() / 2, result.getHeight() / 2 - txtHeightOffset, paint);

		return result;
	}
}
