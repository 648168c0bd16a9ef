/*
 * Adapter that turns an array of icon-and-text items into list rows, each inflated from a layout
 * the caller supplies. It writes each item's text and image into the TextView and ImageView found
 * by the ids given at construction. Each new row caches those two lookups in a holder stored as
 * the row's tag, so recycled rows skip findViewById.
 */
package com.cysanex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ArrayIconAdapter extends ArrayAdapter<ArrayIconAdapter.ArrayIconItem> {

	private LayoutInflater layoutInflater;
	private int layoutRessourceId;
	private int textRessourceId;
	private int iconRessourceId;

	public ArrayIconAdapter(Context context, ArrayIconItem[] items, int layoutRessourceId,
			int iconRessourceId, int textRessourceId) {
		super(context, -1, items);
		// The row resource given to ArrayAdapter is -1 because getView inflates layoutRessourceId
		// itself. With notify-on-change turned off, add, remove and similar calls do not refresh
		// the list, so the caller must call notifyDataSetChanged.
		setNotifyOnChange(false);
		layoutInflater = LayoutInflater.from(context);
		this.layoutRessourceId = layoutRessourceId;
		this.iconRessourceId = iconRessourceId;
		this.textRessourceId = textRessourceId;
	}

	public static class ArrayIconItem {

		public int iconRessourceId;
		public String value;

		public ArrayIconItem(int iconRessourceId, String value) {
			this.iconRessourceId = iconRessourceId;
			this.value = value;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArrayIconHolder holder;
		ArrayIconItem item = getItem(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(layoutRessourceId, null);
			holder = new ArrayIconHolder();
			holder.textView = (TextView) convertView.findViewById(textRessourceId);
			holder.imageView = (ImageView) convertView.findViewById(iconRessourceId);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder stored when this adapter inflated it, which is
			// what makes this cast hold.
			holder = (ArrayIconAdapter.ArrayIconHolder) convertView.getTag();
		}
		holder.textView.setText(item.value);
		holder.imageView.setImageResource(item.iconRessourceId);
		return convertView;
	}

	class ArrayIconHolder {
		TextView textView;
		ImageView imageView;
	}
}
