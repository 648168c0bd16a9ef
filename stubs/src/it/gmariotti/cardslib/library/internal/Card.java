/*
 * Stand-in for the cards library it.gmariotti.cardslib, written for this project from the app's
 * calls (no registry serves the library).
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.base.BaseCard;
import it.gmariotti.cardslib.library.view.CardViewNative;

/**
 * A card: its inner layout with optional header and expand area, an id and a type (the view type
 * in a CardArrayAdapter), and what a tap, a long tap or a swipe on it does. Clicks, long clicks
 * and swipes are off until enabled.
 */
public class Card extends BaseCard {
	private CardHeader cardHeader;
	private CardExpand cardExpand;
	private String id;
	private int type;
	private boolean clickable;
	private boolean longClickable;
	private boolean swipeable;
	private boolean expanded;
	private int backgroundResourceId;
	private OnCardClickListener onClickListener;
	private OnLongCardClickListener onLongClickListener;
	private OnSwipeListener onSwipeListener;
	private OnUndoSwipeListListener onUndoSwipeListListener;
	private OnExpandAnimatorEndListener onExpandAnimatorEndListener;
	private OnCollapseAnimatorEndListener onCollapseAnimatorEndListener;

	/**
	 * The card view that shows this card at the moment.
	 */
	private CardViewNative cardView;

	public Card(Context context, int innerLayout) {
		super(context, innerLayout);
	}

	/**
	 * Shows the card's data again in the card view that shows it.
	 */
	public void notifyDataSetChanged() {
		if (cardView != null && cardView.getCard() == this) {
			cardView.setCard(this);
		}
	}

	public void setCardView(CardViewNative cardView) {
		this.cardView = cardView;
	}

	public CardHeader getCardHeader() {
		return cardHeader;
	}

	public void addCardHeader(CardHeader cardHeader) {
		this.cardHeader = cardHeader;
	}

	public CardExpand getCardExpand() {
		return cardExpand;
	}

	public void addCardExpand(CardExpand cardExpand) {
		this.cardExpand = cardExpand;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isLongClickable() {
		return longClickable;
	}

	public void setLongClickable(boolean longClickable) {
		this.longClickable = longClickable;
	}

	public boolean isSwipeable() {
		return swipeable;
	}

	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * @return the background the card view takes, 0 to leave the card view's own
	 */
	public int getBackgroundResourceId() {
		return backgroundResourceId;
	}

	public void setBackgroundResourceId(int backgroundResourceId) {
		this.backgroundResourceId = backgroundResourceId;
	}

	public OnCardClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnCardClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public OnLongCardClickListener getOnLongClickListener() {
		return onLongClickListener;
	}

	public void setOnLongClickListener(OnLongCardClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
	}

	public OnSwipeListener getOnSwipeListener() {
		return onSwipeListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	public OnUndoSwipeListListener getOnUndoSwipeListListener() {
		return onUndoSwipeListListener;
	}

	public void setOnUndoSwipeListListener(OnUndoSwipeListListener onUndoSwipeListListener) {
		this.onUndoSwipeListListener = onUndoSwipeListListener;
	}

	public OnExpandAnimatorEndListener getOnExpandAnimatorEndListener() {
		return onExpandAnimatorEndListener;
	}

	public void setOnExpandAnimatorEndListener(OnExpandAnimatorEndListener onExpandAnimatorEndListener) {
		this.onExpandAnimatorEndListener = onExpandAnimatorEndListener;
	}

	public OnCollapseAnimatorEndListener getOnCollapseAnimatorEndListener() {
		return onCollapseAnimatorEndListener;
	}

	public void setOnCollapseAnimatorEndListener(OnCollapseAnimatorEndListener onCollapseAnimatorEndListener) {
		this.onCollapseAnimatorEndListener = onCollapseAnimatorEndListener;
	}

	public interface OnCardClickListener {
		void onClick(Card card, View view);
	}

	public interface OnLongCardClickListener {
		boolean onLongClick(Card card, View view);
	}

	/**
	 * Runs after a swipe has taken the card out of its adapter.
	 */
	public interface OnSwipeListener {
		void onSwipe(Card card);
	}

	/**
	 * Runs after the undo bar has put a swiped card back into its adapter.
	 */
	public interface OnUndoSwipeListListener {
		void onUndoSwipe(Card card);
	}

	public interface OnExpandAnimatorEndListener {
		void onExpandEnd(Card card);
	}

	public interface OnCollapseAnimatorEndListener {
		void onCollapseEnd(Card card);
	}
}
