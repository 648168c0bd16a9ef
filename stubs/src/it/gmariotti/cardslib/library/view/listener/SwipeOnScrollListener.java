/*
 * Stand-in for the cards library it.gmariotti.cardslib, written for this project from the app's
 * calls (no registry serves the library).
 */
package it.gmariotti.cardslib.library.view.listener;

import android.widget.AbsListView;

import it.gmariotti.cardslib.library.view.CardListView;

/**
 * Scroll listener of a CardListView that stops card swipes from starting while the list is
 * dragged. Subclasses that override onScrollStateChanged call the super method.
 */
public abstract class SwipeOnScrollListener implements AbsListView.OnScrollListener {

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view instanceof CardListView) {
			((CardListView) view).setSwipeEnabled(scrollState != SCROLL_STATE_TOUCH_SCROLL);
		}
	}
}
