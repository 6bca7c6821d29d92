package uk.org.welnonor.gui;

import java.awt.Dimension;

import javax.swing.JCheckBox;

import uk.org.welnonor.util.MaxValueMap;

//----------------------------------------------------------------------


// CLASS: FIXED-WIDTH CHECK BOX


/**
 * A check box that registers its preferred width in the {@link MaxValueMap} under the key of its
 * class, so that all the check boxes under that key can be given the width of the widest of them.
 */

@SuppressWarnings("serial")
public abstract class FixedWidthCheckBox
	extends JCheckBox
	implements MaxValueMap.Entry
{

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	protected FixedWidthCheckBox(String text)
	{
		super(text);
		// Registration happens while this constructor runs, before the subclass's fields are set.
		// getKey() must therefore not depend on subclass instance fields.
		MaxValueMap.add(getKey(), this);
	}

////////////////////////////////////////////////////////////////////////
//  Abstract methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the key under which the width of this check box is registered in the maximum-value
	 * map.
	 */

	protected abstract String getKey();

////////////////////////////////////////////////////////////////////////
//  Instance methods : MaxValueMap.Entry interface
////////////////////////////////////////////////////////////////////////

	@Override
	public int getValue()
	{
		// Once setValue() has been called, this reports at least the width that was set, because
		// getPreferredSize() includes it.
		return getPreferredSize().width;
	}

//----------------------------------------------------------------------


	@Override
	public void setValue(int value)
	{
		// The width is only stored here; it takes effect the next time the preferred size is asked
		// for.
		width = value;
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods : overriding methods
////////////////////////////////////////////////////////////////////////

	@Override
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		// The shared width only widens the box, so its text is never clipped. With a natural width
		// of 80, a width of 120 gives 120, while 60 or the initial 0 gives 80.
		if (width > size.width)
			size.width = width;
		return size;
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	int	width;

}

//----------------------------------------------------------------------
