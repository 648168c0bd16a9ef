/*
 * Contract for fetching one page of items, by page number and page size, into a given result
 * holder.
 */
package com.cysanex.common.data;

public interface IPagingListQuery<T> {

	void fetchData(int page, int pageSize, IPagingListQueryResult<T> result);

}
