/*
 * Stand-in for the cards library it.gmariotti.cardslib, written for this project from the app's
 * calls (no registry serves the library).
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.prototypes.SectionedCardAdapter;

/**
 * List of cards, fed by a CardArrayAdapter, or by an adapter that wraps one. Its rows may be
 * swiped while swipeEnabled; SwipeOnScrollListener turns that off while the list is dragged.
 */
public class CardListView extends ListView {
	private boolean swipeEnabled = true;

	public CardListView(Context context) {
		super(context);
	}

	public CardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the rows of sectionedCardAdapter, which takes its card rows from cardArrayAdapter.
	 */
	public void setExternalAdapter(SectionedCardAdapter sectionedCardAdapter, CardArrayAdapter cardArrayAdapter) {
		setAdapter(sectionedCardAdapter);
	}

	public boolean isSwipeEnabled() {
		return swipeEnabled;
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}
}
