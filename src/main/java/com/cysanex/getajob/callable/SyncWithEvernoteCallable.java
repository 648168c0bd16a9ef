/*
 * Carries the GetAJob application as a Callable with no result value; call returns null, which is
 * the only value a Void result can take.
 */
package com.cysanex.getajob.callable;

import com.cysanex.getajob.GetAJob;

import java.util.concurrent.Callable;

public class SyncWithEvernoteCallable implements Callable<Void> {
    private final GetAJob application;

    public SyncWithEvernoteCallable(GetAJob application) {
        this.application = application;
    }

    @Override
    public Void call() throws Exception {
        return null;
    }
}
