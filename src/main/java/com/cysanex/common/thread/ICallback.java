package com.cysanex.common.thread;

/**
 * Interface to make a callback on a certain function using a argument of generic type.
 * 
 * @param <T>
 *        type of the callback
 */
public interface ICallback<T> {

	/**
	 * This method is called back by the called thread.
	 * 
	 * @param param
	 *        any objects or values
	 */
	void process(T param);

}
