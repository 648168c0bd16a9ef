/*
 * Spinner adapter that builds each row in code as an icon followed by bold text. The icon bitmap
 * comes from bitmapFactory by the item's resource id, and the text comes from the item's value.
 * The closed spinner view and the drop-down rows share the same styling and differ only in
 * vertical padding. New rows store a holder of their two views as the tag, recycled rows only get
 * new text and a new icon, and item ids are the items' integer keys.
 */
package com.cysanex.common.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.common.S11BitmapFactory;
import com.cysanex.common.UtilsLayout;
import com.cysanex.common.data.IntKeyValueResource;

public class IntKeyValueResourceSpinnerAdapter extends ArrayAdapter<IntKeyValueResource> {

	private S11BitmapFactory bitmapFactory;
	private final int spx;
	private final int px;
	private final int py;
	private final int colorText;
	private final int colorShadow;

	public IntKeyValueResourceSpinnerAdapter(Context context, S11BitmapFactory bitmapFactory,
			IntKeyValueResource[] objects, int colorText, int colorShadow) {
		// Resource 0 is passed because both row kinds are built in code by the overrides below.
		super(context, 0, objects);
		this.bitmapFactory = bitmapFactory;
		this.colorText = colorText;
		this.colorShadow = colorShadow;

		// Dip values are converted to whole pixels once and truncated by the int cast: at a
		// density of 1.5, 1, 10 and 12 dip become 1, 15 and 18 pixels.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		this.spx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, dm);
		this.px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, dm);
		this.py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0F, dm);
	}

	class IntKeyValueResourceHolder {
		TextView textView;
		ImageView imageView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		IntKeyValueResource item = getItem(position);
		if (convertView == null) {
			IntKeyValueResourceHolder holder = new IntKeyValueResourceHolder();
			holder.textView = new TextView(parent.getContext());
			holder.textView.setText(item.getValue());
			holder.textView.setTextSize(16F);
			holder.textView.setEllipsize(TextUtils.TruncateAt.END);
			holder.textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			holder.textView.setTextColor(colorText);
			// spx is used as the shadow radius and both offsets, giving a one-dip shadow down and
			// to the right.
			holder.textView.setShadowLayer(spx, spx, spx, colorShadow);
			// Drop-down rows get py above and below, making them taller than the closed spinner
			// view, which has no vertical padding.
			holder.textView.setPadding(px, py, px, py);

			holder.imageView = new ImageView(parent.getContext());
			holder.imageView.setImageBitmap(bitmapFactory.getBitmapFromResource(parent.getContext().getResources(),
					item.getResourceId()));
			// The icon has no right padding because the text's left padding px already separates
			// the two.
			holder.imageView.setPadding(px, py, 0, py);

			LinearLayout line = UtilsLayout.renderLinearHorizontalCentered(parent.getContext(),
					holder.imageView, holder.textView);
			line.setTag(holder);
			convertView = line;
		} else {
			// Only the content changes per item; color, typeface, shadow and padding were set when
			// the row was created and carry over.
			IntKeyValueResourceHolder holder = (IntKeyValueResourceHolder) convertView.getTag();
			holder.textView.setText(item.getValue());
			holder.imageView.setImageBitmap(bitmapFactory.getBitmapFromResource(parent.getContext().getResources(),
					item.getResourceId()));
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IntKeyValueResource item = getItem(position);
		if (convertView == null) {
			IntKeyValueResourceHolder holder = new IntKeyValueResourceHolder();
			holder.textView = new TextView(parent.getContext());
			holder.textView.setText(item.getValue());
			holder.textView.setTextSize(16F);
			holder.textView.setEllipsize(TextUtils.TruncateAt.END);
			holder.textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			holder.textView.setTextColor(colorText);
			holder.textView.setShadowLayer(spx, spx, spx, colorShadow);
			holder.textView.setPadding(px, 0, px, 0);

			holder.imageView = new ImageView(parent.getContext());
			holder.imageView.setImageBitmap(bitmapFactory.getBitmapFromResource(parent.getContext().getResources(),
					item.getResourceId()));
			holder.imageView.setPadding(px, 0, 0, 0);

			LinearLayout line = UtilsLayout.renderLinearHorizontalCentered(parent.getContext(),
					holder.imageView, holder.textView);
			line.setTag(holder);
			convertView = line;
		} else {
			IntKeyValueResourceHolder holder = (IntKeyValueResourceHolder) convertView.getTag();
			holder.textView.setText(item.getValue());
			holder.imageView.setImageBitmap(bitmapFactory.getBitmapFromResource(parent.getContext().getResources(),
					item.getResourceId()));
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		IntKeyValueResource keyValue = getItem(position);
		return keyValue.getKey();
	}
}
