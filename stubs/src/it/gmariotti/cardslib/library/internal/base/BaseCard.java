/*
 * Stand-in for the cards library it.gmariotti.cardslib, written for this project from the app's
 * calls (no registry serves the library).
 */
package it.gmariotti.cardslib.library.internal.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Common part of a card, its header and its expand area: a Context and the layout that the card
 * view inflates for it.
 */
public class BaseCard {
	private Context context;
	private int innerLayout;

	public BaseCard(Context context, int innerLayout) {
		this.context = context;
		this.innerLayout = innerLayout;
	}

	/**
	 * Called each time a card view shows this part; view is the inflated inner layout and parent
	 * the view group that holds it.
	 */
	public void setupInnerViewElements(ViewGroup parent, View view) {
		// Nothing
	}

	public Context getContext() {
		return context;
	}

	public int getInnerLayout() {
		return innerLayout;
	}
}
