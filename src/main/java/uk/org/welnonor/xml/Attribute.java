package uk.org.welnonor.xml;

//----------------------------------------------------------------------


// CLASS: XML ATTRIBUTE


/**
 * The name and value of an attribute of an XML element that is to be written.
 */

public class Attribute
{

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	public Attribute(String name,
					 String value)
	{
		// Values are stored as given, without checks, and nothing in this class changes them
		// afterwards.
		this.name = name;
		this.value = value;
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods
////////////////////////////////////////////////////////////////////////

	public String getName()
	{
		return name;
	}

//----------------------------------------------------------------------


	public String getValue()
	{
		return value;
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	String	name;
	private	String	value;

}

//----------------------------------------------------------------------
