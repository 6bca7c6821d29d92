package uk.org.welnonor.xml;

import java.net.URL;

import uk.org.welnonor.exception.AppException;

//----------------------------------------------------------------------


// CLASS: XML PARSE EXCEPTION


/**
 * An exception that relates to an element or attribute of an XML document.  The path of the element
 * or attribute, and the URL of the document when it is known, are put before the error message.
 */

@SuppressWarnings("serial")
public class XmlParseException
	extends AppException
{

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a new instance of this class with the specified identifier, path and values of the
	 * placeholders of the identifier's message.
	 *
	 * @param id
	 *          the identifier of the error.
	 * @param path
	 *          the path of the element or attribute to which the error relates.
	 * @param values
	 *          the values that replace the placeholders of the message.
	 */

	public XmlParseException(Id        id,
							 String    path,
							 String... values)
	{
		// The values replace the numbered placeholders, such as %1, in the identifier's message.
		super(id, values);
		this.path = path;
	}

//----------------------------------------------------------------------


	/**
	 * Creates a new instance of this class that reports the same error as the specified exception in
	 * the document at the specified URL.
	 *
	 * @param exception
	 *          the exception whose error will be reported.
	 * @param url
	 *          the URL of the document in which the error occurred.
	 */

	public XmlParseException(XmlParseException exception,
							 URL               url)
	{
		// The original error is kept, and its path is copied so the message still names the
		// element or attribute.
		super(exception);
		path = exception.path;
		// Only this constructor sets the URL. Exceptions made by the other constructor have no URL
		// in their prefix.
		this.url = url;
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods : overriding methods
////////////////////////////////////////////////////////////////////////

	@Override
	protected String getPrefix()
	{
		// For example, this gives "file:/p.xml\npropertySet/@version\n", or the path line alone if
		// the URL is unknown.
		return (((url == null) ? "" : url + "\n") + path + "\n");
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	String	path;
	private	URL		url;

}

//----------------------------------------------------------------------
