package uk.org.welnonor.installer;

import java.io.File;

import uk.org.welnonor.gui.ProgressView;

/**
 * A progress view for tests, which records whether it has been closed.
 */
class TestProgressView
	implements ProgressView
{
	/**
	 * Set by close() on the thread that runs the task and read by the test thread, so the field is
	 * volatile.
	 */
	volatile boolean	closed;

	@Override
	public void setInfo(String text)
	{
	}

	@Override
	public void setInfo(String text, File file)
	{
	}

	@Override
	public void setProgress(int i, double value)
	{
	}

	@Override
	public void waitForIdle()
	{
	}

	@Override
	public void close()
	{
		closed = true;
	}
}
