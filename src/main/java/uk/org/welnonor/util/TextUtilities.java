package uk.org.welnonor.util;

import java.awt.FontMetrics;

//----------------------------------------------------------------------


// CLASS: TEXT UTILITY METHODS


public class TextUtilities
{

////////////////////////////////////////////////////////////////////////
//  Constants
////////////////////////////////////////////////////////////////////////

	private static final	String	ELLIPSIS_STR	= "...";

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	private TextUtilities()
	{
	}

////////////////////////////////////////////////////////////////////////
//  Class methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the specified pathname shortened, if necessary, to fit the specified width: the first
	 * component of the pathname is kept, and as many components after it as are needed are replaced
	 * by an ellipsis.  If the last component does not fit even so, the ellipsis and the last
	 * component are returned.
	 *
	 * @param pathname
	 *          the pathname.
	 * @param fontMetrics
	 *          the metrics of the font in which the pathname will be drawn.
	 * @param maxWidth
	 *          the maximum width of the pathname.
	 * @param separator
	 *          the character that separates the components of the pathname.
	 * @return {@code pathname}, shortened to fit {@code maxWidth} if necessary.
	 */

	public static String getLimitedWidthPathname(String      pathname,
												 FontMetrics fontMetrics,
												 int         maxWidth,
												 char        separator)
	{
		if (fontMetrics.stringWidth(pathname) <= maxWidth)
			return pathname;

		// The search starts at index 1 so a leading separator stays in the head. For example,
		// "/usr/local/bin/x" keeps "/usr/".
		int index = pathname.indexOf(separator, 1);
		// If there is no separator after the first character, nothing is kept before the ellipsis.
		String head = (index < 0) ? "" : pathname.substring(0, index + 1);
		String tail = pathname.substring(head.length());
		// Components are dropped from the front of the tail one at a time. With head "/usr/" and
		// tail "local/bin/x", this tries "/usr/.../bin/x" and then "/usr/.../x".
		for (index = tail.indexOf(separator); index >= 0; index = tail.indexOf(separator))
		{
			tail = tail.substring(index + 1);
			String str = head + ELLIPSIS_STR + separator + tail;
			if (fontMetrics.stringWidth(str) <= maxWidth)
				return str;
		}
		// The last component is never cut, so this result may still be wider than maxWidth.
		return (ELLIPSIS_STR + separator + tail);
	}

}

//----------------------------------------------------------------------
