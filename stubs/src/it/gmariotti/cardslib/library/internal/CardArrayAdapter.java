/*
 * Stand-in for the cards library it.gmariotti.cardslib, written for this project from the app's
 * calls (no registry serves the library).
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.gmariotti.cardslib.library.view.CardListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with one CardViewNative row per card. A card's type is its row's view type, so
 * setInnerViewTypeCount must be called with the number of types; a card whose type lies outside
 * that count gets a row of its own that is not recycled.
 * A swipeable card is dismissed by dragging its row sideways by more than a third of its width:
 * it leaves the adapter, then its swipe listener runs. With undo enabled and an undo bar view
 * given, the bar then shows; a tap on it puts the swiped cards back where they were and runs
 * their undo listeners.
 */
public class CardArrayAdapter extends ArrayAdapter<Card> {
	/**
	 * Time the undo bar stays up after the last swipe.
	 */
	private static final int UNDO_BAR_DELAY = 5000;

	private int innerViewTypeCount = 1;
	private boolean enableUndo;
	private UndoBarController undoBarController;
	private SwipeTouchListener swipeTouchListener = new SwipeTouchListener();

	public CardArrayAdapter(Context context, List<Card> cards) {
		this(context, cards, null);
	}

	/**
	 * @param undoBar view shown as the undo bar; an empty view group is filled with a message and
	 *                an undo button
	 */
	public CardArrayAdapter(Context context, List<Card> cards, View undoBar) {
		super(context, 0, cards);
		if (undoBar != null) {
			undoBarController = new UndoBarController(undoBar);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardViewNative cardView = convertView instanceof CardViewNative ? (CardViewNative) convertView : new CardViewNative(getContext());
		cardView.setCard(getItem(position));
		cardView.setOnTouchListener(swipeTouchListener);
		return cardView;
	}

	@Override
	public int getViewTypeCount() {
		return innerViewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		int type = getItem(position).getType();
		return type >= 0 && type < innerViewTypeCount ? type : AdapterView.ITEM_VIEW_TYPE_IGNORE;
	}

	public void setInnerViewTypeCount(int innerViewTypeCount) {
		this.innerViewTypeCount = innerViewTypeCount;
	}

	public void setEnableUndo(boolean enableUndo) {
		this.enableUndo = enableUndo;
	}

	public UndoBarController getUndoBarController() {
		return undoBarController;
	}

	/**
	 * Takes a swiped card out and runs its swipe listener, then offers undo.
	 */
	private void dismiss(Card card) {
		int position = getPosition(card);
		remove(card);
		if (card.getOnSwipeListener() != null) {
			card.getOnSwipeListener().onSwipe(card);
		}
		if (enableUndo && undoBarController != null) {
			undoBarController.add(card, position);
		}
	}

	/**
	 * Moves a swipeable card's row with a sideways drag and dismisses the card when the row is let
	 * go more than a third of its width away. Other touches go on to the row as they came.
	 */
	private class SwipeTouchListener implements View.OnTouchListener {
		private float downX;
		private float downY;
		private boolean swiping;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			float dx = event.getRawX() - downX;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				swiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!swiping && ((CardViewNative) view).getCard().isSwipeable() && isSwipeEnabled(view)
						&& Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
						&& Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
					swiping = true;
					view.getParent().requestDisallowInterceptTouchEvent(true);
					// the row's press and click end here
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					view.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					view.setTranslationX(dx);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (swiping) {
					swiping = false;
					view.setTranslationX(0);
					if (Math.abs(dx) > view.getWidth() / 3) {
						dismiss(((CardViewNative) view).getCard());
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				swiping = false;
				view.setTranslationX(0);
				break;
			}
			view.onTouchEvent(event);
			return true;
		}

		private boolean isSwipeEnabled(View view) {
			return !(view.getParent() instanceof CardListView) || ((CardListView) view.getParent()).isSwipeEnabled();
		}
	}

	/**
	 * The undo bar: shows after each swipe while undo is enabled, and hides UNDO_BAR_DELAY ms
	 * after the last one. A tap puts back every card swiped since it showed.
	 */
	public class UndoBarController {
		private static final String STATE_UNDO_BAR = "cardslib_undo_bar";

		private View undoBar;
		private TextView messageTextView;
		private ArrayList<Card> cards = new ArrayList<Card>();
		private ArrayList<Integer> positions = new ArrayList<Integer>();

		private Runnable hideRunnable = new Runnable() {
			@Override
			public void run() {
				hide();
			}
		};

		UndoBarController(View undoBar) {
			this.undoBar = undoBar;
			View.OnClickListener undoListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					undo();
				}
			};
			undoBar.setOnClickListener(undoListener);
			if (undoBar instanceof ViewGroup && ((ViewGroup) undoBar).getChildCount() == 0) {
				LinearLayout layout = new LinearLayout(getContext());
				messageTextView = new TextView(getContext());
				layout.addView(messageTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				Button button = new Button(getContext());
				button.setText("Undo");
				button.setOnClickListener(undoListener);
				layout.addView(button);
				((ViewGroup) undoBar).addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			undoBar.setVisibility(View.GONE);
		}

		private void add(Card card, int position) {
			cards.add(card);
			positions.add(position);
			show();
		}

		private void show() {
			if (messageTextView != null) {
				messageTextView.setText(cards.size() + " removed");
			}
			undoBar.setVisibility(View.VISIBLE);
			undoBar.removeCallbacks(hideRunnable);
			undoBar.postDelayed(hideRunnable, UNDO_BAR_DELAY);
		}

		private void hide() {
			undoBar.removeCallbacks(hideRunnable);
			undoBar.setVisibility(View.GONE);
			cards.clear();
			positions.clear();
		}

		/**
		 * Puts the cards back, the last swiped first, so each returns to its old position.
		 */
		private void undo() {
			for (int i = cards.size() - 1; i >= 0; i--) {
				Card card = cards.get(i);
				insert(card, Math.min(positions.get(i), getCount()));
				if (card.getOnUndoSwipeListListener() != null) {
					card.getOnUndoSwipeListListener().onUndoSwipe(card);
				}
			}
			hide();
		}

		public void onSaveInstanceState(Bundle outState) {
			outState.putParcelable(STATE_UNDO_BAR, new UndoState(cards, positions));
		}

		/**
		 * Shows the bar again if it was up when the state was saved.
		 */
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			UndoState undoState = savedInstanceState.getParcelable(STATE_UNDO_BAR);
			if (undoState != null && undoState.cards.size() > 0) {
				cards.addAll(undoState.cards);
				positions.addAll(undoState.positions);
				show();
			}
		}
	}

	/**
	 * Swiped cards and their positions, as kept in a Bundle. The cards are objects of the running
	 * app that a Parcel cannot hold, so a state that went through a Parcel comes back empty.
	 */
	public static class UndoState implements Parcelable {
		private ArrayList<Card> cards;
		private ArrayList<Integer> positions;

		UndoState(ArrayList<Card> cards, ArrayList<Integer> positions) {
			this.cards = new ArrayList<Card>(cards);
			this.positions = new ArrayList<Integer>(positions);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Nothing
		}

		public static final Parcelable.Creator<UndoState> CREATOR = new Parcelable.Creator<UndoState>() {
			@Override
			public UndoState createFromParcel(Parcel source) {
				return new UndoState(new ArrayList<Card>(), new ArrayList<Integer>());
			}

			@Override
			public UndoState[] newArray(int size) {
				return new UndoState[size];
			}
		};
	}
}
