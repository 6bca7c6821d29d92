/*
 * Drives a live MainWindow on a display, built from the shared test manifest for the running
 * platform. Each test builds the window on the Swing event thread, finds components by walking its
 * container tree, and polls with waitFor until the awaited state appears, because clicks are
 * queued with invokeLater and installs run asynchronously. Dialogs are found among all showing
 * windows and closed by the test. After each test the window is disposed and Task's static
 * progress view is cleared.
 */
package uk.org.welnonor.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of the window, through a {@link MainWindow} built from an {@link Installation} as
 * {@link App} builds it.  They need a display (Xvfb on a machine without one).
 */
class MainWindowTest
{
	@TempDir
	Path		dir;
	MainWindow	window;

	@BeforeEach
	void openWindow()
		throws Exception
	{
		Installation installation = new Installation(System.getProperty("os.name"));
		installation.readManifest(InstallationTest.MANIFEST_PATHNAME, 4);
		// Built on the event thread, as Swing requires; invokeAndWait makes window set before the
		// test body runs.
		SwingUtilities.invokeAndWait(() -> window = new MainWindow(installation, "1.0"));
	}

	@AfterEach
	void closeWindow()
		throws Exception
	{
		SwingUtilities.invokeAndWait(() -> window.dispose());
		// Clears Task's static view so that it does not leak into a later test.
		Task.setProgressView(null);
	}

	/**
	 * Depth-first, in component order, returning matches inside nested containers but not the
	 * given container itself; tests take get(0) as the first row because of this order.
	 */
	static <T extends Component> List<T> findAll(Container container, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(findAll((Container)component, type));
		}
		return found;
	}

	/** Calls the specified function on the event thread until it gives a value other than null. */
	@SuppressWarnings("unchecked")
	static <T> T waitFor(Callable<T> function)
		throws Exception
	{
		// 200 tries with 50 ms sleeps give roughly ten seconds before the test fails.
		for (int i = 0; i < 200; i++)
		{
			// A one-element array carries the result out of the lambda, which cannot assign a
			// local variable.
			Object[] result = new Object[1];
			SwingUtilities.invokeAndWait(() ->
			{
				try
				{
					result[0] = function.call();
				}
				catch (Exception e)
				{
					// Runnable cannot throw checked exceptions, so the call's exception is wrapped
					// and then surfaces from invokeAndWait.
					throw new RuntimeException(e);
				}
			});
			if (result[0] != null)
				return (T)result[0];
			Thread.sleep(50);
		}
		// fail throws, so nothing is returned; its generic return type lets the call sit in a
		// return statement.
		return fail("timed out");
	}

	AbstractButton button(String text)
		throws Exception
	{
		// Gives null until a button with exactly this text exists, which keeps waitFor polling.
		return waitFor(() -> findAll(window, AbstractButton.class).stream()
								.filter(b -> b.getText().equals(text)).findFirst().orElse(null));
	}

	/** Clicks the button later on the event thread, which a modal dialog may then block. */
	void click(String text)
		throws Exception
	{
		AbstractButton button = button(text);
		// invokeAndWait would block here until a modal dialog opened by the click was closed, so
		// the test could never reach the code that closes it.
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	JDialog waitForDialog()
		throws Exception
	{
		return waitFor(() ->
		{
			for (Window w : Window.getWindows())
			{
				// The first showing dialog is taken, which assumes only one is open at a time.
				if ((w instanceof JDialog) && w.isShowing())
					return (JDialog)w;
			}
			return null;
		});
	}

	/** Waits for the error dialog, closes it and returns its message. */
	String closeErrorDialog()
		throws Exception
	{
		JDialog dialog = waitForDialog();
		String message = waitFor(() -> (String)findAll(dialog, JOptionPane.class).get(0).getMessage());
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
		return message;
	}

	String showingLabel(String suffix)
		throws Exception
	{
		// Only showing labels count, so a label for another outcome that exists but is hidden
		// cannot match.
		return waitFor(() -> findAll(window, JLabel.class).stream()
								.filter(l -> l.isShowing() && l.getText().endsWith(suffix))
								.map(JLabel::getText).findFirst().orElse(null));
	}

	List<FPathnameField> fields()
		throws Exception
	{
		return waitFor(() -> findAll(window, FPathnameField.class));
	}

	@Test
	void windowHasARowPerGroupSelectedAsTheManifestSays()
		throws Exception
	{
		assertEquals("Test Installer 1.0", window.getTitle());
		assertTrue(button("Main:").isSelected());
		assertFalse(button("Extra:").isSelected());
		List<FPathnameField> fields = fields();
		assertEquals(2, fields.size());
		assertEquals("${user.home}/main", fields.get(0).getText());
		assertTrue(fields.get(0).isEnabled());
		assertFalse(fields.get(1).isEnabled());
	}

	@Test
	void unselectingEveryGroupDisablesInstall()
		throws Exception
	{
		AbstractButton install = button("Install");
		click("Main:");
		// waitFor treats null as "not yet", so each lambda maps the awaited state to a value and
		// any other state to null.
		assertEquals(Boolean.FALSE, waitFor(() -> install.isEnabled() ? null : false));
		assertFalse(fields().get(0).isEnabled());
		click("Extra:");
		// Selecting Extra gives a selected group again, which re-enables Install.
		assertEquals(Boolean.TRUE, waitFor(() -> install.isEnabled() ? true : null));
	}

	@Test
	void installValidatesTheSelectedDirectories()
		throws Exception
	{
		FPathnameField field = fields().get(0);
		// An empty field must give the "No directory was specified" error, prefixed with the row's
		// label.
		SwingUtilities.invokeAndWait(() -> field.setText(""));
		click("Install");
		assertEquals("Main: No directory was specified.", closeErrorDialog());

		File file = Files.writeString(dir.resolve("file"), "").toFile();
		SwingUtilities.invokeAndWait(() -> field.setText(file.getPath()));
		click("Install");
		assertEquals(file.getPath() + "\nThe pathname does not denote a directory.", closeErrorDialog());
		// The window stays on its install page after a validation error.
		assertTrue(button("Install").isShowing());
	}

	@Test
	void chosenDirectoryGoesIntoTheRowsField()
		throws Exception
	{
		// The first "..." button belongs to the first row, so the chosen directory must land in
		// that row's field.
		findAll(window, AbstractButton.class).stream().filter(b -> b.getText().equals("...")).findFirst()
			.ifPresent(b -> SwingUtilities.invokeLater(() -> b.doClick()));
		JDialog dialog = waitForDialog();
		SwingUtilities.invokeAndWait(() ->
		{
			JFileChooser chooser = findAll(dialog, JFileChooser.class).get(0);
			chooser.setSelectedFile(dir.toFile());
			chooser.approveSelection();
		});
		FPathnameField field = fields().get(0);
		assertEquals(dir.toString(), waitFor(() -> field.getText().equals(dir.toString()) ? field.getText() : null));
	}

	@Test
	void installCompletesAndShowFilesListsTheInstalledFiles()
		throws Exception
	{
		File mainDir = dir.resolve("main").toFile();
		// Lets ${installer.test.dir} in the field expand to the temporary directory.
		System.setProperty("installer.test.dir", dir.toString());
		List<FPathnameField> fields = fields();
		SwingUtilities.invokeAndWait(() -> fields.get(0).setText("${installer.test.dir}/main"));
		click("Install");

		assertEquals("The installation of Test Target completed successfully.",
					 showingLabel("completed successfully."));
		AbstractButton showFiles = button("Show files");
		assertTrue(waitFor(() -> showFiles.isEnabled() ? true : null));
		// Expected in this order, which the list in the dialog must match.
		List<File> files = List.of(new File(mainDir, "plain.txt"), new File(mainDir, "sub/kept.txt"),
								   new File(mainDir, "config.xml"));
		for (File file : files)
			assertTrue(file.isFile(), file.getPath());

		click("Show files");
		JDialog dialog = waitForDialog();
		List<Object> listed = new ArrayList<>();
		SwingUtilities.invokeAndWait(() ->
		{
			JList<?> list = findAll(dialog, JList.class).get(0);
			for (int i = 0; i < list.getModel().getSize(); i++)
				listed.add(list.getModel().getElementAt(i));
			dialog.dispose();
		});
		assertEquals(files, listed);
	}

	@Test
	void failedInstallShowsFailedAndItsError()
		throws Exception
	{
		Path file = Files.writeString(dir.resolve("file"), "");
		List<FPathnameField> fields = fields();
		// The parent is a plain file, so creating the main directory fails and the error dialog
		// appears before the failed label.
		SwingUtilities.invokeAndWait(() -> fields.get(0).setText(file.resolve("main").toString()));
		click("Install");

		assertTrue(closeErrorDialog().contains("Failed to create the directory."));
		assertEquals("The installation of Test Target failed.", showingLabel("failed."));
	}
}
