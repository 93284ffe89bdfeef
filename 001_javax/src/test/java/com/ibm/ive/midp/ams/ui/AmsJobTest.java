/*
 * Drives the manager suite AMSMidlet end to end through MidletRun, which runs it with the
 * attributes of ams/META-INF/MANIFEST.MF and feeds it input lines: keys, menu items, selections,
 * taps and screenshots. Suites come from one TestSuites server shared by the class, while each
 * test gets its own folder, whose palm subfolder holds the PRCs, record stores and per-suite
 * metadata that the tests inspect. Results are read from the printed output, from pixels of the
 * screenshots, from files in storage, and from the notifications POSTed to the server. Tests that
 * run the manager twice reuse the same test folder, so the second run sees what the first
 * installed.
 */
package com.ibm.ive.midp.ams.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.MidletRun;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.ive.midp.ams.SigningKeys;
import com.ibm.ive.midp.ams.TestSuites;

/**
 * The application manager's jobs: the suite AMSMidlet (its manifest in the folder ams) started
 * by AppManager as the README says, installing Hello from a local server.
 */
public class AmsJobTest {
	@ClassRule
	public static TemporaryFolder gFolder = new TemporaryFolder();
	/**
	 * A new folder for each test, so each test starts with no suites installed.
	 */
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();
	static TestSuites gSuites;
	static byte[] gHelloJar;

	@BeforeClass
	public static void serveSuites() throws Exception {
		gSuites = new TestSuites(gFolder.newFolder("www"));
		gHelloJar = gSuites.jar("hello.jar", "Hello", "1.0");
		gSuites.jad("hello.jad", "hello.jar", "Hello", "1.0");
		// other.jar has no JAD and is version 2.1, for installing straight from a JAR.
		gSuites.jar("other.jar", "Other", "2.1");
	}

	@AfterClass
	public static void stopServer() {
		gSuites.fServer.stop(0);
	}

	/** The manager with the attributes of its manifest (in a jad, which the tests' class path needs). */
	MidletRun ams(String... options) throws Exception {
		// The manifest path is relative to the working directory; its lines go in as JAD
		// attributes, and each option, such as a -D property, is added after them.
		MidletRun run = new MidletRun(fFolder.getRoot()).jad(Files.readAllLines(new File("ams/META-INF/MANIFEST.MF").toPath()).toArray(new String[0]));
		for (String option : options) {
			run.option(option);
		}
		return run;
	}

	/** The input lines of strings and lists of strings. */
	static String[] lines(Object... parts) {
		List<String> lines = new ArrayList<>();
		for (Object part : parts) {
			if (part instanceof List) {
				// The cast relies on the lists passed in being lists of strings, as
				// TestSuites.install returns.
				lines.addAll((List<String>) part);
			} else {
				lines.add((String) part);
			}
		}
		return lines.toArray(new String[0]);
	}

	File storage(String name) {
		return new File(fFolder.getRoot(), "palm/" + name);
	}

	/** The text of the suite metadata files of the storage folder. */
	String metadata() throws Exception {
		StringBuilder text = new StringBuilder();
		// Only files inside subfolders of storage are read; PRCs and other top-level files are
		// skipped.
		for (File database : storage("").listFiles()) {
			for (File f : database.isDirectory() ? database.listFiles() : new File[0]) {
				if (f.isFile()) {
					text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).append('\n');
				}
			}
		}
		return text.toString();
	}

	@Test
	public void installsFromJadJarAndFileIntoTheList() throws Exception {
		File copy = fFolder.newFile("copy.jar");
		Files.write(copy.toPath(), gHelloJar);
		// Each select 0 answers a question screen; the install from the file gets a second one for
		// its extra question about replacing the installed Hello.
		MidletRun run = ams().run(AMSMidlet.class, lines("key menu", "shot empty.png",
			TestSuites.install(gSuites.fURL + "hello.jad"), "select 0",
			TestSuites.install(gSuites.fURL + "other.jar"), "select 0",
			TestSuites.install("file:" + copy.getAbsolutePath()), "select 0", "select 0",
			"key menu", "shot list.png"));
		run.shows("menu: [Install]");
		run.shows("[Install] Hello is not signed: who made it cannot be verified. Install it?");
		run.shows("[Install] Hello 1.0 is installed. Install it again? It comes from another location.");
		run.shows("menu: [Install, Launch the suite, The suite's details, Delete the suite]");
		// Each of the three installs ends with a 900 Success post; only the last three are checked
		// because the server's list is shared with the other tests.
		assertEquals(Collections.nCopies(3, "900 Success"), gSuites.fPosts.subList(gSuites.fPosts.size() - 3, gSuites.fPosts.size()));
		// Installing from a file: URL moves the file into storage rather than copying it.
		assertFalse("the file is moved in", copy.exists());
		assertTrue(storage("Hello.prc").isFile());
		assertTrue(storage("Other.prc").isFile());
		// the empty list's ticker, and the first row's frame
		assertNotEquals(run.rgb("empty.png", 150, 5), run.rgb("list.png", 150, 5));
		assertNotEquals(run.rgb("empty.png", 3, 20), run.rgb("list.png", 3, 20));
	}
	@Test
	public void signedSuiteInstallsWithoutQuestionInItsRootsDomain() throws Exception {
		SigningKeys keys = new SigningKeys(fFolder.newFolder("keys"));
		keys.trust(storage(""), "trusted");
		// signed.jad points at the same hello.jar whose bytes were signed, with the signing
		// attributes added to the usual ones.
		gSuites.jad("signed.jad", "hello.jar", "Hello", "1.0", keys.sign(gHelloJar));
		MidletRun run = ams().run(AMSMidlet.class, lines(TestSuites.install(gSuites.fURL + "signed.jad"), "key menu"));
		run.shows("menu: [Install, Launch the suite, The suite's details, Delete the suite]");
		// No unsigned-suite question appears, and the suite's metadata records the domain of the
		// trusted root.
		assertFalse(run.fOutput, run.fOutput.contains("is not signed"));
		assertTrue(metadata().contains("domain=trusted"));
	}

	@Test
	public void permissionsChosenAreShownAgainAndObeyed() throws Exception {
		SigningKeys keys = new SigningKeys(fFolder.newFolder("keys"));
		keys.trust(storage(""), "trusted");
		// The key store in this test's storage trusts the signing root, so the suite installs in
		// the domain "trusted".
		gSuites.jad("signed.jad", "hello.jar", "Hello", "1.0", keys.sign(gHelloJar));
		// the trusted domain asks for sockets: Always allow, saved
		MidletRun run = ams().run(AMSMidlet.class, lines(TestSuites.install(gSuites.fURL + "signed.jad"),
			"menu The suite's details", "menu Permissions", "tap 30 97", "menu Save", "menu Permissions", "shot again.png",
			"menu Cancel", "menu Back", "menu Launch the suite", "menu Connect", "menu Exit",
			"menu The suite's details", "menu Permissions", "tap 30 65", "menu Save", "menu Permissions", "shot every.png"));
		// The sampled points lie just below the taps; here the tapped row differs from the row
		// above it, showing that the saved choice is marked when the page opens again.
		assertNotEquals(run.rgb("again.png", 11, 98), run.rgb("again.png", 11, 82));
		// Connect prints "connected" without any permission prompt, as the saved choice allows.
		run.shows("connected");
		assertFalse(run.fOutput, run.fOutput.contains("[Permission]"));
		// Ask every time, not the domain's default, shows again
		assertEquals(run.rgb("again.png", 11, 98), run.rgb("every.png", 11, 66));
		// and is kept as the oneshot mode
		assertTrue(metadata().contains("javax.microedition.io.Connector.socket=2"));
	}

	@Test
	public void updateInstallsTheNewerVersionAndKeepsRecordStores() throws Exception {
		// The first run installs 1.0 and stores one record; then the JAR and JAD are rewritten as
		// 1.1 at the same URL.
		gSuites.jar("update.jar", "Hello", "1.0");
		gSuites.jad("update.jad", "update.jar", "Hello", "1.0");
		ams().run(AMSMidlet.class, lines(TestSuites.install(gSuites.fURL + "update.jad"), "select 0",
			"menu Launch the suite", "menu Store", "menu Exit")).shows("stored");
		gSuites.jar("update.jar", "Hello", "1.1");
		gSuites.jad("update.jad", "update.jar", "Hello", "1.1");
		// The second run uses the same test folder, so Hello is already in its list; Update
		// fetches the rewritten JAD, and the select answers its question.
		MidletRun run = ams().run(AMSMidlet.class, lines("menu The suite's details", "menu Update", "select 0",
			"menu Launch the suite", "menu Exit"));
		// "records 1" shows that the record stored under 1.0 survived the update.
		run.shows("Hello 1.1, greetings from Hello, records 1, big 80000");
	}

	@Test
	public void launchRunsTheSuiteFromItsPrcAndTheListComesBack() throws Exception {
		MidletRun run = ams().run(AMSMidlet.class, lines(TestSuites.install(gSuites.fURL + "hello.jad"), "select 0",
			"shot before.png", "menu Launch the suite", "shot hello.png", "menu Exit", "shot after.png"));
		run.shows("Hello 1.0, greetings from Hello, records 0, big 80000");
		// The first row's frame changes while Hello is shown; afterwards every one of the 160×160
		// pixels matches between before and after, so the list comes back unchanged.
		assertNotEquals(run.rgb("before.png", 3, 20), run.rgb("hello.png", 3, 20));
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 160; x++) {
				assertEquals(run.rgb("before.png", x, y), run.rgb("after.png", x, y));
			}
		}
	}

	@Test
	public void deleteRemovesTheSuiteItsDataAndReportsIt() throws Exception {
		MidletRun run = ams().run(AMSMidlet.class, lines(TestSuites.install(gSuites.fURL + "hello.jad"), "select 0",
			"menu Launch the suite", "menu Store", "menu Exit", "menu Delete the suite", "key menu"));
		run.shows("stored");
		// The last output line is the menu with only Install, so no suite remains to act on.
		assertEquals("menu: [Install]", run.fOutput.trim().substring(run.fOutput.trim().lastIndexOf('\n') + 1));
		assertFalse(storage("Hello.prc").exists());
		// The record store folder is named by suite and vendor: rms/Hello-Tests.
		assertFalse(storage("rms/Hello-Tests").exists());
		assertFalse(metadata().contains("domain="));
		assertEquals("912 Deletion Notification", gSuites.fPosts.get(gSuites.fPosts.size() - 1));
		// installed again by the same manager, it has metadata again
		ams().run(AMSMidlet.class, lines(TestSuites.install(gSuites.fURL + "hello.jad"), "select 0", "menu Delete the suite",
			TestSuites.install(gSuites.fURL + "hello.jad"), "select 0"));
		// The second run deletes and reinstalls within one manager, and the metadata is written
		// again.
		assertTrue(metadata().contains("domain=untrusted"));
	}

	@Test
	public void autotestEmptiesTheCatalogThenInstallsAndLaunchesWhenTheServerIsFree() throws Exception {
		ams().run(AMSMidlet.class, lines(TestSuites.install(gSuites.fURL + "other.jar"), "select 0",
			TestSuites.install(gSuites.fURL + "hello.jad"), "select 0"));
		assertTrue(storage("Other.prc").isFile());
		// fBusy = 2 makes the first two autotest requests under /busy/ get 503, so the manager has
		// to try again before it installs.
		gSuites.fBusy = 2;
		MidletRun run = ams("-Dcom.ibm.ive.midp.ams.autotest=" + gSuites.fURL + "busy/hello.jad").run(AMSMidlet.class, "menu Exit");
		run.shows("The server is busy, trying again");
		run.shows("Hello 1.0, greetings from Hello, records 0, big 80000");
		assertEquals(0, gSuites.fBusy);
		// Other was in the catalog from the first run and is gone after the autotest run, while
		// Hello is installed and launched.
		assertFalse(storage("Other.prc").exists());
		assertTrue(storage("Hello.prc").isFile());
	}

	@Test
	public void mistakesEndInTheirAlertAndTheList() throws Exception {
		// A copy of hello.jad with MIDlet-Jar-Size 100, so the stated size disagrees with the
		// JAR's real size.
		Files.write(new File(gSuites.fFolder, "badsize.jad").toPath(), Files.readAllLines(new File(gSuites.fFolder, "hello.jad").toPath())
			.stream().map(l -> l.startsWith("MIDlet-Jar-Size") ? "MIDlet-Jar-Size: 100" : l).reduce("", (a, b) -> a + b + "\n").getBytes());
		// Pressing Install twice with nothing typed, then Done, is the first mistake; the bad size
		// is the second.
		MidletRun run = ams().run(AMSMidlet.class, lines("menu Install", "menu Install", "menu Done",
			TestSuites.install(gSuites.fURL + "badsize.jad"), "menu Done", "key menu"));
		// Splitting on the Done menu gives one more part than there are occurrences, so 2 means
		// two alerts were shown.
		assertEquals(2, run.fOutput.split("menu: \\[Done\\]").length - 1);
		assertEquals("menu: [Install]", run.fOutput.trim().substring(run.fOutput.trim().lastIndexOf('\n') + 1));
		assertEquals("904 JAR size mismatch", gSuites.fPosts.get(gSuites.fPosts.size() - 1));
		// The failed install leaves no PRC behind.
		assertFalse(storage("Hello.prc").exists());
	}
}
