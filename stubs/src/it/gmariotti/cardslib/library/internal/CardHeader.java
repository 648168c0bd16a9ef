/*
 * Stand-in for the cards library it.gmariotti.cardslib, written for this project from the app's
 * calls (no registry serves the library).
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

/**
 * Header row of a card: its title (or its own inner layout), and the optional "other", expand and
 * overflow buttons that CardViewNative shows beside it.
 */
public class CardHeader extends BaseCard {
	private String title;
	private boolean buttonExpandVisible;
	private boolean buttonOverflowVisible;
	private boolean otherButtonVisible;
	private int otherButtonDrawable;
	private OnClickCardHeaderOtherButtonListener otherButtonClickListener;
	private OnClickCardHeaderPopupMenuListener popupMenuListener;
	private OnPrepareCardHeaderPopupMenuListener popupMenuPrepareListener;

	/**
	 * A header without a layout of its own shows its title.
	 */
	public CardHeader(Context context) {
		this(context, 0);
	}

	public CardHeader(Context context, int innerLayout) {
		super(context, innerLayout);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		if (view instanceof TextView) {
			((TextView) view).setText(title);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isButtonExpandVisible() {
		return buttonExpandVisible;
	}

	public void setButtonExpandVisible(boolean buttonExpandVisible) {
		this.buttonExpandVisible = buttonExpandVisible;
	}

	public boolean isButtonOverflowVisible() {
		return buttonOverflowVisible;
	}

	public void setButtonOverflowVisible(boolean buttonOverflowVisible) {
		this.buttonOverflowVisible = buttonOverflowVisible;
	}

	public boolean isOtherButtonVisible() {
		return otherButtonVisible;
	}

	public void setOtherButtonVisible(boolean otherButtonVisible) {
		this.otherButtonVisible = otherButtonVisible;
	}

	public int getOtherButtonDrawable() {
		return otherButtonDrawable;
	}

	public void setOtherButtonDrawable(int otherButtonDrawable) {
		this.otherButtonDrawable = otherButtonDrawable;
	}

	public OnClickCardHeaderOtherButtonListener getOtherButtonClickListener() {
		return otherButtonClickListener;
	}

	public void setOtherButtonClickListener(OnClickCardHeaderOtherButtonListener otherButtonClickListener) {
		this.otherButtonClickListener = otherButtonClickListener;
	}

	public OnClickCardHeaderPopupMenuListener getPopupMenuListener() {
		return popupMenuListener;
	}

	public void setPopupMenuListener(OnClickCardHeaderPopupMenuListener popupMenuListener) {
		this.popupMenuListener = popupMenuListener;
	}

	public OnPrepareCardHeaderPopupMenuListener getPopupMenuPrepareListener() {
		return popupMenuPrepareListener;
	}

	public void setPopupMenuPrepareListener(OnPrepareCardHeaderPopupMenuListener popupMenuPrepareListener) {
		this.popupMenuPrepareListener = popupMenuPrepareListener;
	}

	public interface OnClickCardHeaderOtherButtonListener {
		void onButtonItemClick(Card card, View view);
	}

	/**
	 * Gets the card and the item chosen in the overflow popup menu.
	 */
	public interface OnClickCardHeaderPopupMenuListener {
		void onMenuItemClick(BaseCard card, MenuItem item);
	}

	/**
	 * Fills the overflow popup menu each time it opens; the menu shows only when this returns true.
	 */
	public interface OnPrepareCardHeaderPopupMenuListener {
		boolean onPreparePopupMenu(BaseCard card, PopupMenu popupMenu);
	}
}
