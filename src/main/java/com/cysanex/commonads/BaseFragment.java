package com.cysanex.commonads;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.google.android.gms.analytics.HitBuilders;
import com.cysanex.common.data.S11Exception;
import com.cysanex.common.thread.ITaskListener;

import java.util.concurrent.Callable;

/**
 * The base {@link Fragment} from which all S11 {@link Fragment} derive from. It facilitates the interaction with the {@link BaseFragmentActivity}.
 */
public class BaseFragment extends Fragment implements ITaskListener {

	public BaseFragmentActivity activity;

	/**
	 * Owner ids start at 2 per instance, separate from the dialog counter at 1001.
	 */
	private static int idCounter = 2;
	protected int taskOwnerId = idCounter++;

	public void setTitle(int titleResourceId) {
		setTitle(titleResourceId, -1);
	}

	/**
	 * Passing -1 for either id clears that text. Other ids are resolved through
	 * applicationTaskManager.
	 */
	public void setTitle(int titleResourceId, int subtitleResourceId) {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		if (titleResourceId == -1) {
			actionBar.setTitle(null);
		}
		else {
			actionBar.setTitle(activity.applicationTaskManager.getString(titleResourceId));
		}

		if (subtitleResourceId == -1) {
			actionBar.setSubtitle(null);
		}
		else {
			actionBar.setSubtitle(activity.applicationTaskManager.getString(subtitleResourceId));
		}
	}

	public void setTitle(String title) {
		setTitle(title, null);
	}

	public void setTitle(String title, String subtitle) {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(title);
		actionBar.setSubtitle(subtitle);
	}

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

		setHasOptionsMenu(false);

		// We also ask for retaining the instance so that when we rotate we don't kill the fragment
		setRetainInstance(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Send a screen view.
		activity.getTracker().setScreenName(this.getClass().getSimpleName());
		activity.getTracker().send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onPause() {
		activity.applicationTaskManager.setTaskListener(taskOwnerId, null);
		// The progress bar is stopped on pause. onResume() starts it again if any task of this
		// owner is still running.
		activity.stopProgressBar();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.applicationTaskManager.setTaskListener(taskOwnerId, this);
		// Start callbacks are lost while the listener is null during a pause, so running tasks are
		// checked here instead.
		if (activity.applicationTaskManager.hasOneThreadRunning(taskOwnerId)) {
			activity.startProgressBar();
		}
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
		this.setUserVisibleHint(true);
	}

	@Override
	public void onTaskStarted(int threadId) {
		// The bar is changed through uiHandler, so the work is posted rather than done inline in
		// the callback.
		activity.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				activity.startProgressBar();
			}
		});
	}

	@Override
	public void onTaskDone(int threadId, Object result) {
		// The bar stops only when no other task of this owner is running at the moment of the
		// callback.
		if (!activity.applicationTaskManager.hasOneThreadRunning(taskOwnerId)) {
			activity.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.stopProgressBar();
				}
			});
		}
	}

	@Override
	public void onTaskProgress(int threadId, Object result) {

	}

	@Override
	public void onTaskCanceled(int threadId) {
		if (!activity.applicationTaskManager.hasOneThreadRunning(taskOwnerId)) {
			activity.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.stopProgressBar();
				}
			});
		}
	}

	@Override
	public void onTaskException(int threadId, S11Exception exception) {
		if (!activity.applicationTaskManager.hasOneThreadRunning(taskOwnerId)) {
			activity.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.stopProgressBar();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// All tasks owned by this fragment are killed before it goes away.
		activity.applicationTaskManager.killAllThreads(taskOwnerId);
		super.onDestroy();
	}

}
