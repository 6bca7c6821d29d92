package uk.org.welnonor.installer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

//----------------------------------------------------------------------


// CLASS: FILE-LIST DIALOG


/**
 * A modal dialog that lists files.
 */

@SuppressWarnings("serial")
class FileListDialog
	extends JDialog
	implements ActionListener
{

////////////////////////////////////////////////////////////////////////
//  Constants
////////////////////////////////////////////////////////////////////////

	private static final	int		NUM_VISIBLE_ROWS	= 16;

	private static final	String	TITLE_STR			= "Installed files";
	private static final	String	CLOSE_STR			= "Close";

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	private FileListDialog(Window     owner,
						   List<File> files)
	{
		// Call superclass constructor
		super(owner, TITLE_STR, ModalityType.APPLICATION_MODAL);

		// Create list of files
		JList<File> list = new JList<>(files.toArray(new File[0]));
		// At most 16 rows are shown, and fewer files shrink the list to fit. Five files give five
		// rows; forty give sixteen with a scroll bar.
		list.setVisibleRowCount(Math.min(files.size(), NUM_VISIBLE_ROWS));

		// Create 'Close' button
		JButton closeButton = new JButton(CLOSE_STR);
		// Alt+C also triggers the button.
		closeButton.setMnemonic(KeyEvent.VK_C);
		closeButton.addActionListener(this);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(closeButton);

		// Create main panel
		JPanel panel = new JPanel(new BorderLayout(0, 6));
		// A 6-pixel margin surrounds the content, matching the 6-pixel gap above the button row.
		panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(panel);

		// Set properties, pack and position dialog
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Pressing Enter closes the dialog.
		getRootPane().setDefaultButton(closeButton);
		// The dialog is packed before it is positioned so that its size is known when it is
		// centred.
		pack();
		// A null owner centres the dialog on the screen.
		setLocationRelativeTo(owner);
	}

////////////////////////////////////////////////////////////////////////
//  Class methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Shows a modal dialog that lists the specified files.
	 *
	 * @param parent
	 *          the component in whose window the dialog is shown.
	 * @param files
	 *          the files that will be listed.
	 */

	public static void showDialog(Component  parent,
								  List<File> files)
	{
		// getWindowAncestor() looks only above the component, so a window passed directly is used
		// as the owner itself. A parent that is in no window gives a null owner.
		Window owner = (parent instanceof Window) ? (Window)parent
												  : SwingUtilities.getWindowAncestor(parent);
		// An application-modal dialog blocks setVisible() until it is disposed, so this returns
		// only after the dialog has closed.
		new FileListDialog(owner, files).setVisible(true);
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods : ActionListener interface
////////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Only the Close button sends events to this listener, so any action closes the dialog.
		dispose();
	}

}

//----------------------------------------------------------------------
