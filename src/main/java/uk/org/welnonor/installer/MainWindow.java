package uk.org.welnonor.installer;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import uk.org.welnonor.exception.AppException;
import uk.org.welnonor.exception.FileException;
import uk.org.welnonor.gui.FixedWidthCheckBox;
import uk.org.welnonor.gui.GuiUtilities;
import uk.org.welnonor.gui.PathnamePanel;
import uk.org.welnonor.gui.ProgressView;
import uk.org.welnonor.installer.Installation.Group;
import uk.org.welnonor.util.MaxValueMap;
import uk.org.welnonor.util.PropertyString;
import uk.org.welnonor.util.StringUtilities;
import uk.org.welnonor.util.SystemUtilities;
import uk.org.welnonor.util.TextUtilities;

@SuppressWarnings("serial")
class MainWindow

	extends JFrame
	implements ActionListener, ProgressView

{

////////////////////////////////////////////////////////////////////////
//  Constants
////////////////////////////////////////////////////////////////////////


private static final	int		PROGRESS_BAR_WIDTH		= 480;
private static final	int		PROGRESS_BAR_HEIGHT		= 15;

/**
 * Progress arrives as a fraction from 0.0 to 1.0 and is scaled to this range.
 */
private static final	int		PROGRESS_BAR_MAX_VALUE	= 10000;

private static final	String	CHOOSE_DIRECTORIES1_STR	= "Choose the directories in which the components of ";
private static final	String	CHOOSE_DIRECTORIES2_STR	= " will be installed.";
private static final	String	INSTALLATION_STR		= "The installation of ";
private static final	String	SUCCEEDED_STR			= "completed successfully.";
private static final	String	FAILED_STR				= "failed.";
private static final	String	ABORTED_STR				= "was aborted.";
private static final	String	INSTALL_STR				= "Install";
private static final	String	SHOW_FILES_STR			= "Show files";
private static final	String	EXIT_STR				= "Exit";

private static final	String	DIRECTORY_TITLE_STR		= "Installation directory | ";

private static final	String	SELECT_STR				= "Select";
private static final	String	SELECT_DIRECTORY_STR	= "Select directory";

////////////////////////////////////////////////////////////////////////
//  Member enumerations
////////////////////////////////////////////////////////////////////////


private enum PanelKind
{
	/**
	 * Each key names a card in both the upper and the lower panel, and showCard switches both with
	 * it, so the two panels always show the same section.
	 */
	DIRECTORIES	("directories"),
	INSTALLING	("installing"),
	FINISHED	("finished");

	private PanelKind(String key)
	{
		this.key = key;
	}

	private String key;

}


private interface Command
{
	/**
	 * These two commands end in a dot and have a group key appended; actionPerformed matches them
	 * by prefix and strips the prefix to get the key.
	 */
	String	TOGGLE_DIRECTORY	= "toggleDirectory.";
	String	CHOOSE_DIRECTORY	= "chooseDirectory.";
	String	INSTALL				= "install";
	String	CANCEL				= "cancel";
	String	SHOW_FILES			= "showFiles";
	String	EXIT				= "exit";
}


private enum ErrorId
	implements AppException.Id
{
	/**
	 * %1 is filled from the group text passed when the exception is thrown.
	 */
	NO_DIRECTORY	("%1: No directory was specified."),
	NOT_A_DIRECTORY	("The pathname does not denote a directory.");

	private ErrorId(String message)
	{
		this.message = message;
	}

	@Override
	public String getMessage()
	{
		return message;
	}

	private String message;
}


////////////////////////////////////////////////////////////////////////
//  Member classes
////////////////////////////////////////////////////////////////////////


private static class CheckBox
	extends FixedWidthCheckBox
{

	// Keys of max value map
	private static final	String	KEY						= CheckBox.class.getCanonicalName();

	// Colours
	private static final	Color	BACKGROUND_COLOUR		= new Color(252, 224, 128);

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////


	private CheckBox(String text)
	{
		// Call superclass constructor
		super(text);

		// Set colours
		setBackground(BACKGROUND_COLOUR);

		// Set border
		setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
	}

////////////////////////////////////////////////////////////////////////
//  Class methods
////////////////////////////////////////////////////////////////////////


	private static void reset()
	{
		// Clears the widths recorded under this class's key, so the checkboxes of a newly built
		// directory panel are sized only against each other. Must run before any CheckBox is
		// created.
		MaxValueMap.removeAll(KEY);
	}

	/**
	 * Applies the largest recorded text width to every checkbox under this key; it is called once
	 * all checkboxes exist, so that the column lines up.
	 */
	private static void update()
	{
		MaxValueMap.update(KEY);
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods
////////////////////////////////////////////////////////////////////////


	/**
	 * Returns the key for entries in the maximum-value map that correspond to instances of this
	 * class.
	 */

	@Override
	protected String getKey()
	{
		return KEY;
	}

}

////////////////////////////////////////////////////////////////////////


private static class InfoField
	extends JComponent
{

	private static final	int	NUM_COLUMNS	= 64;

	private InfoField()
	{
		// Set font and preferred size
		GuiUtilities.setAppFont("main", this);
		// Width of the digit '0' in the main font, used as the column unit.
		int fontCharWidth = GuiUtilities.getCharWidth('0', getFontMetrics(getFont()));
		// The width is 64 columns and the height one line.
		// Longer text is not wrapped.
		setPreferredSize(new Dimension(NUM_COLUMNS * fontCharWidth,
									   getFontMetrics(getFont()).getHeight()));

		// Set properties
		setOpaque(true);
		setFocusable(false);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// Draws on a copy, so the colour changes below don't alter the Graphics passed in.
		g = g.create();

		// Paint background
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());

		// Paint text
		if (text != null)
		{
			g.setColor(Color.BLACK);
			// Placing the baseline at the font ascent puts the top of the text at the top of the
			// field.
			g.drawString(text, 0, g.getFontMetrics().getAscent());
		}
	}

	public void setText(String text)
	{
		// Repaints only when the text changes, so repeated identical updates from the task cause
		// no repaint.
		if (!StringUtilities.equal(text, this.text))
		{
			this.text = text;
			repaint();
		}
	}

	private String	text;

}

////////////////////////////////////////////////////////////////////////
//  Member classes : inner classes
////////////////////////////////////////////////////////////////////////


private class DoSetInfo
	implements Runnable
{

	/**
	 * Built on the task thread and run on the event dispatch thread, where the field's width and
	 * font are read.
	 */
	private DoSetInfo(String text,
					  File   file)
	{
		this.text = text;
		this.file = file;
	}

	@Override
	public void run()
	{
		if (file == null)
			infoField.setText(text);
		else
		{
			FontMetrics fm = infoField.getFontMetrics(infoField.getFont());
			int infoFieldWidth = infoField.getWidth();
			// With no prefix text, no width is reserved for the prefix or its trailing space.
			int prefixWidth = (text == null) ? 0 : fm.stringWidth(text + " ");
			// The pathname is shortened to fit the space left after the prefix.
			String pathnameStr = TextUtilities.getLimitedWidthPathname(getPathname(file),
																	   fm,
																	   infoFieldWidth - prefixWidth,
																	   File.separatorChar);
			// A single space separates prefix and pathname, matching the width reserved above.
			infoField.setText((text == null) ? pathnameStr : (text + " " + pathnameStr));
		}
	}

	private String	text;
	private File	file;

}

////////////////////////////////////////////////////////////////////////


private class DoSetProgress
	implements Runnable
{

	private DoSetProgress(double progress)
	{
		this.value = progress;
	}

	@Override
	public void run()
	{
		// A negative progress value means the amount of work is unknown, so the bar animates
		// instead of showing a value.
		if (value < 0.0)
			progressBar.setIndeterminate(true);
		else
		{
			// A bar left indeterminate by an earlier negative value must be switched back before a
			// value can be seen.
			if (progressBar.isIndeterminate())
				progressBar.setIndeterminate(false);
			// Rounded, not truncated.
			progressBar.setValue((int)Math.round(value * PROGRESS_BAR_MAX_VALUE));
		}
	}

	private double	value;

}

////////////////////////////////////////////////////////////////////////


private class DoEndOfInstallation
	implements Runnable
{

	@Override
	public void run()
	{
		installationFinished();
	}

}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	Installer								installer;
	private	JPanel									upperPanel;
	private	JPanel									lowerPanel;
	private	JPanel									installationStatusPanel;
	private	HashMap<Group, JCheckBox>				directoryCheckBoxes;
	private	HashMap<Group, FPathnameField>			directoryFields;
	private	HashMap<Group, JPanel>					directoryPanels;
	private	InfoField								infoField;
	private	JProgressBar							progressBar;
	private	JButton									installButton;
	private	JButton									cancelButton;
	private	JButton									showFilesButton;
	private	HashMap<Group, JFileChooser>			directoryChoosers;

////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	public MainWindow(Installation installation,
					  String       version)
	{
		// Call superclass constructor
		super(installation.getLongName() + " " + version);

		// Set window icons
		setIconImages(App.getInstance().getIconImages());

		// Create installer
		installer = new Installer(installation);

		// Create upper panel
		upperPanel = new JPanel(new CardLayout());
		GuiUtilities.setPaddedLineBorder(upperPanel);

		// Add panel for directories section
		upperPanel.add(createUpperPanelDirectories(), PanelKind.DIRECTORIES.key);

		// Add panel for installing section
		upperPanel.add(createUpperPanelInstalling(), PanelKind.INSTALLING.key);

		// Add panel for finished section
		upperPanel.add(createUpperPanelFinished(), PanelKind.FINISHED.key);

		// Create lower panel
		lowerPanel = new JPanel(new CardLayout());
		lowerPanel.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));

		// Add panel for directories section
		lowerPanel.add(createLowerPanelDirectories(), PanelKind.DIRECTORIES.key);

		// Add panel for installing section
		lowerPanel.add(createLowerPanelInstalling(), PanelKind.INSTALLING.key);

		// Add panel for finished section
		lowerPanel.add(createLowerPanelFinished(), PanelKind.FINISHED.key);

		// Create main grid-bag layout
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Create main panel
		JPanel panel = new JPanel(gbl);
		panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		int y = 0;

		// Add upper panel
		gbc.gridx = 0;
		gbc.gridy = y++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbl.setConstraints(upperPanel, gbc);
		panel.add(upperPanel);

		// Add lower panel
		gbc.gridx = 0;
		gbc.gridy = y++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(3, 0, 0, 0);
		gbl.setConstraints(lowerPanel, gbc);
		panel.add(lowerPanel);

		// Set content pane of frame
		setContentPane(panel);

		// Set behaviour on close
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// The close box goes through onExit, the same as the Exit buttons, because the default
		// close action is disabled.
		addWindowListener(new WindowAdapter()
							{
								@Override
								public void windowClosing(WindowEvent event)
								{
									onExit();
								}
							});

		// Prevent resizing
		setResizable(false);

		// Pack components into window
		pack();

		// Set location of window
		setLocation(GuiUtilities.getComponentLocation(this));

		// Show window
		setVisible(true);
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods : ActionListener interface
////////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Commands that carry a group key are tested by prefix first; an unrecognised command
			// does nothing.
			String actionCommand = event.getActionCommand();

			// Toggle directory
			if (actionCommand.startsWith(Command.TOGGLE_DIRECTORY))
				onToggleDirectory(StringUtilities.removePrefix(actionCommand,
															   Command.TOGGLE_DIRECTORY));

			// Choose directory
			else if (actionCommand.startsWith(Command.CHOOSE_DIRECTORY))
				onChooseDirectory(StringUtilities.removePrefix(actionCommand,
															   Command.CHOOSE_DIRECTORY));

			// Install
			else if (actionCommand.equals(Command.INSTALL))
				onInstall();

			// Cancel
			else if (actionCommand.equals(Command.CANCEL))
				onCancel();

			// Show files
			else if (actionCommand.equals(Command.SHOW_FILES))
				onShowFiles();

			// Exit
			else if (actionCommand.equals(Command.EXIT))
				onExit();
		}
		catch (AppException e)
		{
			// Show error message dialog
			App.getInstance().showErrorMessage(App.getInstance().getName(), e);
		}
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods : ProgressView interface
////////////////////////////////////////////////////////////////////////


	/**
	 * Sets the text of the information field of this progress view.
	 */

	@Override
	public void setInfo(String text)
	{
		setInfo(text, null);
	}

	/**
	 * Sets the text of the information field of this progress view to the specified string, if it
	 * is not null, then appends the specified pathname in an abbreviated form.
	 */

	@Override
	public void setInfo(String text,
						File   file)
	{
		// May be called from the installation thread; the update is deferred to the event dispatch
		// thread.
		SwingUtilities.invokeLater(new DoSetInfo(text, file));
	}

	/**
	 * Sets the state of the progress view to the specified value of the index-<i>i</i> progress
	 * measure.
	 */

	@Override
	public void setProgress(int    i,
							double value)
	{
		// Deferred to the event dispatch thread like setInfo; a negative value makes the bar
		// indeterminate.
		SwingUtilities.invokeLater(new DoSetProgress(value));
	}

	/**
	 * Waits until the event queue has no pending events.
	 */

	@Override
	public void waitForIdle()
	{
		// Flush pending events
		EventQueue eventQueue = getToolkit().getSystemEventQueue();
		// Returns only when the system event queue has no pending event at the moment it is
		// checked; the loop does no work of its own.
		while (eventQueue.peekEvent() != null) {}
	}

	/**
	 * Closes the progress view by switching the window to its 'finished' section on the event
	 * dispatch thread.
	 */

	@Override
	public void close()
	{
		// The switch to the finished section runs on the event dispatch thread after any updates
		// already queued by setInfo and setProgress.
		SwingUtilities.invokeLater(new DoEndOfInstallation());
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods
////////////////////////////////////////////////////////////////////////


	public void installationFinished()
	{
		// Display payload of status panel
		((CardLayout)installationStatusPanel.getLayout()).show(installationStatusPanel,
															   installer.getStatus().getKey());

		// Display finished section
		showCard(PanelKind.FINISHED);

		// Set state of 'Show files' button
		showFilesButton.setEnabled(!installer.getInstalledFiles().isEmpty());

		// Display error message dialog if an error occurred during the task
		if (Task.isException())
			App.getInstance().showErrorMessage(App.getInstance().getName(),
											   Task.getException());
	}

	/**
	 * Returns the normalised absolute pathname of the given file.  If the 'normalise' operation
	 * fails, then the absolute pathname is returned.  If this fails then the given pathname is
	 * returned.
	 */

	private String getPathname(File file)
	{
		// Canonical path first, then absolute path, then the path as given.
		String pathname = null;
		try
		{
			// May throw IOException or SecurityException; either one falls through to the absolute
			// path.
			pathname = file.getCanonicalPath();
		}
		catch (Exception e)
		{
			try
			{
				pathname = file.getAbsolutePath();
			}
			catch (SecurityException e2)
			{
				// Last resort when the absolute path can't be obtained.
				pathname = file.getPath();
			}
		}
		return pathname;
	}

	/**
	 * Builds the directories section: a prompt label, then one row per group with a checkbox in
	 * column 0 and a pathname panel in column 1. It fills the four group maps that the later
	 * handlers rely on.
	 */
	private JPanel createUpperPanelDirectories()
	{
		// Create grid-bag layout
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Create panel
		JPanel panel = new JPanel(gbl);
		int y = 0;

		// Create label: choose directories ...
		JLabel label = new JLabel(CHOOSE_DIRECTORIES1_STR + installer.getTargetName()
																	 + CHOOSE_DIRECTORIES2_STR);

		// Add label to panel
		gbc.gridx = 0;
		gbc.gridy = y++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = Constants.COMPONENT_INSETS;
		gbl.setConstraints(label, gbc);
		panel.add(label);

		// Create panel for directory selection
		JPanel directoriesPanel = new JPanel(gbl);
		int y2 = 0;

		// Initalise maps
		directoryCheckBoxes = new HashMap<>();
		directoryFields = new HashMap<>();
		directoryPanels = new HashMap<>();
		directoryChoosers = new HashMap<>();

		// Reset maximum text width of check boxes
		CheckBox.reset();

		// Loop over element groups
		for (Group group : installer.getGroups())
		{
			// Create checkbox
			JCheckBox checkBox = new CheckBox(group.getText1() + ":");
			// Each group starts selected or not according to the installation's own setting.
			checkBox.setSelected(group.isEnabled());
			// The group key after the prefix lets onToggleDirectory and onChooseDirectory find the
			// group again.
			checkBox.setActionCommand(Command.TOGGLE_DIRECTORY + group.getKey());
			checkBox.addActionListener(this);

			// Save checkbox
			directoryCheckBoxes.put(group, checkBox);

			// Add checkbox to directories panel
			gbc.gridx = 0;
			gbc.gridy = y2;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(2, 3, 2, 0);
			gbl.setConstraints(checkBox, gbc);
			directoriesPanel.add(checkBox);

			// Create text field for pathname
			FPathnameField field = new FPathnameField(installer.getDefaultPathname(group));

			// Save text field
			directoryFields.put(group, field);

			// Create panel for pathname
			PathnamePanel pathnamePanel = new PathnamePanel(field,
															Command.CHOOSE_DIRECTORY + group.getKey(),
															this);

			// Save panel
			directoryPanels.put(group, pathnamePanel);

			// Add panel to directories panel
			gbc.gridx = 1;
			gbc.gridy = y2++;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = Constants.COMPONENT_INSETS;
			gbl.setConstraints(pathnamePanel, gbc);
			// The checkbox and the pathname panel must both be stored in their maps before
			// selectGroup, which reads them to set the row's colour and enabled state.
			directoriesPanel.add(pathnamePanel);

			// Set initial state of panel
			selectGroup(group);

			// Create file chooser for directories
			JFileChooser fileChooser = new JFileChooser(SystemUtilities.getUserHomePathname());
			fileChooser.setDialogTitle(DIRECTORY_TITLE_STR + group.getText1());
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// S matches the Select label passed to showDialog.
			fileChooser.setApproveButtonMnemonic(KeyEvent.VK_S);
			fileChooser.setApproveButtonToolTipText(SELECT_DIRECTORY_STR);

			// Save file chooser
			directoryChoosers.put(group, fileChooser);
		}

		// Adjust width of checkboxes to width of longest text
		CheckBox.update();

		// Create main panel
		JPanel mainPanel = new JPanel(gbl);
		int mainPanelY = 0;

		// Add label panel
		gbc.gridx = 0;
		gbc.gridy = mainPanelY++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbl.setConstraints(panel, gbc);
		mainPanel.add(panel);

		// Add directories panel
		gbc.gridx = 0;
		gbc.gridy = mainPanelY++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(6, 0, 0, 0);
		gbl.setConstraints(directoriesPanel, gbc);
		mainPanel.add(directoriesPanel);

		// Return panel
		return mainPanel;
	}

	//------------------------------------------------------------------

	private JPanel createUpperPanelInstalling()
	{
		// Create grid-bag layout
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Create panel
		JPanel panel = new JPanel(gbl);
		int y = 0;

		// Create information field
		infoField = new InfoField();

		// Add information field to panel
		gbc.gridx = 0;
		gbc.gridy = y++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(8, 2, 6, 2);
		gbl.setConstraints(infoField, gbc);
		panel.add(infoField);

		// Create progress bar
		progressBar = new JProgressBar(0, PROGRESS_BAR_MAX_VALUE);
		progressBar.setPreferredSize(new Dimension(PROGRESS_BAR_WIDTH, PROGRESS_BAR_HEIGHT));

		// Add progress bar to panel
		gbc.gridx = 0;
		gbc.gridy = y++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(6, 0, 0, 0);
		gbl.setConstraints(progressBar, gbc);
		panel.add(progressBar);

		// Return panel
		return panel;
	}

	//------------------------------------------------------------------

	private JPanel createUpperPanelFinished()
	{
		// Create grid-bag layout
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Create status panel
		installationStatusPanel = new JPanel(new CardLayout());
		installationStatusPanel.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));

		// Create status labels
		String text1 = INSTALLATION_STR + installer.getTargetName() + " ";
		// Card names are the status keys, so installationFinished can show the label for whichever
		// status the installer ends in; each status it can reach needs a card here.
		installationStatusPanel.add(new JLabel(text1 + SUCCEEDED_STR, SwingConstants.CENTER),
									Installer.Status.SUCCEEDED.getKey());
		installationStatusPanel.add(new JLabel(text1 + FAILED_STR, SwingConstants.CENTER),
									Installer.Status.FAILED.getKey());

		installationStatusPanel.add(new JLabel(text1 + ABORTED_STR, SwingConstants.CENTER),
									Installer.Status.ABORTED.getKey());

		// Create panel
		JPanel panel = new JPanel(gbl);
		int y = 0;

		// Add status panel to panel
		gbc.gridx = 0;
		gbc.gridy = y++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbl.setConstraints(installationStatusPanel, gbc);
		panel.add(installationStatusPanel);

		// Return panel
		return panel;
	}

	//------------------------------------------------------------------

	private JPanel createLowerPanelDirectories()
	{
		// Create panel for buttons
		JPanel panel = new JPanel(new GridLayout(1, 0, 8, 0));

		// Create 'Install' button
		installButton = new JButton(INSTALL_STR);
		installButton.setMnemonic(KeyEvent.VK_I);
		installButton.setActionCommand(Command.INSTALL);
		installButton.addActionListener(this);

		// Add button to panel
		panel.add(installButton);

		// Create 'Exit' button
		JButton button = new JButton(EXIT_STR);
		button.setMnemonic(KeyEvent.VK_X);
		button.setActionCommand(Command.EXIT);
		button.addActionListener(this);

		// Add button to panel
		panel.add(button);

		// Create grid-bag layout
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Create main panel
		JPanel mainPanel = new JPanel(gbl);

		// Add button panel to main panel
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbl.setConstraints(panel, gbc);
		mainPanel.add(panel);

		// Return panel
		return mainPanel;
	}

	//------------------------------------------------------------------

	private JPanel createLowerPanelInstalling()
	{
		// Create panel for buttons
		JPanel panel = new JPanel(new GridLayout(1, 0, 8, 0));

		// Create 'Cancel' button
		cancelButton = new JButton("Cancel");
		cancelButton.setMnemonic(KeyEvent.VK_C);
		cancelButton.setActionCommand(Command.CANCEL);
		cancelButton.addActionListener(this);

		// Add button to panel
		panel.add(cancelButton);

		// Create grid-bag layout
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Create main panel
		JPanel mainPanel = new JPanel(gbl);

		// Add button panel to main panel
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbl.setConstraints(panel, gbc);
		mainPanel.add(panel);

		// Return panel
		return mainPanel;
	}

	//------------------------------------------------------------------

	private JPanel createLowerPanelFinished()
	{
		// Create panel for buttons
		JPanel panel = new JPanel(new GridLayout(1, 0, 8, 0));

		// Create 'Show files' button
		showFilesButton = new JButton(SHOW_FILES_STR);
		showFilesButton.setMnemonic(KeyEvent.VK_F);
		showFilesButton.setActionCommand(Command.SHOW_FILES);
		showFilesButton.addActionListener(this);

		// Add button to panel
		panel.add(showFilesButton);

		// Create 'Exit' button
		JButton button = new JButton(EXIT_STR);
		button.setMnemonic(KeyEvent.VK_X);
		button.setActionCommand(Command.EXIT);
		button.addActionListener(this);

		// Add button to panel
		panel.add(button);

		// Create grid-bag layout
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Create main panel
		JPanel mainPanel = new JPanel(gbl);

		// Add button panel to main panel
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbl.setConstraints(panel, gbc);
		mainPanel.add(panel);

		// Return panel
		return mainPanel;
	}

	//------------------------------------------------------------------

	private void showCard(PanelKind kind)
	{
		// Display requested cards
		if (kind != null)
		{
			((CardLayout)upperPanel.getLayout()).show(upperPanel, kind.key);
			((CardLayout)lowerPanel.getLayout()).show(lowerPanel, kind.key);
		}
	}

	//------------------------------------------------------------------

	private void selectGroup(Group group)
	{
		// Get checkbox for element group
		JCheckBox checkBox = directoryCheckBoxes.get(group);

		// Set background colour of checkbox
		checkBox.setBackground(checkBox.isSelected() ? CheckBox.BACKGROUND_COLOUR : null);

		// Set state of components in directory panel
		GuiUtilities.setAllEnabled(directoryPanels.get(group), checkBox.isSelected());
	}

	//------------------------------------------------------------------

	private void validateDirectories()
		throws AppException
	{
		// Loop over element groups
		for (Group group : directoryCheckBoxes.keySet())
		{
			// Validate only selected element groups
			if (directoryCheckBoxes.get(group).isSelected())
			{
				// Held outside the try so that the catch can move focus to the field that failed.
				FPathnameField directoryField = directoryFields.get(group);
				try
				{
					// Check that directory has been specified
					if (directoryField.isEmpty())
						throw new AppException(ErrorId.NO_DIRECTORY, group.getText1());

					// Check that pathname denotes a directory
					File file = directoryField.getFile();
					// A pathname that doesn't exist yet passes; only an existing file that isn't a
					// directory is rejected.
					if (file.exists() && !file.isDirectory())
						throw new FileException(ErrorId.NOT_A_DIRECTORY, file);
				}
				catch (AppException e)
				{
					// Give focus to directory field and rethrow exception
					GuiUtilities.setFocus(directoryField);
					// The exception reaches actionPerformed, which shows the error, so
					// installation doesn't start.
					throw e;
				}
			}
		}
	}

	//------------------------------------------------------------------

	private void onToggleDirectory(String groupKey)
	{
		// Select element group
		selectGroup(installer.getGroup(groupKey));

		// Look for a selected element group
		boolean selected = false;
		// The Install button stays enabled only while at least one group is selected.
		for (Group group : directoryCheckBoxes.keySet())
		{
			if (directoryCheckBoxes.get(group).isSelected())
			{
				selected = true;
				break;
			}
		}

		// Set state of 'Install' button
		installButton.setEnabled(selected);
	}

	//------------------------------------------------------------------

	private void onChooseDirectory(String groupKey)
	{
		// Get components for element group
		Group group = installer.getGroup(groupKey);
		JFileChooser fileChooser = directoryChoosers.get(group);
		FPathnameField pathnameField = directoryFields.get(group);

		// Initialise file chooser
		fileChooser.setCurrentDirectory(pathnameField.getCanonicalFile());
		// The chooser is reused, so its listing is refreshed to show directories created since it
		// was last opened.
		fileChooser.rescanCurrentDirectory();

		// Select directory
		if (fileChooser.showDialog(this, SELECT_STR) == JFileChooser.APPROVE_OPTION)
			pathnameField.setFile(fileChooser.getSelectedFile());
	}

	//------------------------------------------------------------------

	private void onInstall()
		throws AppException
	{
		// Validate directories
		validateDirectories();

		// Set pathnames for element groups
		for (Group group : directoryFields.keySet())
		{
			// Unselected groups get a null output pathname.
			String pathname = directoryCheckBoxes.get(group).isSelected() ?
							  PropertyString.parsePathname(directoryFields.get(group).getText()) : null;
			installer.setOutputPathname(group.getKey(), pathname);
		}

		// Switch to 'Installing' section of GUI
		showCard(PanelKind.INSTALLING);

		// Initialise task
		Task.setProgressView(this);
		// Task state is static and shared, so the exception and the cancel flag are reset before
		// each run.
		Task.setException(null, true);
		Task.setCancelled(false);

		// Start task
		new Task.Install(installer).start();
	}

	//------------------------------------------------------------------

	private void onCancel()
	{
		// Disable 'Cancel' button
		cancelButton.setEnabled(false);

		// Prompt task to abort
		Task.setCancelled(true);
	}

	//------------------------------------------------------------------

	private void onShowFiles()
	{
		// Show dialog for list of installed files
		FileListDialog.showDialog(this, installer.getInstalledFiles());
	}

	//------------------------------------------------------------------

	private void onExit()
	{
		// Clean up window
		setVisible(false);
		// System.exit below ends the JVM, including any installation thread that is still running.
		dispose();

		// Exit from application
		System.exit(0);
	}

	//------------------------------------------------------------------

}

////////////////////////////////////////////////////////////////////////
