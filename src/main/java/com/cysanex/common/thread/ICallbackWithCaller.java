package com.cysanex.common.thread;

/**
 * Interface to make a callback on a certain function using a two arguments of generic type. The second type equal the calling
 * activity type
 * 
 * @param <T1>
 *        type of the first callback argument
 * @param <T2>
 *        type of the activity
 */
public interface ICallbackWithCaller<T1, T2> {

	/**
	 * This method is called back by the called thread.
	 * 
	 * @param param
	 *        any objects or values
	 * @param caller
	 *        calling activity
	 */
	void process(T1 param, T2 caller);

}
