package uk.org.welnonor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import uk.org.welnonor.exception.AppException;
import uk.org.welnonor.exception.FileException;
import uk.org.welnonor.exception.UrlException;
import uk.org.welnonor.xml.Attribute;
import uk.org.welnonor.xml.XmlFile;
import uk.org.welnonor.xml.XmlParseException;
import uk.org.welnonor.xml.XmlUtilities;
import uk.org.welnonor.xml.XmlWriter;

//----------------------------------------------------------------------


// CLASS: PROPERTY SET


/**
 * A named, versioned set of string properties, which is stored in an XML file of the form
 * <pre>
 * &lt;propertySet name="<i>name</i>" version="<i>version</i>"&gt;
 *     &lt;property key="<i>key</i>" value="<i>value</i>"/&gt;
 * &lt;/propertySet&gt;
 * </pre>
 */

public class PropertySet
{

////////////////////////////////////////////////////////////////////////
//  Constants
////////////////////////////////////////////////////////////////////////

	private static final	int		INDENT_SIZE		= 4;
	/**
	 * This declaration is written by hand before the XmlWriter output. The encoding it names must
	 * match the UTF-8 writer opened in write.
	 */
	private static final	String	XML_DECLARATION	= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

////////////////////////////////////////////////////////////////////////
//  Enumerated types
////////////////////////////////////////////////////////////////////////

	private enum ErrorId
		implements AppException.Id
	{

	////////////////////////////////////////////////////////////////////
	//  Enumeration constants
	////////////////////////////////////////////////////////////////////

		FAILED_TO_READ_FILE			("Failed to read the file."),
		ERROR_WRITING_FILE			("An error occurred when writing the file."),
		UNEXPECTED_DOCUMENT_FORMAT	("The document is not a property set."),
		NO_ATTRIBUTE				("The required attribute is missing."),
		/**
		 * The %1 placeholder is filled with the name passed when the exception is thrown in read.
		 */
		UNEXPECTED_NAME				("The document is not the %1 property set.");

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
//  Member classes : non-inner classes
////////////////////////////////////////////////////////////////////////

	private interface AttrName
	{
		String	KEY		= "key";
		String	NAME	= "name";
		String	VALUE	= "value";
		String	VERSION	= "version";
	}

//----------------------------------------------------------------------


	private interface ElementName
	{
		String	PROPERTY		= "property";
		String	PROPERTY_SET	= "propertySet";
	}

//----------------------------------------------------------------------


////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	public PropertySet()
	{
		// A LinkedHashMap keeps insertion order, so write emits properties in the order they were
		// put or read.
		properties = new LinkedHashMap<>();
	}

//----------------------------------------------------------------------


	public PropertySet(String name)
	{
		this();
		// The version stays null until a read or write succeeds.
		this.name = name;
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods
////////////////////////////////////////////////////////////////////////

	public String getVersionString()
	{
		return version;
	}

//----------------------------------------------------------------------


	/**
	 * Returns the properties of this set; changes to the map change the set.
	 *
	 * @return a map of the names of the properties to their values.
	 */

	public Map<String, String> getProperties()
	{
		// This returns the live map. After a read the set holds a different map, so a map obtained
		// earlier no longer reflects the set.
		return properties;
	}

//----------------------------------------------------------------------


	public void put(String key,
					String value)
	{
		// Putting an existing key replaces its value but keeps its original position in the
		// written file.
		properties.put(key, value);
	}

//----------------------------------------------------------------------


	/**
	 * Reads the property set that has the specified name from the specified file.
	 *
	 * @see #read(URL, String)
	 */

	public void read(File   file,
					 String name)
		throws AppException
	{
		try
		{
			// The file is turned into a URL so that both read overloads share one parsing path.
			read(file.toURI().toURL(), name);
		}
		catch (MalformedURLException e)
		{
			throw new FileException(ErrorId.FAILED_TO_READ_FILE, file, e);
		}
	}

//----------------------------------------------------------------------


	/**
	 * Reads the property set that has the specified name from the document at the specified URL.
	 * The properties that are read replace those of this set.
	 *
	 * @param url
	 *          the URL of the document.
	 * @param name
	 *          the name of the property set.
	 * @throws AppException
	 *           if the document cannot be read, is not a property set or has another name.
	 */

	public void read(URL    url,
					 String name)
		throws AppException
	{
		// Check document element
		Element documentElement = XmlFile.read(url).getDocumentElement();
		// This path is used both for the tag check and as the base of the paths reported in
		// errors.
		String elementPath = ElementName.PROPERTY_SET;
		if (!documentElement.getTagName().equals(elementPath))
			throw new UrlException(ErrorId.UNEXPECTED_DOCUMENT_FORMAT, url);

		// Only element and attribute errors are caught here. They are re-thrown with the document
		// URL attached.
		try
		{
			// Check name
			String attrPath = XmlUtilities.appendAttributeName(elementPath, AttrName.NAME);
			// The name argument must not be null. A missing name attribute yields null, so it is
			// reported as UNEXPECTED_NAME rather than NO_ATTRIBUTE.
			if (!name.equals(XmlUtilities.getAttribute(documentElement, AttrName.NAME)))
				throw new XmlParseException(ErrorId.UNEXPECTED_NAME, attrPath, name);

			// Get version
			attrPath = XmlUtilities.appendAttributeName(elementPath, AttrName.VERSION);
			// Only a missing version is rejected. An empty version string is accepted.
			String version = XmlUtilities.getAttribute(documentElement, AttrName.VERSION);
			if (version == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);

			// Get properties
			Map<String, String> properties = new LinkedHashMap<>();
			// This becomes propertySet/property, the element path used in the key and value error
			// messages below.
			elementPath = XmlUtilities.concatenatePath(elementPath, ElementName.PROPERTY);
			// Only property children are read. Any other child element is skipped without error.
			for (Element element : XmlUtilities.getChildElements(documentElement,
																 new XmlUtilities.ElementFilter()
					{
						@Override
						public boolean acceptElement(Element element)
						{
							return element.getTagName().equals(ElementName.PROPERTY);
						}
					}))
			{
				String key = XmlUtilities.getAttribute(element, AttrName.KEY);
				// Only a missing key is rejected. An empty key is stored like any other.
				if (key == null)
					throw new XmlParseException(ErrorId.NO_ATTRIBUTE,
												XmlUtilities.appendAttributeName(elementPath,
																				 AttrName.KEY));
				String value = XmlUtilities.getAttribute(element, AttrName.VALUE);
				if (value == null)
					throw new XmlParseException(ErrorId.NO_ATTRIBUTE,
												XmlUtilities.appendAttributeName(elementPath,
																				 AttrName.VALUE));
				// If a key appears twice, the later value wins and the key keeps its first
				// position.
				properties.put(key, value);
			}

			// Update instance variables
			this.name = name;
			// The fields are replaced only after the whole document has parsed, so a failed read
			// leaves the set unchanged.
			this.version = version;
			this.properties = properties;
		}
		catch (XmlParseException e)
		{
			// The error and its path are kept, and the URL is added so the message names the
			// document.
			throw new XmlParseException(e, url);
		}
	}

//----------------------------------------------------------------------


	/**
	 * Writes this property set to the specified file with the specified version.
	 *
	 * @param file
	 *          the file to which the property set will be written.
	 * @param versionString
	 *          the version of the property set.
	 * @throws AppException
	 *           if an error occurs when writing the file.
	 */

	public void write(File   file,
					  String versionString)
		throws AppException
	{
		// FileOutputStream truncates an existing file. Try-with-resources closes the writer, which
		// flushes it, even when a write fails.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))
		{
			writer.write(XML_DECLARATION);
			XmlWriter xmlWriter = new XmlWriter(writer);
			xmlWriter.writeStartElement(ElementName.PROPERTY_SET,
										List.of(new Attribute(AttrName.NAME, name),
												new Attribute(AttrName.VERSION, versionString)),
										0,
										true);
			// Properties are written in map iteration order, which is insertion order.
			for (String key : properties.keySet())
				xmlWriter.writeEmptyElement(ElementName.PROPERTY,
											List.of(new Attribute(AttrName.KEY, key),
													new Attribute(AttrName.VALUE, properties.get(key))),
											INDENT_SIZE,
											true);
			xmlWriter.writeEndElement(ElementName.PROPERTY_SET, 0, true);
		}
		catch (IOException e)
		{
			throw new FileException(ErrorId.ERROR_WRITING_FILE, file, e);
		}
		// This is reached only after the writer has closed without error, so a failed write keeps
		// the previous version.
		version = versionString;
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	String				name;
	private	String				version;
	private	Map<String, String>	properties;

}

//----------------------------------------------------------------------
