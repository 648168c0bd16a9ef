/*
 * Holds one page for DotFlipperLayout: its view, titles, callbacks, sort order and flip type, with
 * order deciding its position among pages and flip type changes reported to observers.
 */
package com.cysanex.common.view.dotflipper;

import android.view.View;

import com.cysanex.common.thread.ICallback;

import java.util.Observable;

public class DotFlipperView extends Observable implements Comparable<DotFlipperView> {

	public int id;
	public int order;
	public String leftText;
	public String rightText;
	public ICallback<Integer> onFlingCallBack;
	public ICallback<Integer> onLongPressCallBack;
	public View view;

	private int flipType;

	public DotFlipperView(int id, String leftText, String rightText, ICallback<Integer> onFlingCallBack, ICallback<Integer> onLongPressCallBack, View view, int order, int flipType) {
		this.id = id;
		this.order = order;
		this.leftText = leftText;
		this.rightText = rightText;
		this.onFlingCallBack = onFlingCallBack;
		this.onLongPressCallBack = onLongPressCallBack;
		this.view = view;
		this.flipType = flipType;
	}

	public DotFlipperView(int id, String leftText, String rightText, ICallback<Integer> onFlingCallBack, ICallback<Integer> onLongPressCallBack, View view) {
		// order defaults to id and flipType to FLIP_ALL_SCREEN.
		this(id, leftText, rightText, onFlingCallBack, onLongPressCallBack, view, id, FlipperView.FLIP_ALL_SCREEN);
	}

	public int getFlipType() {
		return flipType;
	}

	public void setFlipType(int flipType) {
		this.flipType = flipType;
		// This only marks the page as changed; observers such as DotFlipperLayout.update run once
		// notifyObservers is called after it.
		setChanged();
	}

	@Override
	public int compareTo(DotFlipperView other) {
		if (order == other.order) return 0;
		return (order > other.order) ? 1 : -1;
	}
}
