package com.cysanex.common.view;

/**
 * Generic interface for calling a sub-process within a view
 * 
 * @param <T>
 *            the type of the object to be returned (extending Comparable)
 */
public interface IViewCallBack<T extends Comparable<T>> {
	/**
	 * Receives the object produced by the sub-process run within the view.
	 */
	public void process(T object);

}
