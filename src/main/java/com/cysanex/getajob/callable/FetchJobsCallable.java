/*
 * Defers one job search to DataSource.fetchJobs so it can run as a Callable on an executor. The
 * result set, search and timestamp flag are fixed at construction and passed through unchanged,
 * and call returns whatever fetchJobs returns.
 */
package com.cysanex.getajob.callable;

import com.cysanex.getajob.data.DataSource;
import com.cysanex.getajob.data.ResultSetData;
import com.cysanex.getajob.data.SearchData;

import java.util.concurrent.Callable;

public class FetchJobsCallable implements Callable<ResultSetData> {
    private final DataSource dataSource;
    private final ResultSetData resultSetData;
    private final SearchData searchData;
    /**
     * Passed straight through as the third argument of fetchJobs; what it changes is decided
     * inside DataSource.
     */
    private final boolean updateAlertTimestamps;

    public FetchJobsCallable(DataSource dataSource, ResultSetData resultSetData, SearchData searchData, boolean updateAlertTimestamps) {
        this.dataSource = dataSource;
        this.resultSetData = resultSetData;
        this.searchData = searchData;
        this.updateAlertTimestamps = updateAlertTimestamps;
    }

    @Override
    public ResultSetData call() throws Exception {
        return dataSource.fetchJobs(resultSetData, searchData, updateAlertTimestamps);
    }
}
