package uk.org.welnonor.exception;

import java.io.File;

//----------------------------------------------------------------------


// CLASS: FILE EXCEPTION


/**
 * An exception that relates to a file, whose pathname is put before the error message.
 */

@SuppressWarnings("serial")
public class FileException
	extends AppException
{

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	public FileException(Id   id,
						 File file)
	{
		// No values are passed, so the identifier's text is used with its placeholders unchanged.
		super(id);
		this.file = file;
	}

//----------------------------------------------------------------------


	public FileException(Id        id,
						 File      file,
						 Throwable throwable)
	{
		// The message of the cause follows the identifier's message on a new line.
		super(id, throwable);
		this.file = file;
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods : overriding methods
////////////////////////////////////////////////////////////////////////

	@Override
	protected String getPrefix()
	{
		// The pathname takes its own line above the message. getPath() is called on the file, so
		// the file must not be null.
		return (file.getPath() + "\n");
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	File	file;

}

//----------------------------------------------------------------------
