/*
 * Stand-in for the cards library it.gmariotti.cardslib, written for this project from the app's
 * calls (no registry serves the library).
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

/**
 * Area below the card body, shown while the card is expanded.
 */
public class CardExpand extends BaseCard {

	public CardExpand(Context context, int innerLayout) {
		super(context, innerLayout);
	}
}
