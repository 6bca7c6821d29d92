package uk.org.welnonor.installer;

import uk.org.welnonor.exception.AppException;
import uk.org.welnonor.exception.TaskCancelledException;

/**
 * Progress view, exception and cancel flag are set through static methods shared by all tasks; the
 * private constructor limits subclasses to nested ones.
 */
abstract class Task
	extends uk.org.welnonor.util.Task
{

////////////////////////////////////////////////////////////////////////
//  Nested classes
////////////////////////////////////////////////////////////////////////


	public static class Install
		extends Task
	{

		public Install(Installer installer)
		{
			this.installer = installer;
		}

		/**
		 * Every checked outcome sets a status before the thread removes itself from the list; a
		 * cancellation becomes ABORTED rather than FAILED.
		 */
		@Override
		public void run()
		{
			try
			{
				// Install task
				installer.install();

				// No exception: set status to 'succeeded'
				installer.setStatus(Installer.Status.SUCCEEDED);
			}

			catch (TaskCancelledException e)
			{
				// Set status to 'aborted'
				installer.setStatus(Installer.Status.ABORTED);
			}

			catch (AppException e)
			{
				// Record exception
				setException(e, false);

				// Set status to 'failed'
				installer.setStatus(Installer.Status.FAILED);
			}

			// Remove thread from list of threads
			removeThread();
		}

		private Installer	installer;

	}

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	private Task()
	{
		// do nothing
	}

}

////////////////////////////////////////////////////////////////////////
