/*
 * Stand-in for the cards library it.gmariotti.cardslib, written for this project from the app's
 * calls (no registry serves the library).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

/**
 * Shows the rows of a CardArrayAdapter with a title row for each CardSection above the card at its
 * position. Changes of the card adapter are passed on.
 */
public class SectionedCardAdapter extends BaseAdapter {
	private Context context;
	private CardArrayAdapter cardArrayAdapter;

	/**
	 * The sections by their row in this list.
	 */
	private SparseArray<CardSection> cardSections = new SparseArray<CardSection>();

	public SectionedCardAdapter(Context context, CardArrayAdapter cardArrayAdapter) {
		this.context = context;
		this.cardArrayAdapter = cardArrayAdapter;
		cardArrayAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Sections are added in the order of their cards, each below the ones added before.
	 */
	public void addCardSection(CardSection cardSection) {
		cardSection.sectionedPosition = cardSection.firstPosition + cardSections.size();
		cardSections.put(cardSection.sectionedPosition, cardSection);
	}

	/**
	 * @return the sections by their row in this list; changes to it show after notifyDataSetChanged
	 */
	public SparseArray<CardSection> getCardSections() {
		return cardSections;
	}

	/**
	 * @return the card adapter's position of the card in this list's row position
	 */
	private int getCardPosition(int position) {
		int sectionsAbove = 0;
		while (sectionsAbove < cardSections.size() && cardSections.keyAt(sectionsAbove) < position) {
			sectionsAbove++;
		}
		return position - sectionsAbove;
	}

	@Override
	public int getCount() {
		return cardArrayAdapter.getCount() + cardSections.size();
	}

	@Override
	public Object getItem(int position) {
		CardSection cardSection = cardSections.get(position);
		return cardSection != null ? cardSection : cardArrayAdapter.getItem(getCardPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return cardArrayAdapter.getViewTypeCount() + 1;
	}

	/**
	 * Section titles take the view type after the card types.
	 */
	@Override
	public int getItemViewType(int position) {
		if (cardSections.get(position) != null) {
			return cardArrayAdapter.getViewTypeCount();
		}
		return cardArrayAdapter.getItemViewType(getCardPosition(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return cardSections.get(position) == null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardSection cardSection = cardSections.get(position);
		if (cardSection == null) {
			return cardArrayAdapter.getView(getCardPosition(position), convertView, parent);
		}
		TextView titleTextView = (TextView) convertView;
		if (titleTextView == null) {
			titleTextView = new TextView(context);
			titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			titleTextView.setPadding(padding, padding, padding, padding);
		}
		titleTextView.setText(cardSection.getTitle());
		return titleTextView;
	}
}
