/*
 * Merges several sections into one list, where each section is a header row from headerAdapter
 * followed by the rows of one or more S11ArrayAdapter instances in order. headerAdapter item i and
 * contentAdapterList entry i describe the same section, and addSection and clear keep the two in
 * step. Every position-based method walks the sections from the start, subtracting each section's
 * size (one header plus its content counts) until the position falls inside one. It then forwards
 * the call to the header or content adapter with a local index.
 */
package com.cysanex.common.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class HeaderContentAdapter<T, C> extends S11BaseAdapter {

	private ArrayAdapter<T> headerAdapter;
	private ArrayList<S11ArrayAdapter<C>[]> contentAdapterList;

	public HeaderContentAdapter(Context context, ArrayAdapter<T> headerAdapter) {
		this.headerAdapter = headerAdapter;
		// Existing header items are removed so that headerAdapter's indexes line up with the
		// section list, which starts out empty.
		headerAdapter.clear();
		contentAdapterList = new ArrayList<S11ArrayAdapter<C>[]>();
	}

	@SuppressWarnings("unchecked")
	public void addSection(T header, S11ArrayAdapter<C>... contentArray) {
		headerAdapter.add(header);
		contentAdapterList.add(contentArray);
	}

	public void clear() {
		headerAdapter.clear();
		contentAdapterList.clear();
	}

	/**
	 * Returns the live list, so changes made through it bypass headerAdapter and the one-to-one
	 * pairing with headers is no longer kept.
	 */
	public ArrayList<S11ArrayAdapter<C>[]> getContentAdapterList() {
		return contentAdapterList;
	}

	@Override
	public Object getItem(int position) {
		int contentAdapterListSize = contentAdapterList.size();
		for (int i = 0; i < contentAdapterListSize; i++) {
			S11ArrayAdapter<C>[] contentAdapterArray = contentAdapterList.get(i);
			if (position == 0)
				return headerAdapter.getItem(i);
			int contentAdapterArraySize = 1;
			for (S11ArrayAdapter<C> contentAdapter : contentAdapterArray) {
				contentAdapterArraySize += contentAdapter.getCount();
				if (position < contentAdapterArraySize) {
					// index within this adapter
					return contentAdapter.getItem(position - contentAdapterArraySize + contentAdapter.getCount());
				}
			}
			position -= contentAdapterArraySize; // ramener le position dans le
													// [0, nb d'item de la
													// section suivante)
		}
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (S11ArrayAdapter<C>[] contentAdapterArray : contentAdapterList) {
			count++; // pour le header
			for (S11ArrayAdapter<C> contentAdapter : contentAdapterArray) {
				count += contentAdapter.getCount();
			}
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int contentAdapterListSize = contentAdapterList.size();
		for (int i = 0; i < contentAdapterListSize; i++) {
			S11ArrayAdapter<C>[] contentAdapterArray = contentAdapterList.get(i);
			if (position == 0)
				return headerAdapter.getItemViewType(i);
			int contentAdapterArraySize = 1;
			for (S11ArrayAdapter<C> contentAdapter : contentAdapterArray) {
				contentAdapterArraySize += contentAdapter.getCount();
				if (position < contentAdapterArraySize) {
					return contentAdapter.getItemViewType(position - contentAdapterArraySize
							+ contentAdapter.getCount());
				}
			}
			position -= contentAdapterArraySize; // ramener le position dans le
													// [0, nb d'item de la
													// section suivante)
		}
		// -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE and is returned for positions past the end.
		return -1;
	}

	/**
	 * Returns the header of the section containing position, whether position is that header row
	 * or one of its content rows.
	 */
	public T getHeader(int position) {
		int contentAdapterListSize = contentAdapterList.size();
		for (int i = 0; i < contentAdapterListSize; i++) {
			S11ArrayAdapter<C>[] itemArray = contentAdapterList.get(i);
			if (position == 0)
				return headerAdapter.getItem(i);
			int itemArraySize = 1;
			for (S11ArrayAdapter<C> item : itemArray) {
				itemArraySize += item.getCount();
				if (position < itemArraySize) {
					return headerAdapter.getItem(i);
				}
			}
			position -= itemArraySize; // ramener le position dans le [0, nb
										// d'item de la section suivante)
		}
		return null;
	}

	@Override
	public boolean isEnabled(int position) {
		int itemArrayListSize = contentAdapterList.size();
		for (int i = 0; i < itemArrayListSize; i++) {
			S11ArrayAdapter<C>[] itemArray = contentAdapterList.get(i);
			if (position == 0)
				return headerAdapter.isEnabled(i);
			int itemArraySize = 1;
			for (S11ArrayAdapter<C> item : itemArray) {
				itemArraySize += item.getCount();
				if (position < itemArraySize) {
					return item.isEnabled(position - itemArraySize + item.getCount());
				}
			}
			position -= itemArraySize; // ramener le position dans le [0, nb
										// d'item de la section suivante)
		}
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Empty only when there are no sections; a section without content rows still shows its
		// header row.
		int itemArrayListSize = contentAdapterList.size();
		return itemArrayListSize == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int contentAdapterListSize = contentAdapterList.size();
		for (int i = 0; i < contentAdapterListSize; i++) {
			S11ArrayAdapter<C>[] contentAdapterArray = contentAdapterList.get(i);

			if (position == 0) {
				// ListView supplies a convertView of the same view type, so it is handed to the
				// header or content adapter as it is.
				return headerAdapter.getView(i, convertView, parent);
			}
			int contentAdapterArraySize = 1;
			for (S11ArrayAdapter<C> contentAdapter : contentAdapterArray) {
				contentAdapterArraySize += contentAdapter.getCount();
				if (position < contentAdapterArraySize) {
					return contentAdapter.getView(position - contentAdapterArraySize + contentAdapter.getCount(),
							convertView, parent);
				}
			}
			position -= contentAdapterArraySize; // recadré sur la taille de la
													// prochaine section.
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the flat position, so the ids of later rows shift when a section is added or
		// removed.
		return position;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int contentAdapterListSize = contentAdapterList.size();
		for (int i = 0; i < contentAdapterListSize; i++) {
			S11ArrayAdapter<C>[] contentAdapterArray = contentAdapterList.get(i);
			for (S11ArrayAdapter<C> contentAdapter : contentAdapterArray) {
				contentAdapter.onConfigurationChanged(newConfig);
			}
		}
	}
}
