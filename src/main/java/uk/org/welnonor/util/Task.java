package uk.org.welnonor.util;

import java.util.ArrayList;
import java.util.List;

import uk.org.welnonor.exception.AppException;
import uk.org.welnonor.exception.TaskCancelledException;
import uk.org.welnonor.gui.ProgressView;

//----------------------------------------------------------------------


// CLASS: TASK


/**
 * A task that runs on threads of its own.  The progress view, the cancel flag and the exception
 * that ended a task are shared by all tasks.
 */

public abstract class Task
	implements Runnable
{

////////////////////////////////////////////////////////////////////////
//  Class variables
////////////////////////////////////////////////////////////////////////

	private static			ProgressView	progressView;
	/**
	 * The flag is volatile so that workers polling throwIfCancelled see a change made on another
	 * thread without taking a lock.
	 */
	private static volatile	boolean			cancelled;
	private static			AppException	exception;

////////////////////////////////////////////////////////////////////////
//  Class methods
////////////////////////////////////////////////////////////////////////

	public static synchronized ProgressView getProgressView()
	{
		return progressView;
	}

//----------------------------------------------------------------------


	public static synchronized void setProgressView(ProgressView view)
	{
		progressView = view;
	}

//----------------------------------------------------------------------


	public static void setCancelled(boolean value)
	{
		// The flag is shared by all tasks. It stays set for later tasks until it is set to false
		// here.
		cancelled = value;
	}

//----------------------------------------------------------------------


	/**
	 * Throws an exception if tasks have been asked to stop.
	 *
	 * @throws TaskCancelledException
	 *           if the cancel flag is set.
	 */

	public static void throwIfCancelled()
		throws TaskCancelledException
	{
		if (cancelled)
			throw new TaskCancelledException();
	}

//----------------------------------------------------------------------


	/**
	 * Records the specified exception.
	 *
	 * @param e
	 *          the exception that will be recorded.
	 * @param force
	 *          if {@code true}, {@code e} replaces any exception that is already recorded; otherwise,
	 *          {@code e} is recorded only if no exception is recorded.
	 */

	public static synchronized void setException(AppException e,
												 boolean      force)
	{
		// The first recorded exception wins unless force is set.
		if (force || (exception == null))
			exception = e;
	}

//----------------------------------------------------------------------


	public static synchronized boolean isException()
	{
		return (exception != null);
	}

//----------------------------------------------------------------------


	public static synchronized AppException getException()
	{
		return exception;
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Runs this task on a new thread, which is added to the list of threads of this task.
	 */

	public void start()
	{
		Thread thread = new Thread(this);
		// The thread is listed before it starts, so its removeThread call always finds it and the
		// list cannot empty too early.
		synchronized (threads)
		{
			threads.add(thread);
		}
		thread.start();
	}

//----------------------------------------------------------------------


	/**
	 * Removes the current thread from the list of threads of this task.  When no thread is left, the
	 * progress view, if there is one, is closed.
	 */

	protected void removeThread()
	{
		synchronized (threads)
		{
			// This removes Thread.currentThread(), so it must be called on one of this task's own
			// threads. Called from any other thread, it removes nothing.
			threads.remove(Thread.currentThread());
			if (!threads.isEmpty())
				return;
		}
		// The view is closed outside the lock on threads, so close never runs while that lock is
		// held.
		ProgressView view = getProgressView();
		if (view != null)
			view.close();
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	List<Thread>	threads	= new ArrayList<>();

}

//----------------------------------------------------------------------
