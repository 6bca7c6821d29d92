package uk.org.welnonor.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

//----------------------------------------------------------------------


// CLASS: GUI UTILITY METHODS


public class GuiUtilities
{

////////////////////////////////////////////////////////////////////////
//  Constants
////////////////////////////////////////////////////////////////////////

	private static final	Map<String, Font>	APP_FONTS	=
											Map.of("main", new Font(Font.DIALOG, Font.PLAIN, 12));

	private static final	Color	LINE_BORDER_COLOUR	= Color.GRAY;
	private static final	int		BORDER_PADDING		= 4;

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	private GuiUtilities()
	{
	}

////////////////////////////////////////////////////////////////////////
//  Class methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the font of the specified component to the application font that has the specified key.
	 * The key "main" denotes the main font.
	 */

	public static void setAppFont(String    key,
								  Component component)
	{
		// An unknown key gives null from the map, and Component.setFont(null) makes the component
		// inherit its parent's font.
		component.setFont(APP_FONTS.get(key));
	}

//----------------------------------------------------------------------


	public static int getCharWidth(int         ch,
								   FontMetrics fontMetrics)
	{
		return fontMetrics.charWidth(ch);
	}

//----------------------------------------------------------------------


	/**
	 * Returns the location at which the specified component is centred on the screen.
	 */

	public static Point getComponentLocation(Component component)
	{
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// The component's size must already be set, for example by pack(); with a size of 0 its
		// corner lands on the centre point. Math.max keeps the corner inside the window bounds
		// when the component is larger than them. On a 1000-pixel-wide area at x 0, a 400-pixel
		// component gives x 300 and a 1200-pixel one gives x 0.
		return new Point(screen.x + Math.max(0, (screen.width - component.getWidth()) / 2),
						 screen.y + Math.max(0, (screen.height - component.getHeight()) / 2));
	}

//----------------------------------------------------------------------


	/**
	 * Enables or disables the specified component and all the components that it contains.
	 */

	public static void setAllEnabled(Component component,
									 boolean   enabled)
	{
		// The component is changed before its children. The recursion covers every nested
		// container.
		component.setEnabled(enabled);
		if (component instanceof Container)
		{
			for (Component child : ((Container)component).getComponents())
				setAllEnabled(child, enabled);
		}
	}

//----------------------------------------------------------------------


	public static void setFocus(Component component)
	{
		// Focus is only requested inside the component's own window, and the request may not
		// succeed.
		component.requestFocusInWindow();
	}

//----------------------------------------------------------------------


	/**
	 * Sets the border of the specified component to a line with some space inside it.
	 */

	public static void setPaddedLineBorder(JComponent component)
	{
		// The line is outside and the empty border inside, so the content sits 4 pixels in from
		// the line.
		component.setBorder(BorderFactory.createCompoundBorder(
								BorderFactory.createLineBorder(LINE_BORDER_COLOUR),
								BorderFactory.createEmptyBorder(BORDER_PADDING, BORDER_PADDING,
																BORDER_PADDING, BORDER_PADDING)));
	}

}

//----------------------------------------------------------------------
