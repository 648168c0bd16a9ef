/*
 * Stand-in for the cards library it.gmariotti.cardslib, written for this project from the app's
 * calls (no registry serves the library).
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.base.BaseCard;

/**
 * Shows one card, top to bottom: the header row (title or the header's own layout, then the
 * "other", expand and overflow buttons), the card's inner layout, and the expand area, which is
 * visible only while the card is expanded. All views but the inflated layouts are built in code.
 * A view shown again for a card with the same layouts keeps them, so cards can cache their view
 * holders in the inner views' tags.
 */
public class CardViewNative extends LinearLayout {
	private Card card;

	private LinearLayout headerLayout;
	private FrameLayout headerFrame;
	private ImageButton otherButton;
	private ImageButton expandButton;
	private ImageButton overflowButton;
	private FrameLayout innerFrame;
	private FrameLayout expandFrame;

	public CardViewNative(Context context) {
		this(context, null);
	}

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		headerLayout = new LinearLayout(context);
		headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		headerFrame = new FrameLayout(context);
		headerLayout.addView(headerFrame, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		otherButton = addHeaderButton(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CardHeader.OnClickCardHeaderOtherButtonListener listener = card.getCardHeader().getOtherButtonClickListener();
				if (listener != null) {
					listener.onButtonItemClick(card, view);
				}
			}
		});
		expandButton = addHeaderButton(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (card.isExpanded()) {
					doCollapse();
				} else {
					doExpand();
				}
			}
		});
		overflowButton = addHeaderButton(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopupMenu(view);
			}
		});
		overflowButton.setImageResource(android.R.drawable.ic_menu_more);

		innerFrame = new FrameLayout(context);
		expandFrame = new FrameLayout(context);
		addView(headerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(innerFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(expandFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private ImageButton addHeaderButton(View.OnClickListener listener) {
		ImageButton button = new ImageButton(getContext());
		button.setOnClickListener(listener);
		headerLayout.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return button;
	}

	/**
	 * Shows the card: inflates its layouts (or keeps those already shown), lets the card, its
	 * header and its expand area fill them, and wires clicks to the card's listeners.
	 */
	public void setCard(Card card) {
		this.card = card;
		card.setCardView(this);

		CardHeader header = card.getCardHeader();
		if (header != null) {
			headerLayout.setVisibility(VISIBLE);
			showInner(headerFrame, header);
			otherButton.setVisibility(header.isOtherButtonVisible() ? VISIBLE : GONE);
			if (header.getOtherButtonDrawable() != 0) {
				otherButton.setImageResource(header.getOtherButtonDrawable());
			}
			expandButton.setVisibility(header.isButtonExpandVisible() ? VISIBLE : GONE);
			overflowButton.setVisibility(header.isButtonOverflowVisible() ? VISIBLE : GONE);
		} else {
			headerLayout.setVisibility(GONE);
		}

		showInner(innerFrame, card);

		if (card.getCardExpand() != null) {
			showInner(expandFrame, card.getCardExpand());
		} else {
			expandFrame.removeAllViews();
		}
		showExpanded();

		// Set after setupInnerViewElements, which may change it.
		if (card.getBackgroundResourceId() != 0) {
			setBackgroundResource(card.getBackgroundResourceId());
		}

		if (card.isClickable()) {
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (CardViewNative.this.card.getOnClickListener() != null) {
						CardViewNative.this.card.getOnClickListener().onClick(CardViewNative.this.card, view);
					}
				}
			});
		} else {
			setOnClickListener(null);
			setClickable(false);
		}
		if (card.isLongClickable()) {
			setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					return CardViewNative.this.card.getOnLongClickListener() != null
							&& CardViewNative.this.card.getOnLongClickListener().onLongClick(CardViewNative.this.card, view);
				}
			});
		} else {
			setOnLongClickListener(null);
			setLongClickable(false);
		}
	}

	/**
	 * Inflates the part's layout into frame unless frame already holds it (a header without a
	 * layout gets a TextView for its title), then lets the part fill it.
	 */
	private void showInner(FrameLayout frame, BaseCard part) {
		Integer layout = part.getInnerLayout();
		if (frame.getChildCount() == 0 || !layout.equals(frame.getTag())) {
			frame.removeAllViews();
			if (layout != 0) {
				LayoutInflater.from(getContext()).inflate(layout, frame, true);
			} else {
				frame.addView(new TextView(getContext()));
			}
			frame.setTag(layout);
		}
		part.setupInnerViewElements(frame, frame.getChildAt(0));
	}

	private void showExpanded() {
		expandFrame.setVisibility(card.isExpanded() && card.getCardExpand() != null ? VISIBLE : GONE);
		expandButton.setImageResource(card.isExpanded() ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
	}

	/**
	 * Builds the header's overflow menu through its prepare listener and shows it when that
	 * returns true; a chosen item goes to the header's popup menu listener.
	 */
	private void showPopupMenu(View anchor) {
		final CardHeader header = card.getCardHeader();
		PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
		if (header.getPopupMenuPrepareListener() == null || !header.getPopupMenuPrepareListener().onPreparePopupMenu(card, popupMenu)) {
			return;
		}
		final Card menuCard = card;
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (header.getPopupMenuListener() != null) {
					header.getPopupMenuListener().onMenuItemClick(menuCard, item);
				}
				return true;
			}
		});
		popupMenu.show();
	}

	public void doExpand() {
		card.setExpanded(true);
		showExpanded();
		if (card.getOnExpandAnimatorEndListener() != null) {
			card.getOnExpandAnimatorEndListener().onExpandEnd(card);
		}
	}

	public void doCollapse() {
		card.setExpanded(false);
		showExpanded();
		if (card.getOnCollapseAnimatorEndListener() != null) {
			card.getOnCollapseAnimatorEndListener().onCollapseEnd(card);
		}
	}

	public Card getCard() {
		return card;
	}
}
