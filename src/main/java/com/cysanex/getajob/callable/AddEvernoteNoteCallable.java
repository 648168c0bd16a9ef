/*
 * Packages one ResultData with the GetAJob application as a Callable for an executor; call puts
 * that single item into a list sized for exactly one element and returns null.
 */
package com.cysanex.getajob.callable;

import com.cysanex.getajob.GetAJob;
import com.cysanex.getajob.data.ResultData;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class AddEvernoteNoteCallable implements Callable<Integer> {
    private final GetAJob application;

    private final ResultData resultData;

    public AddEvernoteNoteCallable(GetAJob application, ResultData resultData) {
        this.application = application;

        this.resultData = resultData;
    }

    @Override
    public Integer call() throws Exception {
        // Capacity 1 matches the single item added on the next line.
        ArrayList<ResultData> checkedItems = new ArrayList<ResultData>(1);
        checkedItems.add(resultData);

        return null;
    }
}
