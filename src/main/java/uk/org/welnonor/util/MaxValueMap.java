package uk.org.welnonor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//----------------------------------------------------------------------


// CLASS: MAXIMUM-VALUE MAP


/**
 * A map of lists of entries, each of which has an integer value.  The entries under a key can be
 * given the largest of their values; for example, the components of a column can be given the
 * width of the widest of them.
 */

public class MaxValueMap
{

////////////////////////////////////////////////////////////////////////
//  Member interfaces
////////////////////////////////////////////////////////////////////////

	/**
	 * An entry of a maximum-value map.
	 */

	public interface Entry
	{

	////////////////////////////////////////////////////////////////////
	//  Methods
	////////////////////////////////////////////////////////////////////

		int getValue();

	//------------------------------------------------------------------

		void setValue(int value);

	}

//----------------------------------------------------------------------


////////////////////////////////////////////////////////////////////////
//  Class variables
////////////////////////////////////////////////////////////////////////

	private static	Map<String, List<Entry>>	entryLists	= new HashMap<>();

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	private MaxValueMap()
	{
	}

////////////////////////////////////////////////////////////////////////
//  Class methods
////////////////////////////////////////////////////////////////////////

	public static void add(String key,
						   Entry  entry)
	{
		// The list for a key is created on its first entry. Entries are kept in the order they
		// were added, and an entry added twice is counted twice.
		List<Entry> entries = entryLists.get(key);
		if (entries == null)
		{
			entries = new ArrayList<>();
			entryLists.put(key, entries);
		}
		entries.add(entry);
	}

//----------------------------------------------------------------------


	public static void removeAll(String key)
	{
		// This drops every entry under the key, so a later update of that key does nothing.
		// Removing a key that has no entries does nothing.
		entryLists.remove(key);
	}

//----------------------------------------------------------------------


	/**
	 * Sets the value of each entry under the specified key to the largest value of those entries.
	 *
	 * @param key
	 *          the key of the entries.
	 */

	public static void update(String key)
	{
		List<Entry> entries = entryLists.get(key);
		if (entries != null)
		{
			// Because the search starts at zero, the result is never below zero. For example,
			// entries with values -3 and -5 are both set to 0.
			int maxValue = 0;
			for (Entry entry : entries)
				maxValue = Math.max(maxValue, entry.getValue());
			// This is a separate pass because the largest value is known only after every entry
			// has been read.
			for (Entry entry : entries)
				entry.setValue(maxValue);
		}
	}

}

//----------------------------------------------------------------------
