package com.cysanex.common.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;

import com.cysanex.common.R;
import com.cysanex.common.data.ErrorEnum;
import com.cysanex.common.data.S11Exception;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application that runs tasks on a fixed pool of three threads and reports them to one listener
 * per owner id. Tasks under ANY_OWNER are also counted and cancelled for every owner.
 */
public class ApplicationTaskManager extends Application {

	public static final int OWNER_ID_MAIN = 1;
	public static final int ANY_OWNER = 0;
	private static final boolean DEBUG = false;
	private static Location userLocation;

	public static final int THREAD_POOL_COUNT = 3;

	private SparseArray<ITaskListener> listeners;
	private SparseArray<LinkedList<S11FutureTask<?>>> tasks;

	private ExecutorService threadPool;

	/**
	 * Last time an alert was shown to the user, per type of alert, to avoid overlap.
	 */
	private SparseArray<Time> lastAlertTimes;

	public ApplicationTaskManager() {
		super();
		listeners = new SparseArray<ITaskListener>();
		tasks = new SparseArray<LinkedList<S11FutureTask<?>>>();
		threadPool = Executors.newFixedThreadPool(THREAD_POOL_COUNT);
		lastAlertTimes = new SparseArray<Time>();
	}

	/**
	 * Set the task listener for a given owner id
	 * 
	 * @param taskOwnerId
	 *        owner id
	 * @param listener
	 *        task listener
	 */
	public synchronized void setTaskListener(int taskOwnerId, ITaskListener listener) {
		// A null listener detaches the owner; finished tasks then stay listed until a listener is
		// set again.
		listeners.append(taskOwnerId, listener);
		if (listener != null) {
			LinkedList<S11FutureTask<?>> tasksByOwnerId = tasks.get(taskOwnerId);
			if (tasksByOwnerId != null && tasksByOwnerId.size() > 0) {
				S11FutureTask<?>[] temp = new S11FutureTask[tasksByOwnerId.size()];
				// Works on a copy because finished tasks are removed from the list inside the
				// loop.
				tasksByOwnerId.toArray(temp);

				// deliver results of tasks finished while no listener was set
				for (int i = 0; i < temp.length; ++i) {
					S11FutureTask<?> task = temp[i];
					if (task.isDone()) {
						// hands the result or failure to the listener just set, and unlists the task
						notifyDone(task);
					}
				}

			}
		}
	}

	/**
	 * Start a new task on the thread pool
	 * 
	 * @param ownerId
	 *        id of the owner
	 */
	public synchronized <T> void startNewThread(int ownerId, int categoryId, Callable<T> task, boolean isSilent, boolean isUnique) {
		LinkedList<S11FutureTask<?>> ownerTasks = tasks.get(ownerId);
		// Silent tasks are never listed, so they cannot be found, counted or cancelled here, and
		// isUnique has no effect for them.
		if (ownerTasks == null && isSilent == false) {
			ownerTasks = new LinkedList<S11FutureTask<?>>();
			tasks.append(ownerId, ownerTasks);
		}
		// if task is supposed to be unique, check to see if it is already running
		if (!isSilent & isUnique) {
			// Matches on category only, including finished tasks not yet removed; a match drops
			// the new task without notice.
			for (S11FutureTask<?> iTask : ownerTasks) {
				if (iTask.getCategoryId() == categoryId) {
					return;
				}
			}
		}
		S11FutureTask<T> futureTask = new S11FutureTask<T>(this, ownerId, categoryId, task, isSilent);
		if (!isSilent) {
			ownerTasks.add(futureTask);
		}
		threadPool.execute(futureTask);
	}

	public void notifyStarted(S11FutureTask<?> task) {
		int ownerId = task.getOwnerId();
		ITaskListener listener = listeners.get(ownerId);
		if (listener != null) {
			listener.onTaskStarted(task.getCategoryId());
		}
	}

	public void notifyProgress(int ownerId, int categoryId, Object obj) {
		ITaskListener listener = listeners.get(ownerId);
		if (listener != null) {
			listener.onTaskProgress(categoryId, obj);
		}
	}

	/**
	 * Notify the activity listener that the task is done.
	 * 
	 * @param task
	 *        done task
	 */
	public synchronized void notifyDone(S11FutureTask<?> task) {
		int ownerId = task.getOwnerId();
		ITaskListener listener = listeners.get(ownerId);
		// A task no longer listed has had its result handed over by setTaskListener already.
		if (listener != null && tasks.get(ownerId).contains(task)) {
			try {
				Object o = task.get();
				listener.onTaskDone(task.getCategoryId(), o);
			} catch (ExecutionException e) {
				// Only an exact S11Exception is passed on; any other cause, subclasses included,
				// is wrapped as UNKNOWN.
				if (e.getCause().getClass() == S11Exception.class) {
					listener.onTaskException(task.getCategoryId(), (S11Exception) e.getCause());
				} else {
					listener.onTaskException(task.getCategoryId(), new S11Exception(ErrorEnum.UNKNOWN, null, e
							.getCause()));
				}
			} catch (CancellationException e) {
			} catch (InterruptedException e) {
				if (e.getCause().getClass() == S11Exception.class) {
					listener.onTaskException(task.getCategoryId(), (S11Exception) e.getCause());
				} else {
					listener.onTaskException(task.getCategoryId(), new S11Exception(ErrorEnum.UNKNOWN, null, e
							.getCause()));
				}
			}

			// remove it for sure
			LinkedList<S11FutureTask<?>> ownerTasks = tasks.get(ownerId);
			ownerTasks.remove(task);
		}
	}

	/**
	 * Notify the activity listener that the task is canceled.
	 * 
	 * @param task
	 *        canceled task
	 */
	public synchronized void notifyCanceled(S11FutureTask<?> task) {
		int ownerId = task.getOwnerId();
		ITaskListener listener = listeners.get(ownerId);
		if (listener != null) {
			listener.onTaskCanceled(task.getCategoryId());

			// remove it for sure
			LinkedList<S11FutureTask<?>> ownerTasks = tasks.get(ownerId);
			ownerTasks.remove(task);
		}
	}

	/**
	 * Remove the task from the list of its owner.
	 * 
	 * @param task
	 *        task to remove
	 */
	public synchronized void removeTask(S11FutureTask<?> task) {
		LinkedList<S11FutureTask<?>> ownerTasks = tasks.get(task.getOwnerId());
		ownerTasks.remove(task);
	}

	/**
	 * Check to see if at least one thread is running for a given owner id.
	 * 
	 * @param ownerId
	 *        id of the owner
	 * @return true is at least one thread is running, false otherwise.
	 */
	public synchronized boolean hasOneThreadRunning(int ownerId) {
		LinkedList<S11FutureTask<?>> ownerTasks = tasks.get(ownerId);
		if (ownerTasks != null) {
			for (S11FutureTask<?> task : ownerTasks) {
				if (task.isDone() == false) {
					return true;
				}
			}
		}
		// Running unbound tasks also count as running for every owner.
		ownerTasks = tasks.get(ANY_OWNER);
		if (ownerTasks != null) {
			for (S11FutureTask<?> task : ownerTasks) {
				if (task.isDone() == false) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Check to see if a thread is running for a given owner id and category id.
	 * 
	 * @param ownerId
	 *        id of the owner
	 * @param categoryId
	 *        id of the category
	 * @return return true is at least one thread is running, false otherwise.
	 */
	public synchronized boolean hasOneThreadRunning(int ownerId, int categoryId) {
		LinkedList<S11FutureTask<?>> ownerTasks = tasks.get(ownerId);
		if (ownerTasks != null) {
			for (S11FutureTask<?> task : ownerTasks) {
				if (task.getCategoryId() == categoryId && task.isDone() == false) {
					return true;
				}
			}
		}
		ownerTasks = tasks.get(ANY_OWNER);
		if (ownerTasks != null) {
			for (S11FutureTask<?> task : ownerTasks) {
				if (task.getCategoryId() == categoryId && task.isDone() == false) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Cancel all threads of a given category
	 * 
	 * @param ownerId
	 *        id of the owner
	 * @param categoryId
	 *        id of the category
	 */
	public synchronized void killAllThreadsByCategory(int ownerId, int categoryId) {
		LinkedList<S11FutureTask<?>> ownerTasks = tasks.get(ownerId);
		if (ownerTasks != null) {
			S11FutureTask<?>[] temp = new S11FutureTask[ownerTasks.size()];
			ownerTasks.toArray(temp);
			for (int i = 0; i < temp.length; ++i) {
				S11FutureTask<?> task = temp[i];
				if (task.getCategoryId() == categoryId) {
					// Interrupts the task but leaves it in the list.
					task.cancel(true);
				}
			}
		}
		// make sure to kill all unbound threads of this category too
		ownerTasks = tasks.get(ANY_OWNER);
		if (ownerTasks != null) {
			S11FutureTask<?>[] temp = new S11FutureTask[ownerTasks.size()];
			ownerTasks.toArray(temp);
			for (int i = 0; i < temp.length; ++i) {
				S11FutureTask<?> task = temp[i];
				if (task.getCategoryId() == categoryId) {
					task.cancel(true);
				}
			}
		}
	}

	/**
	 * Kill all threads
	 * 
	 * @param ownerId
	 *        id of the owner
	 */
	public synchronized void killAllThreads(int ownerId) {
		LinkedList<S11FutureTask<?>> ownerTasks = tasks.get(ownerId);
		if (ownerTasks != null) {
			S11FutureTask<?>[] temp = new S11FutureTask[ownerTasks.size()];
			ownerTasks.toArray(temp);
			for (int i = 0; i < temp.length; ++i) {
				S11FutureTask<?> task = temp[i];
				// Every task is removed, finished or not.
				if (!task.isDone()) {
					task.cancel(true);
				}
				ownerTasks.remove(task);
			}
		}

		// make sure to kill all unbound thread too
		ownerTasks = tasks.get(ANY_OWNER);
		if (ownerTasks != null) {
			S11FutureTask<?>[] temp = new S11FutureTask[ownerTasks.size()];
			ownerTasks.toArray(temp);
			for (int i = 0; i < temp.length; ++i) {
				S11FutureTask<?> task = temp[i];
				if (!task.isDone()) {
					task.cancel(true);
				}
				ownerTasks.remove(task);
			}
		}
	}

	public ITaskListener getActivityListener(int taskOwnerId) {
		return listeners.get(taskOwnerId);
	}

	public void alertUser(Activity activity, final S11Exception e) {
		Time showTime = new Time();
		showTime.set(System.currentTimeMillis());
		showTime.normalize(false);
		// check for existing last alert show
		Time oldAlertTime = lastAlertTimes.get(e.errorEnum.ordinal());
		if (oldAlertTime != null) {
			oldAlertTime.minute += 2;
			oldAlertTime.normalize(false);
			if (showTime.before(oldAlertTime)) {
				// The stored Time is changed in place, so it is put back before returning.
				oldAlertTime.minute -= 2;
				oldAlertTime.normalize(false);
				return;
			}
		}
		// show the alert and update the last alert time
		lastAlertTimes.put(e.errorEnum.ordinal(), showTime);
		AlertDialog alert = new AlertDialog.Builder(activity).create();
		alert.setTitle(activity.getString(e.errorEnum.getErrorTitleId()));
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setCancelable(false);
		// The description alone is shown only when there is no cause; otherwise the cause's
		// message is shown too.
		if (e.e == null) {
			alert.setMessage(e.description);
		} else {
			Log.e(getClass().getName(), e.e.toString());
			if (e.description == null) {
				alert.setMessage(e.e.getMessage());
			} else {
				alert.setMessage(e.description + " - " + e.e.getMessage());
			}
		}
		alert.setButton(activity.getString(R.string.dialog_box_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	public static Location getUserLocation() {
		return userLocation;
	}

	public static void setUserLocation(Location newUserLocation) {
		// A null location is ignored so the last known one is kept.
		if (newUserLocation != null) {
			userLocation = newUserLocation;
		}
	}

}
