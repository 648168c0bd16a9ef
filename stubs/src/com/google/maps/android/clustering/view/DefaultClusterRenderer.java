// Stand-in for android-maps-utils' cluster renderer (com.google.maps.android.clustering.view): draws
// the marker images, a plain blue disc with the given text in white.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Every marker image is the same 40 dp blue disc, whatever the count, unlike android-maps-utils,
 * whose renderer shades clusters by size.
 */
public class DefaultClusterRenderer {
	private final int size;
	private final Paint discPaint;
	private final Paint textPaint;

	public DefaultClusterRenderer(Context context) {
		final float density = context.getResources().getDisplayMetrics().density;
		size = (int) (40 * density);
		discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		discPaint.setColor(Color.rgb(0x33, 0x66, 0xCC));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public Bitmap getClusterBitmap(String text) {
		final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, discPaint);
		canvas.drawText(text, size / 2f, (size - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
		return bitmap;
	}
}
