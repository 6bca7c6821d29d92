package uk.org.welnonor.util;

//----------------------------------------------------------------------


// CLASS: STRING UTILITY METHODS


public class StringUtilities
{

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	private StringUtilities()
	{
	}

////////////////////////////////////////////////////////////////////////
//  Class methods
////////////////////////////////////////////////////////////////////////

	public static boolean isNullOrEmpty(String str)
	{
		// Null and the empty string are treated alike.
		return ((str == null) || str.isEmpty());
	}

//----------------------------------------------------------------------


	/**
	 * Returns {@code true} if the two specified strings are both {@code null} or are equal.
	 */

	public static boolean equal(String str1,
								String str2)
	{
		// This is null-safe: a null first argument matches only a null second argument.
		return ((str1 == null) ? (str2 == null) : str1.equals(str2));
	}

//----------------------------------------------------------------------


	/**
	 * Returns the specified string without the specified prefix, or the string itself if it does
	 * not start with the prefix.
	 */

	public static String removePrefix(String str,
									  String prefix)
	{
		// Neither argument may be null. An empty prefix always matches and returns str unchanged.
		return (str.startsWith(prefix) ? str.substring(prefix.length()) : str);
	}

}

//----------------------------------------------------------------------
