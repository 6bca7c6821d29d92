package uk.org.welnonor.installer;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uk.org.welnonor.exception.AppException;
import uk.org.welnonor.exception.FileException;
import uk.org.welnonor.exception.TempFileException;
import uk.org.welnonor.exception.UrlException;
import uk.org.welnonor.gui.ProgressView;
import uk.org.welnonor.util.ArraySet;
import uk.org.welnonor.util.NoYes;
import uk.org.welnonor.util.PropertySet;
import uk.org.welnonor.util.PropertyString;
import uk.org.welnonor.util.StringKeyed;
import uk.org.welnonor.util.StringUtilities;
import uk.org.welnonor.util.Task;
import uk.org.welnonor.xml.Attribute;
import uk.org.welnonor.xml.XmlFile;
import uk.org.welnonor.xml.XmlParseException;
import uk.org.welnonor.xml.XmlUtilities;
import uk.org.welnonor.xml.XmlWriter;

//----------------------------------------------------------------------


// CLASS: INSTALLATION


public class Installation
{

////////////////////////////////////////////////////////////////////////
//  Enumerated types
////////////////////////////////////////////////////////////////////////


	enum Platform
		implements StringKeyed
	{

	////////////////////////////////////////////////////////////////////
	//  Enumeration constants
	////////////////////////////////////////////////////////////////////

		LINUX	("linux",	"Linux"),
		WINDOWS	("windows",	"Windows");

	////////////////////////////////////////////////////////////////////
	//  Constructors
	////////////////////////////////////////////////////////////////////

		private Platform(String key,
						 String id)
		{
			this.key = key;
			this.id = id;
		}

	////////////////////////////////////////////////////////////////////
	//  Class methods
	////////////////////////////////////////////////////////////////////

		public static Platform forName(String name)
		{
			// A null name throws a NullPointerException here; the constructor of Installation
			// rejects null and empty names before calling this.
			for (Platform platform : values())
			{
				// The match is by prefix of the display identifier, so a name such as "Windows 10"
				// or "Linux" followed by any suffix selects its platform; matching is
				// case-sensitive and the first constant whose identifier is a prefix wins.
				if (name.startsWith(platform.id))
					return platform;
			}
			return null;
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
	//  Instance methods : Object interface
	////////////////////////////////////////////////////////////////////

		@Override
		public String toString()
		{
			return id;
		}

	////////////////////////////////////////////////////////////////////
	//  Instance variables
	////////////////////////////////////////////////////////////////////

		private	String	key;
		private	String	id;

	}

//----------------------------------------------------------------------


	enum OnConflict
		implements StringKeyed
	{

	////////////////////////////////////////////////////////////////////
	//  Enumeration constants
	////////////////////////////////////////////////////////////////////

		KEEP	("keep"),
		REPLACE	("replace"),
		MERGE	("merge");

	////////////////////////////////////////////////////////////////////
	//  Constructors
	////////////////////////////////////////////////////////////////////

		private OnConflict(String key)
		{
			this.key = key;
		}

	////////////////////////////////////////////////////////////////////
	//  Class methods
	////////////////////////////////////////////////////////////////////

		public static OnConflict forKey(String key)
		{
			for (OnConflict onConflict : values())
			{
				// Keys are compared case-sensitively; an unknown or null key gives null, which
				// callers report as an invalid attribute.
				if (onConflict.key.equals(key))
					return onConflict;
			}
			return null;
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


	private enum ErrorId
		implements AppException.Id
	{

	////////////////////////////////////////////////////////////////////
	//  Enumeration constants
	////////////////////////////////////////////////////////////////////

		// File errors
		FAILED_TO_OPEN_FILE				("Failed to open the file."),
		FAILED_TO_CLOSE_FILE			("Failed to close the file."),
		FAILED_TO_LOCK_FILE				("Failed to lock the file."),
		ERROR_WRITING_FILE				("An error occurred when writing the file."),
		FILE_ACCESS_NOT_PERMITTED		("Access to the file was not permitted."),

		// Directory errors
		DIRECTORY_ACCESS_NOT_PERMITTED	("Access to the directory or one of its parent directories"
											+ " was not permitted."),

		// Temporary file errors
		FAILED_TO_CREATE_TEMPORARY_FILE	("Failed to create a temporary file."),
		FAILED_TO_DELETE_FILE			("Failed to delete the existing file."),
		FAILED_TO_RENAME_FILE			("Failed to rename the temporary file to the specified"
											+ " filename."),
		FAILED_TO_CREATE_DIRECTORY		("Failed to create the directory."),
		FAILED_TO_SET_TIMESTAMP			("Failed to set the timestamp of the output file."),

		// Installation manifest errors
		NO_MANIFEST						("The installation archive does not contain an installation"
											+ " manifest."),
		MALFORMED_MANIFEST_PATHNAME		("The pathname of the installation manifest is a malformed"
											+ " URL."),
		UNEXPECTED_DOCUMENT_FORMAT		("The installation manifest is not in the expected format."),
		UNSUPPORTED_DOCUMENT_VERSION	("The version of the document (%1) is not supported."),
		NO_ATTRIBUTE					("The required attribute is missing."),
		INVALID_ATTRIBUTE				("The attribute is invalid."),
		NO_PLATFORM						("No platform was specified."),
		PLATFORM_NOT_SUPPORTED			("The %1 platform is not supported by this installer."),
		UNSUPPORTED_PLATFORM			("The platform is not supported by this installer."),

		// Input/output errors
		NO_OUTPUT_PATHNAME_FOR_PLATFORM	("No output pathname was specified for the %1 platform."),
		MULTIPLE_PATHNAMES_FOR_PLATFORM	("More than one %1 pathname was specified for the %2 platform."),
		ERROR_CREATING_COPY_LIST		("An error occurred when creating the copy list."),

		// Resource errors
		MISSING_COMPONENT				("The component is missing from the installation archive."),
		ERROR_EXTRACTING_COMPONENT		("An error occurred when extracting the component from the"
											+ " installation archive."),
		PREMATURE_END_OF_FILE			("The end of the file was reached prematurely when extracting"
											+ " the component\n"
											+ "from the installation archive."),

		// Miscellaneous errors
		FAILED_TO_WRITE_PROPERTIES_FILE	("Failed to write the properties file."),
		NOT_ENOUGH_MEMORY				("There was not enough memory to complete the installation.");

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
//  Constants
////////////////////////////////////////////////////////////////////////

	// Document versions
	private static final	int	VERSION							= 0;
	private static final	int	MIN_SUPPORTED_VERSION			= 0;
	private static final	int	MAX_SUPPORTED_VERSION			= VERSION;

	// Namespaces
	private static final	String	NAMESPACE_NAME				=
												"http://ns.welnonor.org.uk/installationManifest-1";

	// Miscellaneous strings
	private static final	String	MANIFEST_PATHNAME			= "resources/manifest.xml";
	private static final	String	CONFIG_DIR_PREFIX			= "${configDir}/";
	private static final	String	RESOURCE_DIR_PREFIX			= "${resourceDir}/";
	private static final	String	TEMP_FILE_PREFIX			= "_$_";
	private static final	String	WRITING_STR					= "Writing";

////////////////////////////////////////////////////////////////////////
//  Member classes : non-inner classes
////////////////////////////////////////////////////////////////////////

	private interface AttrName
	{

	////////////////////////////////////////////////////////////////////
	//  Constants
	////////////////////////////////////////////////////////////////////

		String	CONFIGURATION	= "configuration";
		String	DESTINATION		= "destination";
		String	ENABLED			= "enabled";
		String	FILE			= "file";
		String	GROUP			= "group";
		String	KEY				= "key";
		String	LONG_NAME		= "longName";
		String	ON_CONFLICT		= "onConflict";
		String	PATH			= "path";
		String	PLATFORM		= "platform";
		String	RESOURCE_PATH	= "resourcePath";
		String	SHORT_NAME		= "shortName";
		String	SOURCE			= "source";
		String	SYSTEM_PATH		= "systemPath";
		String	TARGET_NAME		= "targetName";
		String	TEXT1			= "text1";
		String	TEXT2			= "text2";
		String	TOFILE			= "tofile";
		String	VALUE			= "value";
		String	VERSION			= "version";

		String	XMLNS			= "xmlns";

	}

//----------------------------------------------------------------------


	private interface ElementName
	{
		String	COPY				= "copy";
		String	DEFAULT_PATHNAME	= "defaultPathname";
		String	GROUP				= "group";
		String	INPUT				= "input";
		String	INSTALLATION_MANIFEST	= "installationManifest";
		String	ITEM				= "item";
		String	OUTPUT				= "output";
		String	PATHNAME_PROPERTY	= "pathnameProperty";
	}

//----------------------------------------------------------------------


	private static class InputFile
	{

	////////////////////////////////////////////////////////////////////
	//  Constructors
	////////////////////////////////////////////////////////////////////

		/**
		 * Creates a new instance of this class that represents the specified pathnames.
		 *
		 * @param systemPathname
		 *          the pathname of the file as represented in the running system.
		 * @param resourcePathname
		 *          the name of the resource that corresponds to the file.
		 */

		private InputFile(String systemPathname,
						  String resourcePathname)
		{
			this.systemPathname = systemPathname;
			this.resourcePathname = resourcePathname;
		}

	////////////////////////////////////////////////////////////////////
	//  Instance methods : Object interface
	////////////////////////////////////////////////////////////////////

		/**
		 * Returns a value that indicates whether this object is equal to the specified object.
		 *
		 * @param other
		 *          another object.
		 * @return <ul>
		 *           <li><code>true</code>, if {@code other} is an instance of the {@code InputFile}
		 *             class and has the same system and resource pathnames as this object.</li>
		 *           <li><code>false</code>, otherwise.</li>
		 *         </ul>
		 */

		@Override
		public boolean equals(Object other)
		{
			if (other instanceof InputFile)
			{
				InputFile inputFile = (InputFile)other;
				return (systemPathname.equals(inputFile.systemPathname)
						&& resourcePathname.equals(inputFile.resourcePathname));
			}
			else
				return false;
		}

//----------------------------------------------------------------------


		/**
		 * Returns an appropriate hash code for this object.
		 *
		 * @return an appropriate hash code for this object.
		 */

		@Override
		public int hashCode()
		{
			return (systemPathname.hashCode() * 31 + resourcePathname.hashCode());
		}

	////////////////////////////////////////////////////////////////////
	//  Instance variables
	////////////////////////////////////////////////////////////////////

		private	String	systemPathname;
		private	String	resourcePathname;

	}

//----------------------------------------------------------------------


	private static class ResourceException
		extends AppException
	{

	////////////////////////////////////////////////////////////////////
	//  Constructors
	////////////////////////////////////////////////////////////////////

		/**
		 * Creates a new instance of this class with the specified identifier and the specified
		 * text.
		 *
		 * @param id
		 *          the identifier of the error.
		 * @param text
		 *          a string that will be prepended to the message text.
		 */

		private ResourceException(Id id,
								  String text)
		{
			super(id);
			this.text = text;
		}

//----------------------------------------------------------------------


		/**
		 * Creates a new instance of this class with the specified identifier, which wraps the
		 * specified throwable.
		 *
		 * @param id
		 *          the identifier of the error.
		 * @param text
		 *          a string that will be prepended to the message text.
		 * @param throwable
		 *          the throwable that will wrapped by this object.
		 */

		private ResourceException(Id id,
								  String text,
								  Throwable throwable)
		{
			super(id, throwable);
			this.text = text;
		}

	////////////////////////////////////////////////////////////////////
	//  Instance methods : overriding methods
	////////////////////////////////////////////////////////////////////

		/**
		 * Returns a string that will be prepended to the error message text.
		 *
		 * @return a string that will be prepended to the error message text.
		 */

		@Override
		protected String getPrefix()
		{
			return (text + "\n");
		}

	////////////////////////////////////////////////////////////////////
	//  Instance variables
	////////////////////////////////////////////////////////////////////

		/** The string that will be prepended to the error message text. */
		private	String	text;

	}

//----------------------------------------------------------------------


////////////////////////////////////////////////////////////////////////
//  Member classes : inner classes
////////////////////////////////////////////////////////////////////////

	public class Group
		implements StringKeyed
	{

	////////////////////////////////////////////////////////////////////
	//  Constants
	////////////////////////////////////////////////////////////////////

		private static final	String	DEFAULT_STR	= "default";

	////////////////////////////////////////////////////////////////////
	//  Constructors
	////////////////////////////////////////////////////////////////////

		/**
		 * Creates a new instance of this class from the specified document element.
		 *
		 * @param element
		 *          an XML element from which an instance of this class will be created.
		 * @throws XmlParseException
		 *           if the element is incorrectly formatted.
		 */

		private Group(Element element)
			throws XmlParseException
		{
			// Construct path of document element
			String elementPath = XmlUtilities.concatenatePath(ElementName.INSTALLATION_MANIFEST,
															  element.getTagName());

			// Get group identifier
			String attrName = AttrName.KEY;
			String attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String key = XmlUtilities.getAttribute(element, attrName);
			if (key == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			this.key = key;

			// Get first descriptive text
			attrName = AttrName.TEXT1;
			attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String text1 = XmlUtilities.getAttribute(element, attrName);
			if (text1 == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			this.text1 = text1;

			// Get second descriptive text
			attrName = AttrName.TEXT2;
			attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String text2 = XmlUtilities.getAttribute(element, attrName);
			if (text2 == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			this.text2 = text2;

			// Get 'enabled' flag
			attrName = AttrName.ENABLED;
			attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String str = XmlUtilities.getAttribute(element, attrName);
			if (str == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			NoYes enabled = NoYes.forKey(str);
			if (enabled == null)
				throw new XmlParseException(ErrorId.INVALID_ATTRIBUTE, attrPath, str);
			this.enabled = enabled.toBoolean();

			// Get default pathnames
			defaultPathnames = new EnumMap<>(Platform.class);
			// Only defaultPathname child elements are considered; other children of a group
			// element are ignored.
			for (Element child : XmlUtilities.getChildElements(element, new XmlUtilities.ElementFilter()
			{
				@Override
				public boolean acceptElement(Element element)
				{
					return element.getTagName().equals(ElementName.DEFAULT_PATHNAME);
				}
			}))
			{
				parseDefaultPathname(child);
			}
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
	//  Instance methods
	////////////////////////////////////////////////////////////////////

		public String getText1()
		{
			return text1;
		}

//----------------------------------------------------------------------


		public String getText2()
		{
			return text2;
		}

//----------------------------------------------------------------------


		public boolean isEnabled()
		{
			return enabled;
		}

//----------------------------------------------------------------------


		public String getDefaultPathname()
		{
			// The result is null when the manifest gave no default pathname for the current
			// platform.
			return defaultPathnames.get(platform);
		}

//----------------------------------------------------------------------


		public void setOutputPathname(String pathname)
		{
			outPathname = pathname;
			// Setting a pathname also enables or disables the group: a null pathname disables it,
			// which excludes its items from installation and its pathname properties from being
			// written.
			enabled = (pathname != null);
		}

//----------------------------------------------------------------------


		/**
		 * Parses the specified document element, which specifies a default output pathname for the
		 * specified platform.
		 *
		 * @param element
		 *          the document element that specifies the platform and the default output
		 *          pathname.
		 * @throws XmlParseException
		 *           if the element is incorrectly formatted.
		 */

		private void parseDefaultPathname(Element element)
			throws XmlParseException
		{
			// Construct path of document element
			String elementPath = XmlUtilities.getElementPath(element);

			// Get platform
			String attrName = AttrName.PLATFORM;
			String attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String platformName = XmlUtilities.getAttribute(element, attrName);
			Platform platform = null;
			if (platformName != null)
			{
				platform = Platform.forName(platformName);
				if (platform == null)
					throw new XmlParseException(ErrorId.UNSUPPORTED_PLATFORM,
												attrPath,
												platformName);
			}

			// Get pathname
			attrName = AttrName.VALUE;
			attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String pathname = XmlUtilities.getAttribute(element, attrName);
			if (pathname == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);

			// Store default pathname
			if (platform == null)
			{
				// Check for more than one specification
				if (!defaultPathnames.isEmpty())
					throw new XmlParseException(
											ErrorId.MULTIPLE_PATHNAMES_FOR_PLATFORM,
											elementPath,
											new String[]{ DEFAULT_STR,
														  defaultPathnames.keySet().iterator().next().toString() });

				// Store pathname for all platforms
				for (Platform p : Platform.values())
					defaultPathnames.put(p, pathname);
			}
			else
			{
				// Check for more than one specification
				if (defaultPathnames.containsKey(platform))
					throw new XmlParseException(ErrorId.MULTIPLE_PATHNAMES_FOR_PLATFORM,
												elementPath,
												new String[]{ DEFAULT_STR, platform.toString() });

				// Store pathname
				defaultPathnames.put(platform, pathname);
			}
		}

	////////////////////////////////////////////////////////////////////
	//  Instance variables
	////////////////////////////////////////////////////////////////////

		private	String					key;
		private	String					text1;
		private	String					text2;
		private	boolean					enabled;
		private	String					outPathname;
		private	EnumMap<Platform, String>	defaultPathnames;

	}

//----------------------------------------------------------------------


	private class Item
	{

	////////////////////////////////////////////////////////////////////
	//  Constants
	////////////////////////////////////////////////////////////////////

		private static final	int		BUFFER_LENGTH	= 8192;
		private static final	String	INPUT_STR		= "input";
		private static final	String	OUTPUT_STR		= "output";
		private static final	String	READING_STR		= "Reading";
		private static final	String	WRITING_STR		= "Writing";
		private static final	String	KEEPING_STR		= "Keeping existing";

	////////////////////////////////////////////////////////////////////
	//  Constructors
	////////////////////////////////////////////////////////////////////

		/**
		 * Creates a new instance of this class from the specified document element.
		 *
		 * @param element
		 *          an XML element from which an instance of this class will be created.
		 * @throws XmlParseException
		 *           if the element is incorrectly formatted.
		 */

		private Item(Element element)
			throws XmlParseException
		{
			// Construct path of document element
			String elementPath = XmlUtilities.concatenatePath(ElementName.INSTALLATION_MANIFEST,
															  element.getTagName());

			// Get group identifier
			String attrName = AttrName.GROUP;
			String attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String groupKey = XmlUtilities.getAttribute(element, attrName);
			if (groupKey == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			// Groups must be parsed before items, because an item is rejected when its group key
			// does not name an already-parsed group.
			if (findGroup(groupKey) == null)
				throw new XmlParseException(ErrorId.INVALID_ATTRIBUTE, attrPath, groupKey);
			this.groupKey = groupKey;

			// Get configuration name
			attrName = AttrName.CONFIGURATION;
			attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String configName = XmlUtilities.getAttribute(element, attrName);
			// When the configuration attribute is absent the field stays null, which makes install
			// copy the resource as a file instead of merging it as properties.
			if (configName != null)
				this.configName = configName;

			// Get 'on conflict' action
			attrName = AttrName.ON_CONFLICT;
			attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String str = XmlUtilities.getAttribute(element, attrName);
			if (str == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			onConflict = OnConflict.forKey(str);
			if (onConflict == null)
				throw new XmlParseException(ErrorId.INVALID_ATTRIBUTE, attrPath, str);

			// Initialise pathnames
			inPathnames = new EnumMap<>(Platform.class);
			outPathnames = new EnumMap<>(Platform.class);

			// Parse child elements
			for (Element child : XmlUtilities.getChildElements(element))
			{
				String childName = child.getTagName();
				if (childName.equals(ElementName.INPUT))
					parseInputFile(child);
				else if (childName.equals(ElementName.OUTPUT))
					parseOutputFile(child);
			}

			// Check for missing output pathnames
			for (Platform platform : inPathnames.keySet())
			{
				if (!outPathnames.containsKey(platform))
					throw new XmlParseException(ErrorId.NO_OUTPUT_PATHNAME_FOR_PLATFORM,
												elementPath,
												new String[]{ platform.toString() });
			}
		}

	////////////////////////////////////////////////////////////////////
	//  Instance methods
	////////////////////////////////////////////////////////////////////

		/**
		 * Returns the target group for the item.
		 *
		 * @return the target group for the item.
		 */

		private Group getGroup()
		{
			return Installation.this.findGroup(groupKey);
		}

//----------------------------------------------------------------------


		/**
		 * Returns the resource pathname of the item.
		 *
		 * @return the resource pathname of the item.
		 */

		private String getResourcePathname()
		{
			// This assumes an input exists for the current platform; the EnumMap returns null
			// otherwise.
			return inPathnames.get(platform).resourcePathname;
		}

//----------------------------------------------------------------------


		/**
		 * Returns the output pathname of the item.
		 *
		 * @return the output pathname of the item.
		 */

		private String getOutputPathname()
		{
			return outPathnames.get(platform);
		}

//----------------------------------------------------------------------


		/**
		 * Returns the output file of the item, within the specified group.
		 *
		 * @param group
		 *          the group to which the output file belongs.
		 * @return the output file of the item, within the specified group.
		 */

		private File getOutputFile(Group group)
		{
			// The item's output pathname is resolved relative to the group's output directory
			// after property expansion, so a group with no output pathname set cannot be
			// installed.
			return new File(PropertyString.parsePathname(group.outPathname), getOutputPathname());
		}

//----------------------------------------------------------------------


		/**
		 * Parses the specified document element, which specifies an input pathname for the
		 * specified platform.
		 *
		 * @param element
		 *          the document element that specifies the platform and the input pathname.
		 * @throws XmlParseException
		 *           if the element is incorrectly formatted.
		 */

		private void parseInputFile(Element element)
			throws XmlParseException
		{
			// Construct path of document element
			String elementPath = XmlUtilities.getElementPath(element);

			// Get platform
			String attrName = AttrName.PLATFORM;
			String attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String platformName = XmlUtilities.getAttribute(element, attrName);
			Platform platform = null;
			if (platformName != null)
			{
				platform = Platform.forName(platformName);
				if (platform == null)
					throw new XmlParseException(ErrorId.UNSUPPORTED_PLATFORM,
												attrPath,
												platformName);
			}

			// Get system path
			attrName = AttrName.SYSTEM_PATH;
			attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String systemPath = XmlUtilities.getAttribute(element, attrName);
			if (systemPath == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);

			// Get resource path
			attrName = AttrName.RESOURCE_PATH;
			attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String resourcePath = XmlUtilities.getAttribute(element, attrName);
			if (resourcePath == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);

			// Create input file
			InputFile inputFile = new InputFile(systemPath, resourcePath);

			// Store input file
			if (platform == null)
			{
				// Check for more than one specification
				if (!inPathnames.isEmpty())
					throw new XmlParseException(
											ErrorId.MULTIPLE_PATHNAMES_FOR_PLATFORM,
											elementPath,
											new String[]{ INPUT_STR,
														  inPathnames.keySet().iterator().next().toString() });

				// Store pathname for all platforms
				for (Platform p : Platform.values())
					inPathnames.put(p, inputFile);
			}
			else
			{
				// Check for more than one specification
				if (inPathnames.containsKey(platform))
					throw new XmlParseException(ErrorId.MULTIPLE_PATHNAMES_FOR_PLATFORM,
												elementPath,
												new String[]{ INPUT_STR, platform.toString() });

				// Store pathname
				inPathnames.put(platform, inputFile);
			}
		}

//----------------------------------------------------------------------


		/**
		 * Parses the specified document element, which specifies an output pathname for the
		 * specified platform.
		 *
		 * @param element
		 *          the document element that specifies the platform and the output pathname.
		 * @throws XmlParseException
		 *           if the element is incorrectly formatted.
		 */

		private void parseOutputFile(Element element)
			throws XmlParseException
		{
			// Construct path of document element
			String elementPath = XmlUtilities.getElementPath(element);

			// Get platform
			String attrName = AttrName.PLATFORM;
			String attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String platformName = XmlUtilities.getAttribute(element, attrName);
			Platform platform = null;
			if (platformName != null)
			{
				platform = Platform.forName(platformName);
				if (platform == null)
					throw new XmlParseException(ErrorId.UNSUPPORTED_PLATFORM,
												attrPath,
												platformName);
			}

			// Get pathname
			attrName = AttrName.PATH;
			attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String pathname = XmlUtilities.getAttribute(element, attrName);
			if (pathname == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);

			// Store pathname
			if (platform == null)
			{
				// Check for more than one specification
				if (!outPathnames.isEmpty())
					throw new XmlParseException(
										ErrorId.MULTIPLE_PATHNAMES_FOR_PLATFORM,
										elementPath,
										new String[]{ OUTPUT_STR,
													  outPathnames.keySet().iterator().next().toString() });

				// Store pathname for all platforms
				for (Platform p : Platform.values())
					outPathnames.put(p, pathname);
			}
			else
			{
				// Check for more than one specification
				if (outPathnames.containsKey(platform))
					throw new XmlParseException(ErrorId.MULTIPLE_PATHNAMES_FOR_PLATFORM,
												elementPath,
												new String[]{ OUTPUT_STR, platform.toString() });

				// Store pathname
				outPathnames.put(platform, pathname);
			}
		}

//----------------------------------------------------------------------


		/**
		 * Initialises this item from its associated resource.
		 *
		 * @throws AppException
		 *           if an error occurs.
		 */

		private void init()
			throws AppException
		{
			// Open resource
			String resourcePathname = getResourcePathname();
			try
			{
				URL url = ClassLoader.getSystemClassLoader().getResource(resourcePathname);
				if (url == null)
					throw new ResourceException(ErrorId.MISSING_COMPONENT, resourcePathname);

				// Get length and timestamp of resource
				JarURLConnection urlConnection = (JarURLConnection)url.openConnection();
				JarEntry jarEntry = urlConnection.getJarEntry();
				if (jarEntry == null)
					throw new ResourceException(ErrorId.MISSING_COMPONENT, resourcePathname);
				// The entry size can be -1 when the archive does not record it, in which case the
				// copy loop in installFile writes nothing.
				length = jarEntry.getSize();
				timestamp = jarEntry.getTime();
			}
			catch (IOException e)
			{
				throw new ResourceException(ErrorId.ERROR_EXTRACTING_COMPONENT, resourcePathname, e);
			}
		}

//----------------------------------------------------------------------


		/**
		 * Installs this item, which is in the specified group.
		 *
		 * @param group
		 *          the group to which the item belongs.
		 * @param progress
		 *          the number of bytes installed so far.
		 * @param maxLength
		 *          the total length of all the items that are to be installed.
		 */

		private long install(Group group,
							 long progress,
							 long maxLength)
			throws AppException
		{
			// Items with a configuration name are merged as property sets; all others are copied
			// byte for byte.
			return ((configName == null) ? installFile(group, progress, maxLength)
										 : installConfig(group, progress, maxLength));
		}

//----------------------------------------------------------------------


		/**
		 * Installs this item, which is in the specified group, by copying its resource to the
		 * output file.
		 *
		 * @param group
		 *          the group to which the item belongs.
		 * @param progress
		 *          the number of bytes installed so far.
		 * @param maxLength
		 *          the total length of all the items that are to be installed.
		 * @throws AppException
		 *           if an error occurs.
		 */


		private long installFile(Group group,
								 long progress,
								 long maxLength)
			throws AppException
		{
			ProgressView progressView = Task.getProgressView();
			String resourcePathname = getResourcePathname();

			// Get output file
			File outFile = getOutputFile(group);

			// Check whether existing file is to be kept
			if (outFile.exists() && (onConflict == OnConflict.KEEP))
			{
				// A kept file adds its current size on disk, not the resource length, to the
				// progress, so the progress fraction can differ from 1.0 at the end when the sizes
				// differ.
				progress += outFile.length();
				if (progressView != null)
				{
					progressView.setInfo(KEEPING_STR + " " + resourcePathname);
					progressView.setProgress(0, (double)progress / maxLength);
				}
				return progress;
			}

			// Get parent directory of output file
			File parentFile = outFile.getAbsoluteFile().getParentFile();

			// Open resource
			InputStream in = null;
			FileOutputStream out = null;
			File tmpFile = null;
			boolean renamed = false;
			try
			{
				if (progressView != null)
					progressView.setInfo(READING_STR + " " + resourcePathname);
				in = ClassLoader.getSystemClassLoader().getResourceAsStream(resourcePathname);
				if (in == null)
					throw new ResourceException(ErrorId.MISSING_COMPONENT, resourcePathname);

				// Check for abort
				Task.throwIfCancelled();

				// Open temporary file
				if (progressView != null)
					progressView.setInfo(WRITING_STR, outFile);
				if (!parentFile.exists())
				{
					try
					{
						if (!parentFile.mkdirs())
							throw new FileException(ErrorId.FAILED_TO_CREATE_DIRECTORY, parentFile);
					}
					catch (SecurityException e)
					{
						throw new FileException(ErrorId.DIRECTORY_ACCESS_NOT_PERMITTED,
												parentFile,
												e);
					}
				}
				try
				{
					// The temporary file is created in the same directory as the output file so
					// that the later rename stays within one directory; the existing output file
					// is untouched until the copy has been fully written and closed.
					tmpFile = File.createTempFile(TEMP_FILE_PREFIX, null, parentFile);
				}
				catch (Exception e)
				{
					throw new AppException(ErrorId.FAILED_TO_CREATE_TEMPORARY_FILE, e);
				}
				try
				{
					out = new FileOutputStream(tmpFile);
				}
				catch (FileNotFoundException e)
				{
					throw new FileException(ErrorId.FAILED_TO_OPEN_FILE, tmpFile, e);
				}
				catch (SecurityException e)
				{
					throw new FileException(ErrorId.FILE_ACCESS_NOT_PERMITTED, tmpFile, e);
				}
				try
				{
					// tryLock returns null when another program holds an overlapping lock; both
					// that case and any exception are reported as a failure to lock the temporary
					// file.
					if (out.getChannel().tryLock() == null)
						throw new FileException(ErrorId.FAILED_TO_LOCK_FILE, tmpFile);
				}
				catch (Exception e)
				{
					throw new FileException(ErrorId.FAILED_TO_LOCK_FILE, tmpFile, e);
				}

				// Copy resource to temporary file
				byte[] buffer = null;
				try
				{
					buffer = new byte[BUFFER_LENGTH];
				}
				catch (OutOfMemoryError e)
				{
					throw new AppException(ErrorId.NOT_ENOUGH_MEMORY);
				}
				// The loop is bounded by the entry size taken in init(), not by end of stream, so
				// init() must run before install; a short stream raises PREMATURE_END_OF_FILE
				// rather than writing a truncated file.
				for (long totalRead = 0; totalRead < length; )
				{
					// Check for abort
					Task.throwIfCancelled();

					// Read resource
					int numBytesToRead = (int)Math.min((length - totalRead), buffer.length);
					int numBytesRead = 0;
					try
					{
						numBytesRead = in.read(buffer, 0, numBytesToRead);
						if (numBytesRead < 0)
							throw new ResourceException(ErrorId.PREMATURE_END_OF_FILE,
														resourcePathname);
					}
					catch (IOException e)
					{
						throw new ResourceException(ErrorId.ERROR_EXTRACTING_COMPONENT,
													resourcePathname,
													e);
					}

					// Write output file
					try
					{
						out.write(buffer, 0, numBytesRead);
					}
					catch (IOException e)
					{
						throw new FileException(ErrorId.ERROR_WRITING_FILE, outFile, e);
					}

					totalRead += numBytesRead;
					progress += numBytesRead;
					if (progressView != null)
						progressView.setProgress(0, (double)progress / maxLength);
				}

				// Set flag indicating that item was installed
				installed = true;

				// Close resource
				try
				{
					// The stream field is cleared before close is called, so that if close throws,
					// the cleanup handler does not try to close the same stream a second time.
					InputStream tempStream = in;
					in = null;
					tempStream.close();
				}
				catch (IOException e)
				{
					throw new ResourceException(ErrorId.ERROR_EXTRACTING_COMPONENT,
												resourcePathname,
												e);
				}

				// Close temporary file
				try
				{
					// The same rule applies to the temporary file: the field is cleared first, so
					// a failed close is reported once and not retried in the handler.
					OutputStream tempStream = out;
					out = null;
					tempStream.close();
				}
				catch (IOException e)
				{
					throw new FileException(ErrorId.FAILED_TO_CLOSE_FILE, outFile, e);
				}

				// Delete existing file
				try
				{
					// The existing file is deleted only after the new content is complete on disk,
					// because File.renameTo is not guaranteed to replace an existing target.
					if (outFile.exists() && !outFile.delete())
						throw new FileException(ErrorId.FAILED_TO_DELETE_FILE, outFile);
				}
				catch (SecurityException e)
				{
					throw new FileException(ErrorId.FAILED_TO_DELETE_FILE, outFile);
				}

				// Rename temporary file to output file
				try
				{
					// The flag is set before the rename is attempted, so the cleanup below never
					// deletes the temporary file once a rename has been tried; a TempFileException
					// carries both pathnames instead.
					renamed = true;
					if (!tmpFile.renameTo(outFile))
						throw new TempFileException(ErrorId.FAILED_TO_RENAME_FILE, outFile, tmpFile);
				}
				catch (SecurityException e)
				{
					throw new TempFileException(ErrorId.FAILED_TO_RENAME_FILE, outFile, tmpFile);
				}

				// Set timestamp of output file
				try
				{
					if (!outFile.setLastModified(timestamp))
						throw new FileException(ErrorId.FAILED_TO_SET_TIMESTAMP, outFile);
				}
				catch (SecurityException e)
				{
					throw new FileException(ErrorId.FAILED_TO_SET_TIMESTAMP, outFile, e);
				}
			}
			catch (AppException e)
			{
				// Cleanup runs only for AppException; each close and delete is attempted
				// independently and its own failure is ignored so that the original exception is
				// the one rethrown.
				try
				{
					if (in != null)
						in.close();
				}
				catch (IOException e1)
				{
				}
				try
				{
					if (out != null)
						out.close();
				}
				catch (IOException e1)
				{
				}
				try
				{
					if (!renamed && (tmpFile != null) && tmpFile.exists())
						tmpFile.delete();
				}
				catch (Exception e1)
				{
				}
				throw e;
			}

			return progress;
		}

//----------------------------------------------------------------------


		/**
		 * Installs this item, which is in the specified group, by merging the properties of its
		 * resource into the output configuration file.
		 *
		 * @param group
		 *          the group to which the item belongs.
		 * @param progress
		 *          the number of bytes installed so far.
		 * @param maxLength
		 *          the total length of all the items that are to be installed.
		 * @throws AppException
		 *           if an error occurs.
		 */


		private long installConfig(Group group,
								   long progress,
								   long maxLength)
			throws AppException
		{
			// Get output pathname and parent directory
			String resourcePathname = getResourcePathname();
			File outFile = getOutputFile(group);
			File parentFile = outFile.getAbsoluteFile().getParentFile();

			// Read resource properties
			ProgressView progressView = Task.getProgressView();
			if (progressView != null)
				progressView.setInfo(READING_STR + " " + resourcePathname);
			URL url = ClassLoader.getSystemClassLoader().getResource(resourcePathname);
			if (url == null)
				throw new ResourceException(ErrorId.MISSING_COMPONENT, resourcePathname);
			Task.throwIfCancelled();
			PropertySet propertySet = new PropertySet();
			propertySet.read(url, configName);
			String srcVersion = propertySet.getVersionString();
			Map<String, String> srcProperties = propertySet.getProperties();

			// Read existing output properties
			if (outFile.isFile())
			{
				// A custom configuration reader, when supplied, replaces the standard format for
				// reading the existing output file only; the resource is always read in the
				// standard format.
				if (configReader == null)
				{
					// Read properties from standard file format
					propertySet = new PropertySet();
					propertySet.read(outFile, configName);
				}
				else
					// Read properties from custom file format
					propertySet = configReader.read(outFile, configName);
			}
			else
				propertySet = new PropertySet(configName);

			// Update output properties with input properties
			Map<String, String> outProperties = propertySet.getProperties();
			// Merging only adds properties that the output file lacks, so values already present
			// in an existing configuration file are never overwritten by the resource's values.
			for (String name : srcProperties.keySet())
			{
				if (!outProperties.containsKey(name))
					propertySet.put(name, srcProperties.get(name));
			}

			// Write properties to output file
			if (progressView != null)
				progressView.setInfo(WRITING_STR, outFile);
			Task.throwIfCancelled();
			if (!parentFile.exists())
			{
				try
				{
					if (!parentFile.mkdirs())
						throw new FileException(ErrorId.FAILED_TO_CREATE_DIRECTORY, parentFile);
				}
				catch (SecurityException e)
				{
					throw new FileException(ErrorId.DIRECTORY_ACCESS_NOT_PERMITTED,
											parentFile,
											e);
				}
			}
			// The written file takes the version string of the resource, not that of the existing
			// output file.
			propertySet.write(outFile, srcVersion);

			// Progress advances by the resource entry length even though the merged file may be a
			// different size, so that the total matches the sum computed in installItems.
			progress += length;
			installed = true;
			if (progressView != null)
				progressView.setProgress(0, (double)progress / maxLength);

			return progress;
		}

	////////////////////////////////////////////////////////////////////
	//  Instance variables
	////////////////////////////////////////////////////////////////////

		private	String							groupKey;
		private	EnumMap<Platform, InputFile>	inPathnames;
		private	EnumMap<Platform, String>		outPathnames;
		private	String							configName;
		private	OnConflict						onConflict;
		private	long							length;
		private	long							timestamp;
		private	boolean							installed;

	}

//----------------------------------------------------------------------


	private class PathnameProperty
	{

	////////////////////////////////////////////////////////////////////
	//  Constructors
	////////////////////////////////////////////////////////////////////

		/**
		 * Creates a new instance of this class from the specified document element.
		 *
		 * @param element
		 *          an XML element from which an instance of this class will be created.
		 * @throws XmlParseException
		 *           if the element is incorrectly formatted.
		 */

		private PathnameProperty(Element element)
			throws XmlParseException
		{
			// Construct path of document element
			String elementPath = XmlUtilities.concatenatePath(ElementName.INSTALLATION_MANIFEST,
															  element.getTagName());

			// Get key
			String attrName = AttrName.KEY;
			String attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String key = XmlUtilities.getAttribute(element, attrName);
			if (key == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			// The key and the filename must be present and non-empty; empty group references are
			// caught instead by findGroup returning null.
			if (key.isEmpty())
				throw new XmlParseException(ErrorId.INVALID_ATTRIBUTE, attrPath, key);
			this.key = key;

			// Get source group identifier
			attrName = AttrName.SOURCE;
			attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String sourceKey = XmlUtilities.getAttribute(element, attrName);
			if (sourceKey == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			// Pathname properties refer to groups by key, so groups must already be parsed when
			// these elements are read.
			if (findGroup(sourceKey) == null)
				throw new XmlParseException(ErrorId.INVALID_ATTRIBUTE, attrPath, sourceKey);
			this.sourceKey = sourceKey;

			// Get destination group identifier
			attrName = AttrName.DESTINATION;
			attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String destinationKey = XmlUtilities.getAttribute(element, attrName);
			if (destinationKey == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			if (findGroup(destinationKey) == null)
				throw new XmlParseException(ErrorId.INVALID_ATTRIBUTE, attrPath, destinationKey);
			this.destinationKey = destinationKey;

			// Get filename
			attrName = AttrName.FILE;
			attrPath = XmlUtilities.appendAttributeName(elementPath, attrName);
			String filename = XmlUtilities.getAttribute(element, attrName);
			if (filename == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			if (filename.isEmpty())
				throw new XmlParseException(ErrorId.INVALID_ATTRIBUTE, attrPath, filename);
			this.filename = filename;
		}

	////////////////////////////////////////////////////////////////////
	//  Instance methods
	////////////////////////////////////////////////////////////////////

		private void add(Map<File, Properties> propertiesByFile)
			throws AppException
		{
			// Get source group
			Group srcGroup = findGroup(sourceKey);

			// Add property, if source and destination groups are both enabled
			if (srcGroup.enabled)
			{
				// Get destination group
				Group dstGroup = findGroup(destinationKey);

				// Check whether properties are to be added to file
				if (dstGroup.enabled)
				{
					// Get destination file
					File file = new File(PropertyString.parsePathname(dstGroup.outPathname), filename);

					// Get properties
					Properties properties = propertiesByFile.get(file);
					// Several pathname properties naming the same destination file are collected
					// into one Properties object, so the file is written once with all of them.
					if (properties == null)
					{
						properties = new Properties();
						propertiesByFile.put(file, properties);
					}

					// Add property to properties
					properties.setProperty(key, PropertyString.parsePathname(srcGroup.outPathname)
												.replace(File.separatorChar, '/'));
				}
			}
		}

	////////////////////////////////////////////////////////////////////
	//  Instance variables
	////////////////////////////////////////////////////////////////////

		private	String	key;
		private	String	sourceKey;
		private	String	destinationKey;
		private	String	filename;

	}

//----------------------------------------------------------------------


////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	Platform					platform;
	private	String						shortName;
	private	String						longName;
	private	String						targetName;
	private	List<Group>					groups;
	private	List<Item>					items;
	private	List<PathnameProperty>		pathnameProperties;
	private	List<File>					installedFiles;
	private	ConfigurationReader			configReader;

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	public Installation(String platformName)
		throws AppException
	{
		// Get platform
		if (StringUtilities.isNullOrEmpty(platformName))
			throw new AppException(ErrorId.NO_PLATFORM);
		platform = Platform.forName(platformName);
		if (platform == null)
			throw new AppException(ErrorId.PLATFORM_NOT_SUPPORTED, platformName);

		// Create collections
		groups = new ArrayList<>();
		items = new ArrayList<>();
		pathnameProperties = new ArrayList<>();
		installedFiles = new ArrayList<>();
	}

//----------------------------------------------------------------------


	public Installation(String platformName,
						ConfigurationReader configReader)
		throws AppException
	{
		this(platformName);

		this.configReader = configReader;
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods
////////////////////////////////////////////////////////////////////////

	public String getShortName()
	{
		return shortName;
	}

//----------------------------------------------------------------------


	public String getLongName()
	{
		return longName;
	}

//----------------------------------------------------------------------


	public String getTargetName()
	{
		return targetName;
	}

//----------------------------------------------------------------------


	public List<Group> getGroups()
	{
		return Collections.unmodifiableList(groups);
	}

//----------------------------------------------------------------------


	public List<File> getInstalledFiles()
	{
		return Collections.unmodifiableList(installedFiles);
	}

//----------------------------------------------------------------------


	public Group findGroup(String key)
	{
		for (Group group : groups)
		{
			// A null key never matches and gives null; when keys are duplicated, the first group
			// in manifest order is returned.
			if (group.key.equals(key))
				return group;
		}
		return null;
	}

//----------------------------------------------------------------------


	public String readManifest(String manifestPathname,
							   int indentSize)
		throws AppException
	{
		// Get manifest
		File manifestFile = null;
		// A manifest bundled with the installer takes precedence; the given pathname is used only
		// when no bundled manifest is found, and only in that case is a copy list produced.
		URL url = ClassLoader.getSystemClassLoader().getResource(MANIFEST_PATHNAME);
		if (url == null)
		{
			if (manifestPathname == null)
				throw new AppException(ErrorId.NO_MANIFEST);
			try
			{
				manifestFile = new File(PropertyString.parsePathname(manifestPathname));
				url = manifestFile.toURI().toURL();
			}
			catch (MalformedURLException e)
			{
				throw new ResourceException(ErrorId.MALFORMED_MANIFEST_PATHNAME, manifestPathname);
			}
		}

		// Open document
		Document document = XmlFile.read(url);

		// Get document element
		Element documentElement = document.getDocumentElement();

		// Check name of document element
		String elementName = ElementName.INSTALLATION_MANIFEST;
		if (!documentElement.getNodeName().equals(elementName))
			throw new UrlException(ErrorId.UNEXPECTED_DOCUMENT_FORMAT, url);

		// Get attributes of document element
		try
		{
			// Namespace
			String attrName = AttrName.XMLNS;
			String attrPath = XmlUtilities.appendAttributeName(elementName, attrName);
			String attrValue = XmlUtilities.getAttribute(documentElement, attrName);
			if (attrValue == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			// A namespace that is present but different is reported as an unexpected format,
			// without the attribute path that a missing namespace gets.
			if (!attrValue.equals(NAMESPACE_NAME))
				throw new AppException(ErrorId.UNEXPECTED_DOCUMENT_FORMAT);

			// Version
			attrName = AttrName.VERSION;
			attrPath = XmlUtilities.appendAttributeName(elementName, attrName);
			attrValue = XmlUtilities.getAttribute(documentElement, attrName);
			if (attrValue == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			try
			{
				int version = Integer.parseInt(attrValue);
				// Only version 0 is accepted while the minimum and maximum supported versions both
				// equal the current version.
				if ((version < MIN_SUPPORTED_VERSION) || (version > MAX_SUPPORTED_VERSION))
					throw new AppException(ErrorId.UNSUPPORTED_DOCUMENT_VERSION, attrValue);
			}
			catch (NumberFormatException e)
			{
				throw new XmlParseException(ErrorId.INVALID_ATTRIBUTE, attrPath, attrValue);
			}

			// Short name
			attrName = AttrName.SHORT_NAME;
			attrPath = XmlUtilities.appendAttributeName(elementName, attrName);
			attrValue = XmlUtilities.getAttribute(documentElement, attrName);
			if (attrValue == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			shortName = attrValue;

			// Long name
			attrName = AttrName.LONG_NAME;
			attrPath = XmlUtilities.appendAttributeName(elementName, attrName);
			attrValue = XmlUtilities.getAttribute(documentElement, attrName);
			if (attrValue == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			longName = attrValue;

			// Target name
			attrName = AttrName.TARGET_NAME;
			attrPath = XmlUtilities.appendAttributeName(elementName, attrName);
			attrValue = XmlUtilities.getAttribute(documentElement, attrName);
			if (attrValue == null)
				throw new XmlParseException(ErrorId.NO_ATTRIBUTE, attrPath);
			targetName = attrValue;
		}
		catch (XmlParseException e)
		{
			// Each parse error is rewrapped with the manifest URL so the message identifies the
			// document as well as the element path.
			throw new XmlParseException(e, url);
		}

		// Parse groups
		groups.clear();
		try
		{
			for (Element element : XmlUtilities.getChildElements(documentElement,
																 new XmlUtilities.ElementFilter()
					{
						@Override
						public boolean acceptElement(Element element)
						{
							return element.getTagName().equals(ElementName.GROUP);
						}
					}))
			{
				groups.add(new Group(element));
			}
		}
		catch (XmlParseException e)
		{
			throw new XmlParseException(e, url);
		}

		// Parse items
		items.clear();
		try
		{
			for (Element element : XmlUtilities.getChildElements(documentElement,
																 new XmlUtilities.ElementFilter()
					{
						@Override
						public boolean acceptElement(Element element)
						{
							return element.getTagName().equals(ElementName.ITEM);
						}
					}))
			{
				items.add(new Item(element));
			}
		}
		catch (XmlParseException e)
		{
			throw new XmlParseException(e, url);
		}

		// Parse pathname properties
		pathnameProperties.clear();
		try
		{
			for (Element element : XmlUtilities.getChildElements(documentElement,
																 new XmlUtilities.ElementFilter()
					{
						@Override
						public boolean acceptElement(Element element)
						{
							return element.getTagName().equals(ElementName.PATHNAME_PROPERTY);
						}
					}))
			{
				pathnameProperties.add(new PathnameProperty(element));
			}
		}
		catch (XmlParseException e)
		{
			throw new XmlParseException(e, url);
		}

		// Create copy list
		String copyList = null;
		if (manifestFile != null)
		{
			try
			{
				CharArrayWriter writer = new CharArrayWriter();
				XmlWriter xmlWriter = new XmlWriter(writer);
				List<Attribute> attributes = new ArrayList<>();
				// The first copy element puts the external manifest under the resource directory
				// at the pathname from which it is later loaded as a bundled resource.
				attributes.add(new Attribute(AttrName.FILE,
											 CONFIG_DIR_PREFIX + manifestFile.getName()));
				attributes.add(new Attribute(AttrName.TOFILE,
											 RESOURCE_DIR_PREFIX + MANIFEST_PATHNAME));
				xmlWriter.writeEmptyElement(ElementName.COPY, attributes, indentSize, true);

				// The set is cleared for each item, so an input shared by several platforms of one
				// item is listed once, but the same input used by two items is listed twice.
				ArraySet<InputFile> inputFiles = new ArraySet<>();
				for (Item item : items)
				{
					inputFiles.clear();
					for (Platform pf : item.inPathnames.keySet())
					{
						InputFile inputFile = item.inPathnames.get(pf);
						if (inputFiles.add(inputFile))
						{
							attributes.clear();
							attributes.add(new Attribute(AttrName.FILE, inputFile.systemPathname));
							attributes.add(new Attribute(AttrName.TOFILE,
														   RESOURCE_DIR_PREFIX
														 + inputFile.resourcePathname));
							xmlWriter.writeEmptyElement(ElementName.COPY,
														 attributes,
														 indentSize,
														 true);
						}
					}
				}
				copyList = writer.toString();
			}
			catch (IOException e)
			{
				throw new AppException(ErrorId.ERROR_CREATING_COPY_LIST, e);
			}
		}

		return copyList;
	}

//----------------------------------------------------------------------


	public void installItems()
		throws AppException
	{
		long maxLength = 0;
		long progress = 0;
		installedFiles.clear();

		// Get progress view
		ProgressView progressView = Task.getProgressView();
		// A negative value is passed while item lengths are being measured
		if (progressView != null)
			progressView.setProgress(0, -1.0);

		// Find total length of output items
		for (Item item : items)
		{
			// Items of disabled groups, and items with no input for the current platform, are not
			// measured, so they add nothing to the total used for the progress fraction.
			if (item.getGroup().enabled && item.inPathnames.containsKey(platform))
			{
				item.init();
				maxLength += item.length;
			}
		}
		if (progressView != null)
			progressView.setProgress(0, 0.0);

		// Install items
		for (Item item : items)
		{
			// The flag is reset for every item, so items skipped in this run are not reported from
			// an earlier run.
			item.installed = false;
			Group group = item.getGroup();
			// An item with no input, or an empty output pathname, for the current platform is
			// skipped on that platform even though its group is enabled.
			if (group.enabled && item.inPathnames.containsKey(platform)
					&& !item.getOutputPathname().isEmpty())
			{
				progress = item.install(group, progress, maxLength);
				if (item.installed)
					installedFiles.add(item.getOutputFile(group));
			}
		}

		// Update pathname properties
		Map<File, Properties> propertiesByFile = new HashMap<>();
		for (PathnameProperty pathnameProperty : pathnameProperties)
			pathnameProperty.add(propertiesByFile);
		// Properties files are written directly, without a temporary file, and each successfully
		// written file is added to the installed files.
		for (File file : propertiesByFile.keySet())
		{
			try
			{
				if (progressView != null)
					progressView.setInfo(WRITING_STR, file);
				Properties properties = propertiesByFile.get(file);
				try (FileOutputStream outStream = new FileOutputStream(file))
				{
					properties.storeToXML(outStream, null);
				}
				installedFiles.add(file);
			}
			catch (IOException e)
			{
				// The underlying IOException is not attached to the exception, only the file.
				throw new FileException(ErrorId.FAILED_TO_WRITE_PROPERTIES_FILE, file);
			}
		}
	}

//----------------------------------------------------------------------

}

//----------------------------------------------------------------------
