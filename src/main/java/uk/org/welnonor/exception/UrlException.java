package uk.org.welnonor.exception;

import java.net.URL;

//----------------------------------------------------------------------


// CLASS: URL EXCEPTION


/**
 * An exception that relates to a resource that is identified by a URL, which is put before the
 * error message.
 */

@SuppressWarnings("serial")
public class UrlException
	extends AppException
{

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	public UrlException(Id  id,
						URL url)
	{
		super(id);
		this.url = url;
	}

//----------------------------------------------------------------------


	public UrlException(Id        id,
						URL       url,
						Throwable throwable)
	{
		// The message of the cause follows the identifier's message on a new line.
		super(id, throwable);
		this.url = url;
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods : overriding methods
////////////////////////////////////////////////////////////////////////

	@Override
	protected String getPrefix()
	{
		// String concatenation uses the URL's toString(). A null URL gives the text "null" instead
		// of throwing.
		return (url + "\n");
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	URL	url;

}

//----------------------------------------------------------------------
