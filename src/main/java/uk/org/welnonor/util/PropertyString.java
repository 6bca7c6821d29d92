package uk.org.welnonor.util;

//----------------------------------------------------------------------


// CLASS: PROPERTY STRING


/**
 * Expands the references to properties, in the form <code>${<i>name</i>}</code>, in a string.
 */

public class PropertyString
{

////////////////////////////////////////////////////////////////////////
//  Constants
////////////////////////////////////////////////////////////////////////

	private static final	String	REFERENCE_PREFIX	= "${";
	private static final	String	REFERENCE_SUFFIX	= "}";

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	private PropertyString()
	{
	}

////////////////////////////////////////////////////////////////////////
//  Class methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Replaces each reference <code>${<i>name</i>}</code> in the specified pathname by the value of
	 * the system property <i>name</i> or, if there is no such system property, by the value of the
	 * environment variable <i>name</i>.  A reference to a name that has neither is left as it is.
	 *
	 * @param pathname
	 *          the pathname whose property references will be expanded.
	 * @return {@code pathname} with its property references expanded.
	 */

	public static String parsePathname(String pathname)
	{
		StringBuilder buffer = new StringBuilder();
		int index = 0;
		while (index < pathname.length())
		{
			int startIndex = pathname.indexOf(REFERENCE_PREFIX, index);
			// The suffix is searched for only after a prefix. With no prefix, or a prefix that is
			// never closed, the rest of the string is copied unchanged.
			int endIndex = (startIndex < 0) ? -1 : pathname.indexOf(REFERENCE_SUFFIX, startIndex);
			if (endIndex < 0)
				break;
			buffer.append(pathname, index, startIndex);
			String name = pathname.substring(startIndex + REFERENCE_PREFIX.length(), endIndex);
			// A system property takes precedence over an environment variable of the same name.
			String value = System.getProperty(name);
			if (value == null)
				value = System.getenv(name);
			// Scanning resumes after the reference, so a substituted value is never rescanned. For
			// example, with a=/home, "${a}/x" becomes "/home/x".
			index = endIndex + REFERENCE_SUFFIX.length();
			// An unresolved reference is copied verbatim, including its ${ and }.
			buffer.append((value == null) ? pathname.substring(startIndex, index) : value);
		}
		// This appends the text after the last reference, or the whole string if there were none.
		buffer.append(pathname.substring(index));
		return buffer.toString();
	}

}

//----------------------------------------------------------------------
