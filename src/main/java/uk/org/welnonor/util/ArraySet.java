package uk.org.welnonor.util;

import java.util.ArrayList;
import java.util.List;

//----------------------------------------------------------------------


// CLASS: ARRAY SET


/**
 * A set whose elements are kept in a list, in the order in which they were added.
 *
 * @param <E>
 *          the type of the elements.
 */

public class ArraySet<E>
{

////////////////////////////////////////////////////////////////////////
//  Instance methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Adds the specified element to this set, if the set does not already contain an equal element.
	 *
	 * @param element
	 *          the element that will be added.
	 * @return {@code true} if the element was added; {@code false} if the set already contained it.
	 */

	public boolean add(E element)
	{
		// contains() compares with equals() in a linear search, so each add takes time
		// proportional to the set's size.
		if (elements.contains(element))
			return false;
		// New elements go at the end, and a rejected duplicate leaves the first one in its place,
		// which keeps insertion order.
		elements.add(element);
		return true;
	}

//----------------------------------------------------------------------


	public void clear()
	{
		elements.clear();
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	List<E>	elements	= new ArrayList<>();

}

//----------------------------------------------------------------------
