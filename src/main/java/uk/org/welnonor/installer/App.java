package uk.org.welnonor.installer;

import java.awt.Image;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import uk.org.welnonor.exception.AppException;

//----------------------------------------------------------------------


// CLASS: INSTALLER APPLICATION


/**
 * The start of the installer.  With a bundled installation manifest, or with no argument, it opens
 * the main window; with the pathname of an external manifest as its argument, it prints the copy
 * list of the manifest.
 */

public class App
{

////////////////////////////////////////////////////////////////////////
//  Constants
////////////////////////////////////////////////////////////////////////

	private static final	int		INDENT_SIZE	= 4;

	private static final	String	OS_NAME_KEY	= "os.name";

	private static final	String	NAME_STR	= "Installer";

////////////////////////////////////////////////////////////////////////
//  Class variables
////////////////////////////////////////////////////////////////////////

	private static	App	instance	= new App();

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	private App()
	{
	}

////////////////////////////////////////////////////////////////////////
//  Class methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Reads the installation manifest and either prints its copy list or opens the main window.
	 * When a pathname is given, errors are written to the standard error stream; otherwise, they
	 * are shown in a dialog.  After an error, the program exits with status 1.
	 *
	 * @param args
	 *          the pathname of an external installation manifest, optionally.
	 */

	public static void main(String[] args)
	{
		// Only the first argument is used; any others are ignored.
		String manifestPathname = (args.length > 0) ? args[0] : null;
		try
		{
			// Read manifest
			Installation installation = new Installation(System.getProperty(OS_NAME_KEY));
			// Set before the manifest is read so that getName(), which titles the error dialog,
			// can use the installation. Until the installation has a short name, the default name
			// is used.
			instance.installation = installation;
			// A null copy list means there is nothing to print, so the window is opened instead.
			String copyList = installation.readManifest(manifestPathname, INDENT_SIZE);

			// Print copy list
			if (copyList != null)
				System.out.print(copyList);

			// Open main window
			else
			{
				// This is null when the package has no implementation version, for example when
				// the program is not run from a jar that declares one.
				String version = App.class.getPackage().getImplementationVersion();
				// The window is created on the event dispatch thread as Swing requires; main()
				// returns once it is scheduled.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						new MainWindow(installation, version);
					}
				});
			}
		}
		catch (AppException e)
		{
			// Without a pathname the program runs as a window, so the error goes in a dialog; with
			// one it prints, so the error goes to standard error.
			if (manifestPathname == null)
				instance.showErrorMessage(instance.getName(), e);
			else
				System.err.println(e.getMessage());
			// The dialog blocks until it is dismissed, so the exit comes after the user has seen
			// the message.
			System.exit(1);
		}
	}

//----------------------------------------------------------------------


	public static App getInstance()
	{
		return instance;
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the name of the application: the short name of the installation, once its manifest
	 * has been read, or a default name.
	 */

	public String getName()
	{
		String name = (installation == null) ? null : installation.getShortName();
		return ((name == null) ? NAME_STR : name);
	}

//----------------------------------------------------------------------


	/**
	 * Returns the icon images of the application's windows.  The installer has no icon art, so the
	 * list is empty.
	 */

	public List<Image> getIconImages()
	{
		return Collections.emptyList();
	}

//----------------------------------------------------------------------


	public void showErrorMessage(String       title,
								 AppException exception)
	{
		// A null parent puts the dialog in the centre of the screen.
		JOptionPane.showMessageDialog(null, exception.getMessage(), title, JOptionPane.ERROR_MESSAGE);
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	Installation	installation;

}

//----------------------------------------------------------------------
