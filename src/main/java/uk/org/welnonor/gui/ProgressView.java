package uk.org.welnonor.gui;

import java.io.File;

//----------------------------------------------------------------------


// INTERFACE: PROGRESS VIEW


/**
 * A view that shows the progress of a task.
 */

public interface ProgressView
{

////////////////////////////////////////////////////////////////////////
//  Methods
////////////////////////////////////////////////////////////////////////

	void setInfo(String text);

//----------------------------------------------------------------------

	void setInfo(String text,
				 File   file);

//----------------------------------------------------------------------

	/**
	 * Sets the index-<i>i</i> progress measure to the specified fraction; a negative value means that
	 * the amount of work is not yet known.
	 */

	void setProgress(int    i,
					 double value);

//----------------------------------------------------------------------

	void waitForIdle();

//----------------------------------------------------------------------

	void close();

}

//----------------------------------------------------------------------
