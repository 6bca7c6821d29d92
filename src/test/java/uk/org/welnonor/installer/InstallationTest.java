/*
 * Tests reading an installation manifest into an Installation, the copy list that reading returns,
 * installing its items into per-group directories, and running the install task through Task's
 * static state. Each test starts with a fresh TestProgressView registered with Task, the cancel
 * flag cleared and any recorded exception reset, and tearDown clears the flag and the view again
 * so that Task's statics do not carry one test's outcome into another. Faulty manifests and
 * install destinations live in a per-test temporary directory. Installs set each group's output
 * pathname before calling installItems, and a null pathname leaves that group out.
 */
package uk.org.welnonor.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.JarURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.org.welnonor.exception.AppException;
import uk.org.welnonor.util.PropertySet;

/**
 * Tests of the copy list, the installation of items and the installation task, through
 * {@link Installation} as the installer's start and window use it.
 */
class InstallationTest
{
	/**
	 * Shared with MainWindowTest, which builds its window from the same manifest.
	 */
	static final String	MANIFEST_PATHNAME	= "src/test/data/manifest.xml";

	/**
	 * JUnit creates a new directory for each test and deletes it afterwards, so files written by
	 * one test never meet another.
	 */
	@TempDir
	Path			dir;
	TestProgressView	view;

	@BeforeEach
	void setUp()
	{
		view = new TestProgressView();
		// Task keeps its view, cancel flag and exception in static state; resetting all three here
		// keeps assertions such as isException from seeing a previous test's result.
		Task.setProgressView(view);
		Task.setCancelled(false);
		Task.setException(null, true);
	}

	@AfterEach
	void tearDown()
	{
		// Cleared after the test as well, so a later test class does not start with this view or a
		// set cancel flag.
		Task.setCancelled(false);
		Task.setProgressView(null);
	}

	/**
	 * A null reader leaves reading of existing configuration files to Installation; one test
	 * passes its own reader to check that it is used.
	 */
	static Installation readInstallation(ConfigurationReader reader)
		throws AppException
	{
		Installation installation = new Installation("Linux", reader);
		installation.readManifest(MANIFEST_PATHNAME, 2);
		return installation;
	}

	/** Reads the manifest that the specified version and body make, and returns the error message. */
	String readFaultyManifest(String version, String body)
		throws IOException
	{
		Path file = dir.resolve("faulty.xml");
		// The root element is valid and declares one enabled group keyed main, so the body only
		// has to add the single fault under test, and the version argument goes into the root's
		// version attribute.
		Files.writeString(file, "<installationManifest xmlns=\"http://ns.welnonor.org.uk/installationManifest-1\""
								+ " version=\"" + version + "\" shortName=\"s\" longName=\"l\" targetName=\"t\">"
								+ "<group key=\"main\" text1=\"a\" text2=\"b\" enabled=\"yes\"/>" + body
								+ "</installationManifest>");
		// assertThrows fails the test if readManifest succeeds; otherwise the exception's message
		// is returned for comparison.
		return assertThrows(AppException.class,
							() -> new Installation("Linux").readManifest(file.toString(), 2)).getMessage();
	}

	static String read(File file)
		throws IOException
	{
		return Files.readString(file.toPath());
	}

	@Test
	void copyListHasTheManifestThenEachDistinctInputOfEachItem()
		throws AppException
	{
		// The manifest copy comes first, from ${configDir}, followed by the inputs of the items;
		// the plain.txt line appears twice because the list is built item by item with no merging
		// across items, and windows.txt is listed because the platform here is Windows 10.
		String expected =
			  "  <copy file=\"${configDir}/manifest.xml\" tofile=\"${resourceDir}/resources/manifest.xml\"/>\n"
			+ "  <copy file=\"payload/test/plain.txt\" tofile=\"${resourceDir}/test/plain.txt\"/>\n"
			+ "  <copy file=\"payload/test/kept.txt\" tofile=\"${resourceDir}/test/kept.txt\"/>\n"
			+ "  <copy file=\"payload/test/config.xml\" tofile=\"${resourceDir}/test/config.xml\"/>\n"
			+ "  <copy file=\"payload/test/plain.txt\" tofile=\"${resourceDir}/test/plain.txt\"/>\n"
			+ "  <copy file=\"payload/test/plain.txt\" tofile=\"${resourceDir}/test/windows.txt\"/>\n";
		assertEquals(expected, new Installation("Windows 10").readManifest(MANIFEST_PATHNAME, 2));
	}

	@Test
	void faultyManifestsGiveTheirErrorWithPathAndUrl()
		throws IOException
	{
		// Errors located in the document begin with the file's URL, then the path of the faulty
		// node, then the message, each on its own line; the version error below has no location.
		String url = dir.resolve("faulty.xml").toUri().toURL().toString();
		// The second group has no key attribute.
		assertEquals(url + "\ninstallationManifest/group/@key\nThe required attribute is missing.",
					 readFaultyManifest("0", "<group text1=\"a\" text2=\"b\" enabled=\"yes\"/>"));
		assertEquals("The version of the document (1) is not supported.", readFaultyManifest("1", ""));
		// The item refers to a group key that the manifest does not declare.
		assertEquals(url + "\ninstallationManifest/item/@group\nThe attribute is invalid.",
					 readFaultyManifest("0", "<item group=\"other\" onConflict=\"keep\"/>"));
		assertEquals(url + "\ninstallationManifest/item/input/@platform\n"
						 + "The platform is not supported by this installer.",
					 readFaultyManifest("0", "<item group=\"main\" onConflict=\"keep\">"
											 + "<input platform=\"Solaris\" systemPath=\"a\" resourcePath=\"b\"/></item>"));
		// An unsupported platform is rejected by the constructor, before any manifest is read.
		assertEquals("The Solaris platform is not supported by this installer.",
					 assertThrows(AppException.class, () -> new Installation("Solaris")).getMessage());
	}

	@Test
	void installWritesFilesKeepsExistingMergesConfigurationAndWritesPathnameProperties()
		throws Exception
	{
		Installation installation = readInstallation(null);
		File mainDir = dir.resolve("main").toFile();
		File extraDir = dir.resolve("extra").toFile();
		// A file at sub/kept.txt with the text "existing" must survive the install, since its
		// item's conflict rule keeps an existing file.
		new File(mainDir, "sub").mkdirs();
		Files.writeString(mainDir.toPath().resolve("sub/kept.txt"), "existing");
		PropertySet existing = new PropertySet("test");
		existing.put("colour", "red");
		// Existing configuration with colour=red at version 1, to be merged with the packaged one.
		existing.write(new File(mainDir, "config.xml"), "1");

		installation.findGroup("main").setOutputPathname(mainDir.getPath());
		installation.findGroup("extra").setOutputPathname(extraDir.getPath());
		installation.installItems();

		// File item: bytes and timestamp of the jar entry
		File plain = new File(mainDir, "plain.txt");
		assertEquals("plain file\n", read(plain));
		// test/plain.txt must be loaded from a jar on the class path for this cast to hold; the
		// installed file's modification time is compared with the jar entry's time.
		JarURLConnection connection = (JarURLConnection)ClassLoader.getSystemClassLoader()
														.getResource("test/plain.txt").openConnection();
		assertEquals(connection.getJarEntry().getTime(), plain.lastModified());
		assertEquals("plain file\n", read(new File(extraDir, "extra.txt")));

		// 'keep' leaves the existing file
		assertEquals("existing", read(new File(mainDir, "sub/kept.txt")));

		// Configuration merged: existing values win, the resource's version is written
		PropertySet merged = new PropertySet();
		merged.read(new File(mainDir, "config.xml"), "test");
		assertEquals("red", merged.getProperties().get("colour"));
		// size exists only in the packaged configuration, so it arrives through the merge while
		// colour keeps the existing value.
		assertEquals("large", merged.getProperties().get("size"));
		assertEquals("2", merged.getVersionString());

		// Pathname property written into the destination group's directory
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(new File(mainDir, "paths.xml")))
		{
			properties.loadFromXML(in);
		}
		// paths.xml lands in the main group's directory and records where the extra group was
		// installed.
		assertEquals(extraDir.getPath(), properties.getProperty("extraDirectory"));

		// sub/kept.txt is absent because it was kept rather than written, so only four files are
		// listed, in this order.
		List<File> expected = List.of(plain, new File(mainDir, "config.xml"),
									  new File(extraDir, "extra.txt"), new File(mainDir, "paths.xml"));
		assertEquals(expected, new ArrayList<>(installation.getInstalledFiles()));
	}

	@Test
	void pathnamePropertyExpandsTheGroupsOutputPathnames()
		throws Exception
	{
		// Set as a system property so that ${installationTestDir} in the output pathnames expands
		// to the temporary directory; paths.xml must hold the expanded path.
		System.setProperty("installationTestDir", dir.toString());
		Installation installation = readInstallation(null);
		installation.findGroup("main").setOutputPathname("${installationTestDir}/main");
		installation.findGroup("extra").setOutputPathname("${installationTestDir}/extra");
		installation.installItems();

		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(dir.resolve("main/paths.xml").toFile()))
		{
			properties.loadFromXML(in);
		}
		assertEquals(dir.resolve("extra").toString(), properties.getProperty("extraDirectory"));
	}

	@Test
	void disabledGroupInstallsNothing()
		throws Exception
	{
		Installation installation = readInstallation(null);
		File mainDir = dir.resolve("main").toFile();
		installation.findGroup("main").setOutputPathname(mainDir.getPath());
		// A null pathname disables the extra group, so neither extra.txt nor the paths.xml that
		// names its directory is written.
		installation.findGroup("extra").setOutputPathname(null);
		installation.installItems();

		assertFalse(new File(mainDir, "paths.xml").exists());
		assertFalse(new File(dir.toFile(), "extra.txt").exists());
		// With no existing kept.txt the main group installs plain.txt, sub/kept.txt and
		// config.xml, which makes 3.
		assertEquals(3, installation.getInstalledFiles().size());
	}

	@Test
	void callersConfigurationReaderReadsTheExistingConfiguration()
		throws Exception
	{
		File mainDir = dir.resolve("main").toFile();
		mainDir.mkdirs();
		File configFile = new File(mainDir, "config.xml");
		// The text is not a property set document; reading succeeds only because the supplied
		// reader ignores the file's contents.
		Files.writeString(configFile.toPath(), "colour=green");
		List<String> calls = new ArrayList<>();
		Installation installation = readInstallation(new ConfigurationReader()
		{
			@Override
			public PropertySet read(File file, String configName)
			{
				// Records each call as the file's name and the configuration name, so the test can
				// check it ran exactly once.
				calls.add(file.getName() + " " + configName);
				PropertySet propertySet = new PropertySet(configName);
				propertySet.put("colour", "green");
				return propertySet;
			}
		});
		installation.findGroup("main").setOutputPathname(mainDir.getPath());
		installation.findGroup("extra").setOutputPathname(null);
		// A library caller shows no progress
		Task.setProgressView(null);
		installation.installItems();

		// One call, for config.xml, with the configuration named test.
		assertEquals(List.of("config.xml test"), calls);
		PropertySet written = new PropertySet();
		written.read(configFile, "test");
		assertEquals("green", written.getProperties().get("colour"));
		assertEquals("large", written.getProperties().get("size"));
	}

	@Test
	void configurationItemFailsOnAForeignOrMalformedExistingFile()
		throws Exception
	{
		File mainDir = dir.resolve("main").toFile();
		File configFile = new File(mainDir, "config.xml");
		mainDir.mkdirs();
		// A well-formed property set whose name is other rather than test, which the install must
		// reject.
		new PropertySet("other").write(configFile, "1");
		Installation installation = readInstallation(null);
		installation.findGroup("main").setOutputPathname(mainDir.getPath());
		installation.findGroup("extra").setOutputPathname(null);
		assertEquals(configFile.toURI().toURL() + "\npropertySet/@name\nThe document is not the test property set.",
					 assertThrows(AppException.class, installation::installItems).getMessage());

		// A truncated document, to get a parse error instead of a name mismatch.
		Files.writeString(configFile.toPath(), "<propertySet");
		// Only the start is compared, because the parser's own detail follows the message.
		assertTrue(assertThrows(AppException.class, installation::installItems).getMessage()
				   .startsWith(configFile.toURI().toURL() + "\nThe XML document is malformed.\n"));
	}

	@Test
	void cancelledInstallTaskEndsAborted()
		throws AppException
	{
		Installer installer = new Installer(readInstallation(null));
		installer.setOutputPathname("main", dir.toString());
		installer.setOutputPathname("extra", null);
		// Setting the flag before run makes the task end aborted without writing anything into the
		// main directory.
		Task.setCancelled(true);
		new Task.Install(installer).run();

		assertSame(Installer.Status.ABORTED, installer.getStatus());
		assertFalse(Task.isException());
		assertFalse(new File(dir.toFile(), "plain.txt").exists());
		// The progress view is closed even when the task is cancelled.
		assertTrue(view.closed);
	}

	@Test
	void failedInstallTaskEndsFailedWithItsException()
		throws Exception
	{
		// A plain file given as the main group's directory makes creating a temporary file inside
		// it fail.
		File notADirectory = dir.resolve("file").toFile();
		Files.writeString(notADirectory.toPath(), "");
		Installer installer = new Installer(readInstallation(null));
		installer.setOutputPathname("main", notADirectory.getPath());
		installer.setOutputPathname("extra", null);
		new Task.Install(installer).run();

		assertSame(Installer.Status.FAILED, installer.getStatus());
		assertTrue(Task.getException().getMessage().startsWith("Failed to create a temporary file."));
		// The view is closed on failure as well as on cancellation.
		assertTrue(view.closed);
	}
}
