package uk.org.welnonor.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

//----------------------------------------------------------------------


// CLASS: XML UTILITY METHODS


public class XmlUtilities
{

////////////////////////////////////////////////////////////////////////
//  Constants
////////////////////////////////////////////////////////////////////////

	private static final	String	PATH_SEPARATOR		= "/";
	private static final	String	ATTRIBUTE_PREFIX	= "@";

////////////////////////////////////////////////////////////////////////
//  Member interfaces
////////////////////////////////////////////////////////////////////////

	/**
	 * A filter that selects the elements that are returned by {@link
	 * XmlUtilities#getChildElements(Element, ElementFilter)}.
	 */

	public interface ElementFilter
	{

	////////////////////////////////////////////////////////////////////
	//  Methods
	////////////////////////////////////////////////////////////////////

		boolean acceptElement(Element element);

	}

//----------------------------------------------------------------------


////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	private XmlUtilities()
	{
	}

////////////////////////////////////////////////////////////////////////
//  Class methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the value of the specified attribute of the specified element.
	 *
	 * @param element
	 *          the element whose attribute is required.
	 * @param name
	 *          the name of the attribute.
	 * @return the value of the attribute, or {@code null} if the element has no such attribute.
	 */

	public static String getAttribute(Element element,
									  String  name)
	{
		// DOM getAttribute returns "" for a missing attribute, so hasAttribute is needed to tell a
		// missing attribute from an empty one.
		return (element.hasAttribute(name) ? element.getAttribute(name) : null);
	}

//----------------------------------------------------------------------


	/**
	 * Returns the child elements of the specified element, in document order.
	 *
	 * @param element
	 *          the element whose children are required.
	 * @return a list of the child elements of {@code element}.
	 */

	public static List<Element> getChildElements(Element element)
	{
		// A null filter selects every child element.
		return getChildElements(element, null);
	}

//----------------------------------------------------------------------


	/**
	 * Returns the child elements of the specified element that are accepted by the specified
	 * filter, in document order.
	 *
	 * @param element
	 *          the element whose children are required.
	 * @param filter
	 *          the filter that selects the child elements; if it is {@code null}, all child
	 *          elements are selected.
	 * @return a list of the selected child elements of {@code element}.
	 */

	public static List<Element> getChildElements(Element       element,
												 ElementFilter filter)
	{
		List<Element> elements = new ArrayList<>();
		// Only direct children are visited; deeper descendants are not.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			// Text, comment and other non-element nodes are skipped.
			if (node instanceof Element)
			{
				Element child = (Element)node;
				if ((filter == null) || filter.acceptElement(child))
					elements.add(child);
			}
		}
		// A new list is returned on each call, so changing it does not change the document.
		return elements;
	}

//----------------------------------------------------------------------


	/**
	 * Returns the path of the specified element: the names of the elements from the document
	 * element down to the specified element, separated by "/".
	 *
	 * @param element
	 *          the element whose path is required.
	 * @return the path of {@code element}.
	 */

	public static String getElementPath(Element element)
	{
		String path = element.getTagName();
		// The loop stops at the Document node, so the path starts at the document element, as in
		// propertySet/property. A detached element yields its own tag name only.
		for (Node node = element.getParentNode(); node instanceof Element; node = node.getParentNode())
			path = concatenatePath(((Element)node).getTagName(), path);
		return path;
	}

//----------------------------------------------------------------------


	public static String concatenatePath(String path1,
										 String path2)
	{
		// Neither part is escaped. For example, "a" and "b" give "a/b".
		return (path1 + PATH_SEPARATOR + path2);
	}

//----------------------------------------------------------------------


	/**
	 * Returns the path of the specified attribute of the element that has the specified path.
	 *
	 * @param path
	 *          the path of the element.
	 * @param attrName
	 *          the name of the attribute.
	 * @return the path of the attribute, in the form <i>path</i>/@<i>attrName</i>.
	 */

	public static String appendAttributeName(String path,
											 String attrName)
	{
		// For example, path "propertySet" with "version" gives "propertySet/@version".
		return concatenatePath(path, ATTRIBUTE_PREFIX + attrName);
	}

}

//----------------------------------------------------------------------
