package com.cysanex.commonads;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cysanex.common.data.S11Exception;
import com.cysanex.common.thread.ITaskListener;

import java.util.concurrent.Callable;

/**
 * The base {@link DialogFragment} from which all S11 {@link DialogFragment} derive from. It facilitates the interaction with the
 * {@link BaseFragmentActivity}.
 */
public class BaseDialogFragment extends DialogFragment implements ITaskListener {

	public BaseFragmentActivity activity;

	/**
	 * Each instance takes the next owner id from a static counter starting at 1001. This keeps
	 * dialog ids apart from BaseFragment ids, which start at 2.
	 */
	private static int idCounter = 1001;
	protected int taskOwnerId = idCounter++;

	@Override
	public void onAttach(Activity fragmentActivity) {
		super.onAttach(fragmentActivity);
		try {
			activity = (BaseFragmentActivity) fragmentActivity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(fragmentActivity.toString() + " must implement BaseFragmentActivity");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On init (on rotation too) we kill all fragments threads and register again the task
		// listener.
		activity.applicationTaskManager.killAllThreads(taskOwnerId);
		activity.applicationTaskManager.setTaskListener(taskOwnerId, this);

		// We also ask for retaining the instance so that when we rotate we don't kill the fragment
		setRetainInstance(true);
	}

	@Override
	public void onPause() {
		// Task callbacks are detached while paused and attached again in onResume().
		activity.applicationTaskManager.setTaskListener(taskOwnerId, null);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.applicationTaskManager.setTaskListener(taskOwnerId, this);
	}

	/**
	 * Starts a task owned by this fragment. Its outcome is reported through the {@link ITaskListener} callbacks.
	 * 
	 * @param categoryId
	 *            App specific identifier. Will return as is so you can identify the thread that returned
	 * @param c
	 *            The task to run
	 */
	public <T> void startNewThread(int categoryId, Callable<T> c) {
		// The two flags are silent and unique, in that order, as the three start methods show.
		activity.applicationTaskManager.startNewThread(taskOwnerId, categoryId, c, false, false);
	}

	/**
	 * Same as {@link #startNewThread(int, Callable)} but the task is started as unique.
	 */
	public <T> void startNewUniqueThread(int categoryId, Callable<T> c) {
		activity.applicationTaskManager.startNewThread(taskOwnerId, categoryId, c, false, true);
	}

	/**
	 * Same as {@link #startNewThread(int, Callable)} but the task is started as silent.
	 */
	public <T> void startNewSilentThread(int categoryId, Callable<T> c) {
		activity.applicationTaskManager.startNewThread(taskOwnerId, categoryId, c, true, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	/**
	 * The task callbacks do nothing here, and subclasses override the ones they need.
	 */
	@Override
	public void onTaskStarted(int threadId) {

	}

	@Override
	public void onTaskDone(int threadId, Object result) {

	}

	@Override
	public void onTaskProgress(int threadId, Object result) {

	}

	@Override
	public void onTaskCanceled(int threadId) {

	}

	@Override
	public void onTaskException(int threadId, S11Exception exception) {

	}

	@Override
	public void onDestroy() {
		// Because the instance is retained, this runs only on a real destroy, not on rotation. It
		// then kills every task this owner still has.
		activity.applicationTaskManager.killAllThreads(taskOwnerId);
		super.onDestroy();
	}
}
