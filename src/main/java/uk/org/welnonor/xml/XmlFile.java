package uk.org.welnonor.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.org.welnonor.exception.AppException;
import uk.org.welnonor.exception.UrlException;

//----------------------------------------------------------------------


// CLASS: XML FILE


public class XmlFile
{

////////////////////////////////////////////////////////////////////////
//  Enumerated types
////////////////////////////////////////////////////////////////////////

	private enum ErrorId
		implements AppException.Id
	{

	////////////////////////////////////////////////////////////////////
	//  Enumeration constants
	////////////////////////////////////////////////////////////////////

		ERROR_READING_DOCUMENT	("An error occurred when reading the XML document."),
		MALFORMED_DOCUMENT		("The XML document is malformed."),
		NO_XML_PARSER			("No XML parser is available.");

	////////////////////////////////////////////////////////////////////
	//  Constructors
	////////////////////////////////////////////////////////////////////

		private ErrorId(String message)
		{
			this.message = message;
		}

	////////////////////////////////////////////////////////////////////
	//  Instance methods : AppException.Id interface
	////////////////////////////////////////////////////////////////////

		@Override
		public String getMessage()
		{
			return message;
		}

	////////////////////////////////////////////////////////////////////
	//  Instance variables
	////////////////////////////////////////////////////////////////////

		private	String	message;

	}

//----------------------------------------------------------------------


////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	private XmlFile()
	{
	}

////////////////////////////////////////////////////////////////////////
//  Class methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Reads and parses the XML document at the specified URL.  Namespaces are not processed, so
	 * <code>xmlns</code> attributes are read like any other attribute.
	 *
	 * @param url
	 *          the URL of the document.
	 * @return the document.
	 * @throws AppException
	 *           if the document cannot be read or is not well-formed.
	 */

	public static Document read(URL url)
		throws AppException
	{
		// Try-with-resources closes the stream even when parsing fails.
		try (InputStream inStream = url.openStream())
		{
			// The default handler throws on fatal errors without printing them
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			// The factory defaults are neither namespace-aware nor validating, and the whole
			// document is built in memory.
			return builder.parse(inStream);
		}
		catch (IOException e)
		{
			// An IOException covers both failing to open the URL and failing to read it during
			// parsing.
			throw new UrlException(ErrorId.ERROR_READING_DOCUMENT, url, e);
		}
		catch (SAXException e)
		{
			// Parse errors are reported as a malformed document at this URL.
			throw new UrlException(ErrorId.MALFORMED_DOCUMENT, url, e);
		}
		catch (ParserConfigurationException e)
		{
			// No URL is attached because this error concerns parser setup, not the document.
			throw new AppException(ErrorId.NO_XML_PARSER, e);
		}
	}

}

//----------------------------------------------------------------------
