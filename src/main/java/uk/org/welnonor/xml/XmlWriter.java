package uk.org.welnonor.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

//----------------------------------------------------------------------


// CLASS: XML WRITER


/**
 * Writes the tags of XML elements to a character stream; attribute values are escaped.
 */

public class XmlWriter
{

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	public XmlWriter(Writer writer)
	{
		// This class never flushes or closes the writer; whoever supplies it does.
		this.writer = writer;
	}

////////////////////////////////////////////////////////////////////////
//  Class methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the specified text with the characters that XML reserves replaced by references.
	 *
	 * @param text
	 *          the text that will be escaped.
	 * @return {@code text} with '&amp;', '&lt;', '&gt;', '&quot;' and '&apos;' replaced.
	 */

	private static String escape(String text)
	{
		// '&' must be replaced first, or the '&' in the references added by the later replacements
		// would be escaped again, turning "<" into "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				   .replace("\"", "&quot;").replace("'", "&apos;");
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Writes an empty-element tag.
	 *
	 * @param name
	 *          the name of the element.
	 * @param attributes
	 *          the attributes of the element.
	 * @param indent
	 *          the number of spaces that precede the tag.
	 * @param newLine
	 *          if {@code true}, a line feed follows the tag.
	 * @throws IOException
	 *           if an error occurs when writing.
	 */

	public void writeEmptyElement(String          name,
								  List<Attribute> attributes,
								  int             indent,
								  boolean         newLine)
		throws IOException
	{
		writeTag(name, attributes, indent, "/>", newLine);
	}

//----------------------------------------------------------------------


	/**
	 * Writes a start tag.  The parameters are those of {@link #writeEmptyElement(String, List, int,
	 * boolean)}.
	 */

	public void writeStartElement(String          name,
								  List<Attribute> attributes,
								  int             indent,
								  boolean         newLine)
		throws IOException
	{
		writeTag(name, attributes, indent, ">", newLine);
	}

//----------------------------------------------------------------------


	/**
	 * Writes an end tag.  The parameters are those of {@link #writeEmptyElement(String, List, int,
	 * boolean)}.
	 */

	public void writeEndElement(String  name,
								int     indent,
								boolean newLine)
		throws IOException
	{
		// An end tag is written as a tag whose name starts with '/', with no attributes and a
		// closing '>'.
		writeTag("/" + name, List.of(), indent, ">", newLine);
	}

//----------------------------------------------------------------------


	private void writeTag(String          name,
						  List<Attribute> attributes,
						  int             indent,
						  String          end,
						  boolean         newLine)
		throws IOException
	{
		StringBuilder buffer = new StringBuilder();
		// A zero or negative indent writes no spaces.
		for (int i = 0; i < indent; i++)
			buffer.append(' ');
		buffer.append('<');
		buffer.append(name);
		for (Attribute attribute : attributes)
		{
			buffer.append(' ');
			buffer.append(attribute.getName());
			buffer.append("=\"");
			// Only attribute values are escaped; the element name and attribute names are written
			// as given.
			buffer.append(escape(attribute.getValue()));
			buffer.append('"');
		}
		buffer.append(end);
		if (newLine)
			buffer.append('\n');
		// The whole tag is built first and then passed to the writer in a single call.
		writer.write(buffer.toString());
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	Writer	writer;

}

//----------------------------------------------------------------------
