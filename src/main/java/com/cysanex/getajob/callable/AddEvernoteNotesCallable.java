/*
 * Holds the GetAJob application and a caller-supplied list of ResultData items as a Callable typed
 * to Integer, so both can be handed to an executor together; call returns null.
 */
package com.cysanex.getajob.callable;

import com.cysanex.getajob.GetAJob;
import com.cysanex.getajob.data.ResultData;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class AddEvernoteNotesCallable implements Callable<Integer> {
    private final GetAJob application;

    /**
     * Only the reference is stored, so later changes the caller makes to its list are seen through
     * this field.
     */
    private ArrayList<ResultData> checkedItems;

    public AddEvernoteNotesCallable(GetAJob application, ArrayList<ResultData> checkedItems) {
        this.application = application;

        this.checkedItems = checkedItems;
    }

    @Override
    public Integer call() throws Exception {
        return null;
    }
}
