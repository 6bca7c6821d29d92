/*
 * Serves the main window as a thin layer over an Installation. It passes group lookups, output
 * pathnames, the install step and the installed-file list straight to the Installation given to
 * the constructor. It also records the status in which the installation ended. That status is held
 * separately and is never set by install itself, so the caller must call setStatus once the
 * outcome is known.
 */
package uk.org.welnonor.installer;

import java.io.File;
import java.util.List;

import uk.org.welnonor.exception.AppException;
import uk.org.welnonor.installer.Installation.Group;
import uk.org.welnonor.util.StringKeyed;

//----------------------------------------------------------------------


// CLASS: INSTALLER


/**
 * The installation that the main window performs, and the status in which it ended.
 */

class Installer
{

////////////////////////////////////////////////////////////////////////
//  Enumerated types
////////////////////////////////////////////////////////////////////////

	enum Status
		implements StringKeyed
	{

	////////////////////////////////////////////////////////////////////
	//  Enumeration constants
	////////////////////////////////////////////////////////////////////

		SUCCEEDED	("succeeded"),
		FAILED		("failed"),
		ABORTED		("aborted");

	////////////////////////////////////////////////////////////////////
	//  Constructors
	////////////////////////////////////////////////////////////////////

		private Status(String key)
		{
			// The key is the lowercase word given with each constant and is what getKey returns,
			// so it names the status as a string rather than by its enum name.
			this.key = key;
		}

	////////////////////////////////////////////////////////////////////
	//  Instance methods : StringKeyed interface
	////////////////////////////////////////////////////////////////////

		@Override
		public String getKey()
		{
			return key;
		}

	////////////////////////////////////////////////////////////////////
	//  Instance variables
	////////////////////////////////////////////////////////////////////

		private	String	key;

	}

//----------------------------------------------------------------------


////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	Installer(Installation installation)
	{
		// The installation is set only here and never reassigned, so every method works on the
		// same Installation instance.
		this.installation = installation;
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods
////////////////////////////////////////////////////////////////////////

	public Status getStatus()
	{
		// Returns null until setStatus has first been called, because the field has no initial
		// value.
		return status;
	}

//----------------------------------------------------------------------


	public void setStatus(Status status)
	{
		this.status = status;
	}

//----------------------------------------------------------------------


	public String getTargetName()
	{
		return installation.getTargetName();
	}

//----------------------------------------------------------------------


	public List<Group> getGroups()
	{
		return installation.getGroups();
	}

//----------------------------------------------------------------------


	public Group getGroup(String key)
	{
		return installation.findGroup(key);
	}

//----------------------------------------------------------------------


	public String getDefaultPathname(Group group)
	{
		return group.getDefaultPathname();
	}

//----------------------------------------------------------------------


	/**
	 * Sets the output pathname of the group that has the specified key; a {@code null} pathname
	 * excludes the group from the installation.
	 */

	public void setOutputPathname(String key,
								  String pathname)
	{
		// The group is looked up by key on each call, and the change is made on the group object
		// that the installation holds, so later calls on that installation see the new pathname.
		installation.findGroup(key).setOutputPathname(pathname);
	}

//----------------------------------------------------------------------


	public void install()
		throws AppException
	{
		// Any AppException from the installation reaches the caller unchanged, and the status is
		// left as it was.
		installation.installItems();
	}

//----------------------------------------------------------------------


	public List<File> getInstalledFiles()
	{
		return installation.getInstalledFiles();
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private			Installation	installation;
	/**
	 * Volatile so that a status set on one thread, such as one running the install, is seen by
	 * reads on another thread without further locking.
	 */
	private	volatile	Status			status;

}

//----------------------------------------------------------------------
