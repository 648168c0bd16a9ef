/*
 * Holder for one page of items plus a flag marking whether it is the last page.
 */
package com.cysanex.common.data;

public interface IPagingListQueryResult<T> {

	void setResult(T[] result);

	void setPageLast(boolean isLast);

	T[] getResult();

	boolean isPageLast();

}
