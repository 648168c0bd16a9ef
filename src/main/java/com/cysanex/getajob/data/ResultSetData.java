package com.cysanex.getajob.data;

import java.util.ArrayList;

/**
 * Class that contains the result data of a job provider search
 * 
 */
public class ResultSetData {
	/**
	 * Negative totals are markers, not counts, and never collide with a real size.
	 */
	public static final int TOTAL_UNKNOW = -1;
	public static final int TOTAL_NOT_FETCHED = -2;
	public static final int TOTAL_ERROR = -3;

	/**
	 * The job provider the data is coming from
	 */
	public JobProviderEnum jobProviderEnum;

	/**
	 * The result data for the job provider
	 */
	public ArrayList<ResultData> resultDataList;

	/**
	 * The total number of search results found for the search.
	 */
	public int totalFoundCount;

	/**
	 * Current page loading
	 */
	public int pageNumber;

	/**
	 * The item to scroll to is the new item index.
	 */
	public int newItemIndex;

	public int index;

	public ResultSetData() {
		super();
		this.jobProviderEnum = null;
		this.resultDataList = new ArrayList<ResultData>();
		this.totalFoundCount = TOTAL_NOT_FETCHED;
		this.pageNumber = 0;
		this.newItemIndex = 0;
	}

	public ResultSetData(JobProviderEnum jobProviderEnum) {
		this();
		this.jobProviderEnum = jobProviderEnum;
	}

	/**
	 * The list is kept as given, not copied, and must be non-null. Its size becomes the total, so
	 * hasMoreJobsToFetch starts out false.
	 */
	public ResultSetData(JobProviderEnum jobProviderEnum, ArrayList<ResultData> resultDataList) {
		this.jobProviderEnum = jobProviderEnum;
		this.resultDataList = resultDataList;
		this.totalFoundCount = resultDataList.size();
		this.pageNumber = 0;
		this.newItemIndex = 0;
	}

	/**
	 * Keeps the provider and the same list instance, and marks the set as not fetched.
	 */
	public void clear() {
		this.pageNumber = 0;
		this.totalFoundCount = TOTAL_NOT_FETCHED;
		this.newItemIndex = 0;
		resultDataList.clear();
	}

	public void setJobProviderEnum(JobProviderEnum jobProviderEnum) {
		this.jobProviderEnum = jobProviderEnum;
	}

	public boolean hasMoreJobsToFetch() {
		// Only TOTAL_UNKNOW forces true. TOTAL_NOT_FETCHED and TOTAL_ERROR give false, since no
		// size is below them.
		return resultDataList.size() < totalFoundCount || totalFoundCount == TOTAL_UNKNOW;
	}

	public int getRemainingJobsCount() {
		// With a marker total the result is negative: TOTAL_NOT_FETCHED with an empty list gives
		// -2.
		return this.totalFoundCount - this.resultDataList.size();
	}

	public boolean wasNeverFetched() {
		return this.totalFoundCount == TOTAL_NOT_FETCHED;
	}
}
