package uk.org.welnonor.installer;

import java.io.File;
import java.io.IOException;

import javax.swing.JTextField;

import uk.org.welnonor.util.PropertyString;

//----------------------------------------------------------------------


// CLASS: PATHNAME FIELD


/**
 * A text field for a pathname, which may contain references to properties in the form
 * <code>${<i>name</i>}</code>.
 */

@SuppressWarnings("serial")
class FPathnameField
	extends JTextField
{

////////////////////////////////////////////////////////////////////////
//  Constants
////////////////////////////////////////////////////////////////////////

	private static final	int	NUM_COLUMNS	= 40;

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a new instance of this class that contains the specified pathname; a {@code null}
	 * pathname gives an empty field.
	 */

	FPathnameField(String pathname)
	{
		super(pathname, NUM_COLUMNS);
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods
////////////////////////////////////////////////////////////////////////

	public boolean isEmpty()
	{
		// This tests the raw text, so text holding only spaces or property references counts as
		// not empty.
		return getText().isEmpty();
	}

//----------------------------------------------------------------------


	/**
	 * Returns the file that the pathname of this field denotes, with its property references
	 * expanded.
	 */

	public File getFile()
	{
		// Property references are expanded on every call, so the file follows the current property
		// values.
		return new File(PropertyString.parsePathname(getText()));
	}

//----------------------------------------------------------------------


	/**
	 * Returns the canonical form of the file that this field denotes or, if it can't be obtained,
	 * the absolute form.
	 */

	public File getCanonicalFile()
	{
		File file = getFile();
		try
		{
			// The canonical form resolves ".." and symbolic links and may need to reach the file
			// system, so it can fail. The absolute form only joins the pathname to the working
			// directory.
			return file.getCanonicalFile();
		}
		catch (IOException e)
		{
			return file.getAbsoluteFile();
		}
	}

//----------------------------------------------------------------------


	public void setFile(File file)
	{
		// The path is written as it is, with no property references.
		setText(file.getPath());
	}

}

//----------------------------------------------------------------------
