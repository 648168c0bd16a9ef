/*
 * Reads the saved searches through the DataSource's database adapter as a Callable, so the read
 * can run on an executor thread; call hands getSearches a fresh empty list and returns whatever
 * list it gives back.
 */
package com.cysanex.getajob.callable;

import com.cysanex.getajob.data.DataSource;
import com.cysanex.getajob.data.SearchData;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class FetchFavoritesCallable implements Callable<ArrayList<SearchData>> {
    private final DataSource dataSource;

    public FetchFavoritesCallable(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public ArrayList<SearchData> call() throws Exception {
        ArrayList<SearchData> dataSet = new ArrayList<SearchData>();
        return dataSource.dbAdapter.getSearches(dataSet);
    }
}
