/*
 * Runs a Callable as a FutureTask and, unless built silent, tells the ApplicationTaskManager when
 * a run starts, when the task finishes and when a cancel succeeds. It passes itself to the
 * manager, which can then read the owner and category ids. The start report comes before the
 * callable runs, and the done and cancel reports come after FutureTask has changed state.
 */
package com.cysanex.common.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 *  Future task that reports its start, completion and cancellation to the {@code ApplicationTaskManager},
 *  unless it is silent.
 */
public class S11FutureTask<T> extends FutureTask<T> {
    private final ApplicationTaskManager taskManager;
    /**
     * When true, none of the four overrides calls the manager.
     */
    private final boolean isSilent;
    private final int categoryId;
    private final int taskOwnerId;

    public S11FutureTask(final ApplicationTaskManager taskManager, final int activityId, final int categoryId, final Callable<T> callable, boolean isSilent) {
        super(callable);
        this.taskManager = taskManager;
        this.isSilent = isSilent;
        this.categoryId = categoryId;
        this.taskOwnerId = activityId;
    }

    public S11FutureTask(final ApplicationTaskManager taskManager, final int activityId, final int categoryId, final Callable<T> callable) {
        this(taskManager, activityId, categoryId, callable, false);
    }

    public int getOwnerId() {
        return taskOwnerId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public void run() {
        if(!isSilent) {
            taskManager.notifyStarted(this);
        }
        super.run();
    }

    @Override
    protected void done() {
        // FutureTask calls done() after normal completion, after an exception and after a cancel,
        // so a successful cancel reports done before the canceled report below.
        super.done();
        if(!isSilent) {
            taskManager.notifyDone(this);
        }
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        boolean isCanceled = super.cancel(mayInterruptIfRunning);
        // Only a cancel that actually changed the task's state is reported.
        if(isCanceled && !isSilent) {
            taskManager.notifyCanceled(this);
        }
        return isCanceled;
    }

    @Override
    protected boolean runAndReset() {
        // Each periodic run reports a start.
        if(!isSilent) {
            taskManager.notifyStarted(this);
        }
        return super.runAndReset();
    }
}
