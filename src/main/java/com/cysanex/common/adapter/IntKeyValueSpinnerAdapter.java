/*
 * Spinner adapter over a fixed array of IntKeyValue items that shows each item's value as bold,
 * sans-serif, single-line text with a drop shadow, in the text and shadow colors the caller passes
 * in. The constructor converts 1, 10 and 12 dp into whole pixels once for the screen density, and
 * both view methods reuse these values for the shadow and the padding. The closed spinner and its
 * drop-down list get the same styled TextView, except that the closed view also centers its text
 * horizontally.
 */
package com.cysanex.common.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysanex.common.data.IntKeyValue;

public class IntKeyValueSpinnerAdapter extends ArrayAdapter<IntKeyValue> {

	private final int colorText;
	private final int colorShadow;

	private int spx;
	private int px;
	private int py;

	public IntKeyValueSpinnerAdapter(Context context, IntKeyValue[] objects, int colorText, int colorShadow) {
		super(context, 0, objects);
		this.colorText = colorText;
		this.colorShadow = colorShadow;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// applyDimension returns a float that the cast truncates: at density 1.5, 1 dp gives 1.5
		// and is stored as 1, while 10 dp and 12 dp give 15 and 18.
		spx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		IntKeyValue keyValue = getItem(position);

		if (convertView != null) {
			((TextView) convertView).setText(keyValue.getValue());
		}

		TextView tv = new TextView(parent.getContext());
		tv.setText(keyValue.getValue());
		tv.setBackgroundDrawable(null);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		tv.setTextColor(colorText);
		tv.setTextSize(16);
		tv.setShadowLayer(spx, spx, spx, colorShadow);
		tv.setPadding(px, py, px, py);
		return tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		IntKeyValue keyValue = getItem(position);

		if (convertView != null) {
			((TextView) convertView).setText(keyValue.getValue());
		}

		TextView tv = new TextView(parent.getContext());
		tv.setText(keyValue.getValue());
		tv.setBackgroundDrawable(null);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		tv.setTextColor(colorText);
		tv.setTextSize(16);
		tv.setShadowLayer(spx, spx, spx, colorShadow);
		tv.setPadding(px, py, px, py);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		return tv;
	}

	@Override
	public long getItemId(int position) {
		IntKeyValue keyValue = getItem(position);
		// The item's int key widens to long and becomes the row id, so selection by id follows the
		// keys rather than the positions.
		return keyValue.getKey();
	}

}
