package uk.org.welnonor.exception;

import java.io.File;

//----------------------------------------------------------------------


// CLASS: TEMPORARY FILE EXCEPTION


/**
 * An exception that relates to an output file and to the temporary file that was left in place of
 * it; both pathnames are put before the error message.
 */

@SuppressWarnings("serial")
public class TempFileException
	extends FileException
{

////////////////////////////////////////////////////////////////////////
//  Constants
////////////////////////////////////////////////////////////////////////

	private static final	String	TEMPORARY_FILE_STR	= "Temporary file: ";

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	public TempFileException(Id   id,
							 File outFile,
							 File tmpFile)
	{
		// This exception has no cause, so the message ends with the identifier's text.
		super(id, outFile);
		this.tmpFile = tmpFile;
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods : overriding methods
////////////////////////////////////////////////////////////////////////

	@Override
	protected String getPrefix()
	{
		// The output pathname line comes first, then the temporary one. For files "a/out.txt" and
		// "a/out.tmp", the prefix is "a/out.txt\nTemporary file: a/out.tmp\n".
		return (super.getPrefix() + TEMPORARY_FILE_STR + tmpFile.getPath() + "\n");
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	File	tmpFile;

}

//----------------------------------------------------------------------
