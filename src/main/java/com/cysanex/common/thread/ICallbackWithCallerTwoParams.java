package com.cysanex.common.thread;

/**
 * Interface to make a callback on a certain function using three arguments of generic type. The third type equal the calling
 * activity type
 * 
 * @param <T1>
 *        type of the first callback argument
 * @param <T2>
 *        type of the second callback argument
 * @param <T3>
 *        type of the activity
 */
public interface ICallbackWithCallerTwoParams<T1, T2, T3> {

	/**
	 * This method is called back by the called thread.
	 * 
	 * @param param1
	 *        any objects or values
	 * @param param2
	 *        any objects or values
	 * @param caller
	 *        calling activity
	 */
	void process(T1 param1, T2 param2, T3 caller);

}
