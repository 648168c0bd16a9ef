/*
 * Drives ApplicationTaskManager, installed as the test Application, through its task life cycle.
 * startNewThread runs a Callable for an owner and a category. The owner's ITaskListener receives
 * started, done, canceled or exception callbacks, which the listener here records as strings,
 * counting down a latch at each end. The tests cover how failures map to S11Exception, silent and
 * unique tasks, tasks bound to ANY_OWNER, cancelling by category or for an owner, results kept
 * back while an owner has no listener and delivered exactly once later, and the two-minute
 * throttle on alertUser dialogs.
 */
package com.cysanex.common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.cysanex.common.R;
import com.cysanex.common.data.ErrorEnum;
import com.cysanex.common.data.S11Exception;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationTaskManager.class)
public class ApplicationTaskManagerTest {

	private final ApplicationTaskManager manager = (ApplicationTaskManager) RuntimeEnvironment.getApplication();
	/**
	 * Callbacks arrive on worker threads, so both lists are synchronized.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final List<S11Exception> exceptions = Collections.synchronizedList(new ArrayList<S11Exception>());
	/**
	 * A test reassigns this when it expects more than one end. The listener reads the field on
	 * every call, so the new latch is the one counted down.
	 */
	private CountDownLatch ends = new CountDownLatch(1);

	/** Records the callbacks as "event:category[:result]"; each end of a task counts down. */
	private final ITaskListener listener = new ITaskListener() {
		public void onTaskStarted(int categoryId) {
			events.add("started:" + categoryId);
		}

		public void onTaskCanceled(int categoryId) {
			end("canceled:" + categoryId);
		}

		public void onTaskProgress(int categoryId, Object progress) {
		}

		public void onTaskDone(int categoryId, Object param) {
			end("done:" + categoryId + ":" + param);
		}

		public void onTaskException(int categoryId, S11Exception e) {
			exceptions.add(e);
			end("exception:" + categoryId);
		}

		private void end(String event) {
			events.add(event);
			ends.countDown();
		}
	};

	/**
	 * Builds a task with a fixed outcome: an Exception is thrown, and anything else is returned
	 * cast to String.
	 */
	private static Callable<String> answer(final Object answer) {
		return new Callable<String>() {
			public String call() throws Exception {
				if (answer instanceof Exception) {
					throw (Exception) answer;
				}
				return (String) answer;
			}
		};
	}

	/**
	 * Builds a task that logs its start and then waits on release, so it stays listed as running
	 * until the test lets it go or cancels it.
	 */
	private static Callable<String> blocking(final CountDownLatch release, final List<String> runs) {
		return new Callable<String>() {
			public String call() throws Exception {
				runs.add("run");
				release.await();
				return "released";
			}
		};
	}

	@Test
	public void tasksReportResultsAndErrors() throws Exception {
		manager.setTaskListener(1, listener);
		ends = new CountDownLatch(3);
		// The arguments are owner, category, task, silent and unique. Categories 5, 6 and 7 each
		// end once, either done or failed.
		manager.startNewThread(1, 5, answer("jobs"), false, false);
		S11Exception noConnection = new S11Exception(ErrorEnum.NO_CONNECTION, "", null);
		manager.startNewThread(1, 6, answer(noConnection), false, false);
		IOException ioException = new IOException("broken");
		manager.startNewThread(1, 7, answer(ioException), false, false);
		// Three ends are awaited, one for each task, whichever way it ended.
		assertTrue(ends.await(5, TimeUnit.SECONDS));
		assertTrue(events.containsAll(Arrays.asList("started:5", "done:5:jobs", "started:6",
				"exception:6", "started:7", "exception:7")));
		// An S11Exception is passed on as is; any other failure becomes UNKNOWN with its cause.
		for (S11Exception e : exceptions) {
			if (e.errorEnum == ErrorEnum.NO_CONNECTION) {
				assertSame(noConnection, e);
			} else {
				assertEquals(ErrorEnum.UNKNOWN, e.errorEnum);
				assertSame(ioException, e.e);
			}
		}
		// Ended tasks are no longer listed for owner 1.
		assertFalse(manager.hasOneThreadRunning(1));

		// A silent task reports nothing.
		events.clear();
		CountDownLatch silentDone = new CountDownLatch(1);
		// With silent set, no started callback is sent, and the task does not count as running for
		// its category even while it blocks.
		manager.startNewThread(1, 8, blocking(silentDone, new ArrayList<String>()), true, false);
		assertFalse(manager.hasOneThreadRunning(1, 8));
		silentDone.countDown();

		// Results of tasks that ended while the owner had no listener are handed over later.
		manager.setTaskListener(2, null);
		// Owner 2 has a null listener, so the result of task 9 has to be kept until a listener is
		// set.
		manager.startNewThread(2, 9, answer("late"), false, false);
		// Polls up to 100 times at 20 ms, about two seconds, for the task to leave the running
		// list.
		for (int i = 0; i < 100 && manager.hasOneThreadRunning(2); i++) {
			Thread.sleep(20);
		}
		// Setting the listener hands over the kept result before setTaskListener returns, as the
		// check right after requires.
		manager.setTaskListener(2, listener);
		assertEquals(Collections.singletonList("done:9:late"), events);
	}

	@Test
	public void aResultHandedOverByANewListenerIsNotDeliveredAgain() throws Exception {
		manager.setTaskListener(3, listener);
		// Holding the manager's monitor makes the ending task's own report wait until
		// setTaskListener has run. Both paths could then deliver the same result, and the check
		// expects it only once.
		synchronized (manager) {
			// The task ends while its own report waits for the manager, and a listener is set then.
			manager.startNewThread(3, 9, answer("once"), false, false);
			for (int i = 0; i < 100 && manager.hasOneThreadRunning(3); i++) {
				Thread.sleep(20);
			}
			manager.setTaskListener(3, listener);
		}
		// Once the monitor is released, the waiting report runs. The pause gives it time to do so
		// before the count.
		Thread.sleep(300);
		assertEquals(1, Collections.frequency(events, "done:9:once"));
	}

	@Test
	public void cancelsAndFailuresWithoutListenerAreHandedOverLater() throws Exception {
		manager.setTaskListener(4, null);
		manager.startNewThread(4, 5, blocking(new CountDownLatch(1), new ArrayList<String>()), false, false);
		// Task 5 is cancelled while owner 4 has no listener. The final check shows that only the
		// failure of task 6 reaches the listener once one is set.
		manager.killAllThreadsByCategory(4, 5);
		manager.startNewThread(4, 6, answer(new IOException("broken")), false, false);
		for (int i = 0; i < 100 && manager.hasOneThreadRunning(4); i++) {
			Thread.sleep(20);
		}
		manager.setTaskListener(4, listener);
		assertEquals(Collections.singletonList("exception:6"), events);
	}

	@Test
	public void uniqueTasksAndCancelling() throws Exception {
		manager.setTaskListener(1, listener);
		CountDownLatch release = new CountDownLatch(1);
		List<String> runs = Collections.synchronizedList(new ArrayList<String>());
		// All three tasks wait on the same release latch, which is never counted down, so they end
		// only by being cancelled.
		manager.startNewThread(1, 5, blocking(release, runs), false, true);
		// A unique task is not started again while one of its category is listed.
		manager.startNewThread(1, 5, blocking(release, runs), false, true);
		// Unbound tasks count as running for every owner.
		manager.startNewThread(ApplicationTaskManager.ANY_OWNER, 6, blocking(release, runs), false, false);
		// With a category given, only that category matches. Owner 3 sees the ANY_OWNER task of
		// category 6.
		assertTrue(manager.hasOneThreadRunning(1, 5));
		assertFalse(manager.hasOneThreadRunning(1, 7));
		assertTrue(manager.hasOneThreadRunning(3, 6));

		manager.killAllThreadsByCategory(1, 5);
		// ends still has its initial count of 1, so the single cancel callback opens it.
		assertTrue(ends.await(5, TimeUnit.SECONDS));
		assertTrue(events.contains("canceled:5"));
		assertFalse(manager.hasOneThreadRunning(1, 5));
		// Owner 1 still counts as running because of the unbound task in category 6.
		assertTrue(manager.hasOneThreadRunning(1));
		// Killing the tasks of owner 3 also stops the unbound task, which leaves nothing running
		// for owner 1.
		manager.killAllThreads(3);
		assertFalse(manager.hasOneThreadRunning(1));
		// At most two runs: the first unique task and the unbound one. The second unique start is
		// skipped, and a task may be killed before it has run at all.
		assertTrue(runs.size() <= 2);
	}

	@Test
	public void alertsOfOneKindAreShownOnceInTwoMinutes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The title comes from the error kind. The message joins the exception's text and its
		// cause's message as "text - cause".
		manager.alertUser(activity, new S11Exception(ErrorEnum.SERVER, "Search failed", new IOException("timeout")));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.error_server_problem_title), Shadows.shadowOf(alert).getTitle());
		assertEquals("Search failed - timeout", Shadows.shadowOf(alert).getMessage());
		// A second SERVER error right after the first is not shown, because one of that kind was
		// shown within two minutes.
		manager.alertUser(activity, new S11Exception(ErrorEnum.SERVER, "Again", null));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// A different kind is shown. With no text and no cause, the message falls back to a fixed
		// string.
		manager.alertUser(activity, new S11Exception(ErrorEnum.NO_CONNECTION, null, null));
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals("Unknown error!!!", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
