package com.cysanex.common.thread;

import com.cysanex.common.data.S11Exception;

/**
 * Listener notified of the life cycle of the tasks of an owner.
 */
public interface ITaskListener {

	/**
	 * Category ids are the ones passed to startNewThread.
	 */
	void onTaskStarted(int categoryId);

	void onTaskCanceled(int categoryId);

	void onTaskProgress(int categoryId, Object progress);

	/**
	 * May also be called from setTaskListener for a task that finished before the listener was
	 * set.
	 */
	void onTaskDone(int categoryId, Object param);

	void onTaskException(int categoryId, S11Exception e);

}
