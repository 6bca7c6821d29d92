package uk.org.welnonor.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

//----------------------------------------------------------------------


// CLASS: PATHNAME PANEL


/**
 * A panel that holds a pathname field and a button that fires a command to choose a pathname.
 */

@SuppressWarnings("serial")
public class PathnamePanel
	extends JPanel
{

////////////////////////////////////////////////////////////////////////
//  Constants
////////////////////////////////////////////////////////////////////////

	private static final	String	CHOOSE_STR	= "...";

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a new instance of this class.
	 *
	 * @param field
	 *          the pathname field.
	 * @param command
	 *          the action command of the button.
	 * @param listener
	 *          the listener to which the button fires its command.
	 */

	public PathnamePanel(JComponent     field,
						 String         command,
						 ActionListener listener)
	{
		// A horizontal gap of 4 pixels separates the field from the button, with no vertical gap.
		super(new BorderLayout(4, 0));

		// Add field
		add(field, BorderLayout.CENTER);

		// Add button
		JButton button = new JButton(CHOOSE_STR);
		// The listener receives this command in the event, not the button's text "...".
		button.setActionCommand(command);
		button.addActionListener(listener);
		// In the east, the button keeps its preferred width, and the field in the centre takes the
		// rest.
		add(button, BorderLayout.EAST);
	}

}

//----------------------------------------------------------------------
