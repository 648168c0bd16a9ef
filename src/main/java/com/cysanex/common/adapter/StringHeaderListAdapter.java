/*
 * Adapter of header strings for a sectioned list. Each string is drawn as white, bold, centered
 * text with a dark gray shadow, over a top-to-bottom gradient between two colors the caller
 * chooses. For a new row, renderView fills a holder, and the holder's TextView is wrapped in a
 * horizontal LinearLayout that carries the holder as its tag. A recycled row only has its text
 * replaced through that tag. Every row reports itself as disabled, and change notification is off,
 * so callers that add strings must notify the list themselves.
 */
package com.cysanex.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.common.data.StringHeaderViewHolder;

public class StringHeaderListAdapter extends ArrayAdapter<String> {

	private Context context;
	private int gradientTopColor;
	private int gradientBottomColor;

	private int spx;
	private int px;
	private int py;

	public StringHeaderListAdapter(Context context, int gradientTopColor, int gradientBottomColor) {
		super(context, 0);
		this.context = context;
		this.gradientTopColor = gradientTopColor;
		this.gradientBottomColor = gradientBottomColor;
		setNotifyOnChange(false);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The casts truncate: at density 2, 1 dp and 10 dp become 2 and 20 pixels. The 1 dp value
		// is used for the shadow and the vertical padding, and the 10 dp value for the horizontal
		// padding.
		spx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String headerName = getItem(position);

		if (convertView != null) {
			// A recycled view must be a row built by this method, since its tag is read as the
			// holder.
			StringHeaderViewHolder vh = (StringHeaderViewHolder) convertView.getTag();
			vh.headerTextView.setText(headerName);
		}
		else {
			StringHeaderViewHolder holder = new StringHeaderViewHolder();
			renderView(holder, headerName, 255);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(holder.headerTextView, lp);
			layout.setTag(holder);

			convertView = layout;
		}

		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Creates a new TextView on every call and stores it in the holder, replacing any earlier one.
	 * The background is a new GradientDrawable that runs from the top color down to the bottom
	 * color.
	 */
	public final void renderView(StringHeaderViewHolder holder, String headerString, int alpha) {

		// create row for this header
		holder.headerTextView = new TextView(this.context);
		holder.headerTextView.setText(headerString);
		holder.headerTextView.setTextSize(16);
		holder.headerTextView.setTextColor(Color.WHITE);
		holder.headerTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		holder.headerTextView.setPadding(px, py, px, py);
		holder.headerTextView.setShadowLayer(spx, spx, spx, Color.DKGRAY);
		holder.headerTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { gradientTopColor, gradientBottomColor });
		holder.headerTextView.setBackgroundDrawable(d);
	}

}
