/*
 * Exercises the install pipeline in-process: InstallProcess fetches suites from the local server
 * of TestSuites into a temporary storage folder, MidletCatalog keeps their records, and
 * DummyStatus subclasses stand in for the manager's prompts and record failure reasons. The class
 * rule, the storage property and the server are set up once, so every test shares one storage
 * folder, one default catalog and one list of POSTed notifications. Each test therefore installs
 * suites under names of its own. Most tests install a suite, then read the result back through a
 * fresh catalog, the info page, the list or the last notification.
 */
package com.ibm.ive.midp.ams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.ive.midp.ams.ui.MidletInfoPage;
import com.ibm.ive.midp.ams.ui.MidletList;

/**
 * The install pipeline in this program, as the manager runs it: suites installed from a local
 * server into a storage folder, with the statuses the manager's screens would get.
 */
public class AmsRulesTest {
	@ClassRule
	public static TemporaryFolder gFolder = new TemporaryFolder();
	static TestSuites gSuites;

	@BeforeClass
	public static void serveSuites() throws Exception {
		// The storage property is set before the server exists and before any test runs, so every
		// install in the class writes its records and PRCs under the temporary folder.
		System.setProperty("palm.storage", gFolder.newFolder("palm").getPath());
		gSuites = new TestSuites(gFolder.newFolder("www"));
	}

	@AfterClass
	public static void stopServer() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		gSuites.fServer.stop(0);
	}

	/** A status that answers its questions as told and keeps the codes asked. */
	static class Answers extends DummyStatus {
		/**
		 * fYes is the answer to every question, and fAsked keeps the question codes in the order
		 * asked, so a test can check which question, if any, a call raised.
		 */
		boolean fYes = true;
		List<Integer> fAsked = new ArrayList<>();

		public boolean promptForAnswer(MidletEntry entry, int code) {
			fAsked.add(code);
			return fYes;
		}
	}

	/**
	 * The process is built and run with the same URL and mode; a null result means the install
	 * failed, and the reason is then read from the status's getFailureReason.
	 */
	static MidletEntry install(String url, int mode, DummyStatus status) {
		return new InstallProcess(url, mode, status, MidletCatalog.getDefault()).performAction(mode, url);
	}

	/** Installs suites of the names, version 1.0, from their JADs. */
	static void installAll(String... names) throws Exception {
		// Installs in the order given, with mode 24 and a status that is not checked afterwards;
		// the catalog test relies on this order for the positions of its records.
		for (String name : names) {
			gSuites.jar(name + ".jar", name, "1.0");
			gSuites.jad(name + ".jad", name + ".jar", name, "1.0");
			install(gSuites.fURL + name + ".jad", 24, new DummyStatus());
		}
	}

	static String lastPost() {
		// Null when nothing was posted, so a test that clears fPosts first can assert that a case
		// sent no notification.
		return gSuites.fPosts.isEmpty() ? null : gSuites.fPosts.get(gSuites.fPosts.size() - 1);
	}

	@Test
	public void detailsShowWhatTheSuiteSays() throws Exception {
		// The description differs between the manifest and the JAD so the page shows which one it
		// reads; the expected rows show the JAD's value.
		gSuites.jar("details.jar", "Details", "1.0", "MIDlet-Description: from the manifest");
		gSuites.jad("details.jad", "details.jar", "Details", "1.0", "MIDlet-Description: from the jad", "MIDlet-Info-URL: http://info");
		MidletEntry entry = install(gSuites.fURL + "details.jad", 24, new DummyStatus());
		// The anonymous subclass exposes buildForm through its own form(), so the page's items can
		// be read without displaying the page.
		Form form = new MidletInfoPage(entry, MidletCatalog.getDefault()) {
			Form form() {
				return buildForm();
			}
		}.form();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < form.size(); i++) {
			// Each row is its label, a space and its text, e.g. "Version 1.0"; the cast expects
			// every item to be a StringItem, and because the JAD is unsigned the domain reads
			// "untrusted".
			shown.add(form.get(i).getLabel() + " " + ((StringItem) form.get(i)).getText());
		}
		assertArrayEquals(new String[] {"Name Details", "Description from the jad", "Version 1.0", "Info URL http://info",
			"Vendor Tests", "Security domain untrusted"}, shown.toArray());
	}

	@Test
	public void versionsCompareTokenByToken() {
		// Tokens compare as numbers from the left: for 1.2 against 1.1.5 the second token (2 > 1)
		// settles it; missing tokens count as 0, so 1.0 equals 1.0.0; and 1.10 is not earlier than
		// 1.9 because 10 > 9, although as text it would sort first.
		assertTrue(new Version("1.2").laterThan(new Version("1.1.5")));
		assertTrue(new Version("1.0").equals(new Version("1.0.0")));
		assertTrue(new Version("0.9.9").earlierThan(new Version("1")));
		assertFalse(new Version("1.10").earlierThan(new Version("1.9")));
	}

	@Test
	public void updatesAskAsTheirModeSays() throws Exception {
		gSuites.jar("ask.jar", "Ask", "1.0");
		gSuites.jad("ask.jad", "ask.jar", "Ask", "1.0");
		// Ask 1.0 is installed first so that checkForUpdate has an entry to compare each newer one
		// with.
		assertNotNull(install(gSuites.fURL + "ask.jad", 24, new DummyStatus()));
		// Reading the table: mode 17 asks a different code for the same, a later and an earlier
		// version; mode 18 asks only about an earlier version; mode 24 asks nothing; and the same
		// version from another JAD URL asks a code 0x10000 above the same-URL one.
		Object[][] cases = {
			// mode, version, JAD URL, the question asked (0 none)
			{17, "1.0", "ask.jad", 0x1001}, {17, "1.1", "ask.jad", 0x1002}, {17, "0.9", "ask.jad", 0x1004}, {18, "1.1", "ask.jad", 0},
			{17, "1.0", "other.jad", 0x11001}, {18, "0.9", "ask.jad", 0x1004}, {24, "0.9", "ask.jad", 0}, {24, "1.0", "ask.jad", 0}};
		for (Object[] c : cases) {
			MidletEntry newer = new MidletEntry();
			newer.setName("Ask");
			newer.setVendor("Tests");
			newer.setVersion((String) c[1]);
			// Name and vendor match the installed entry, since suite() always writes the vendor
			// Tests, so the lookup finds Ask; only the version and the JAD URL vary.
			newer.setJadURL(gSuites.fURL + c[2]);
			Answers answers = new Answers();
			// Only checkForUpdate is called on this process, and the mode it gets comes from the
			// table.
			new InstallProcess(null, 0, answers, MidletCatalog.getDefault()).checkForUpdate(newer, (Integer) c[0], answers, null);
			// Both sides print the code in decimal, so 0x1001 appears as [4097]; the row itself is
			// the failure message, which names the case that broke.
			assertEquals(Arrays.toString(c), (Integer) c[3] == 0 ? "[]" : "[" + c[3] + "]", answers.fAsked.toString());
		}
		Answers no = new Answers();
		no.fYes = false;
		// Refusing the question that mode 17 asks when the same version is installed again makes
		// the install return null, with status 13 and a cancel notification posted.
		assertNull(install(gSuites.fURL + "ask.jad", 17, no));
		assertEquals(13, no.getFailureReason().getStatus());
		assertEquals("902 User Cancelled", lastPost());
		// the installed suite stays
		assertTrue(MidletList.foundPrc("Ask"));
	}

	@Test
	public void theCatalogKeepsItsRecordsAndAnUpdateTakesThePlaceOfTheOld() throws Exception {
		installAll("First", "Second");
		// A new catalog, rather than the default one, reads the records back from storage, showing
		// they were written there.
		MidletCatalog read = new MidletCatalog();
		MidletEntry first = read.findMatchingEntry("First", "Tests");
		int place = read.fCatalog.indexOf(first);
		assertEquals(gSuites.fURL + "First.jad", first.getJadURL());
		assertEquals("untrusted", first.getSecurityDomain());
		// Second sits right after First because installAll installed them in that order.
		assertEquals(place + 1, read.fCatalog.indexOf(read.findMatchingEntry("Second", "Tests")));

		gSuites.jar("First.jar", "First", "1.1");
		gSuites.jad("First.jad", "First.jar", "First", "1.1");
		// Mode 18 installs the newer 1.1 without a question, as in the update table; the fresh
		// read then shows the same record ID and the same place as the 1.0 record.
		assertNotNull(install(gSuites.fURL + "First.jad", 18, new DummyStatus()));
		read = new MidletCatalog();
		MidletEntry updated = read.findMatchingEntry("First", "Tests");
		assertEquals("1.1", updated.getVersion());
		assertEquals(first.getRecordID(), updated.getRecordID());
		assertEquals(place, read.fCatalog.indexOf(updated));

		// Uninstalling goes through the default catalog; both a fresh catalog and the PRC check
		// show the suite gone.
		MidletCatalog.getDefault().uninstallMidlet(MidletCatalog.getDefault().findMatchingEntry("First", "Tests"));
		assertNull(new MidletCatalog().findMatchingEntry("First", "Tests"));
		assertFalse(MidletList.foundPrc("First"));
	}

	@Test
	public void failuresGiveTheirStatusAndNotifyCode() throws Exception {
		// The JAR's bytes give its real size, which size.jad replaces with a wrong one; each
		// derived JAD is the valid bad.jad changed in one attribute.
		byte[] jar = gSuites.jar("bad.jar", "Bad", "1.0");
		gSuites.jad("bad.jad", "bad.jar", "Bad", "1.0");
		assertNotNull(install(gSuites.fURL + "bad.jad", 24, new DummyStatus()));
		String jad = new String(Files.readAllBytes(new File(gSuites.fFolder, "bad.jad").toPath()));
		Files.write(new File(gSuites.fFolder, "size.jad").toPath(), jad.replace("Size: " + jar.length, "Size: 100").getBytes());
		// noname.jad drops the MIDlet-Name line, and mismatch.jad gives MIDlet-Version 1.1 while
		// the JAR's manifest says 1.0.
		Files.write(new File(gSuites.fFolder, "noname.jad").toPath(), jad.replace("MIDlet-Name: Bad\n", "").getBytes());
		Files.write(new File(gSuites.fFolder, "mismatch.jad").toPath(), jad.replace("Version: 1.0", "Version: 1.1").getBytes());
		// The manifest of reserved.jar is the JAD text renamed to Reserved, and its one class
		// entry lies under java/lang; the table expects status 18 and notification 907 for it.
		try (ZipOutputStream reserved = new ZipOutputStream(new FileOutputStream(new File(gSuites.fFolder, "reserved.jar")))) {
			reserved.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			reserved.write(jad.replace("Bad", "Reserved").getBytes());
			reserved.putNextEntry(new ZipEntry("java/lang/Reserved.class"));
		}
		gSuites.jar("broken.jar", "Broken", "1.0");
		// A directory named Broken.prc already occupies the place of the suite's PRC, and the
		// table expects status 3 with notification 901 for it.
		new File(System.getProperty("palm.storage"), "Broken.prc").mkdir();
		// The cases with no readable descriptor (the empty URL, a closed port, a 404 and a missing
		// file) expect no notification; the rest post the code of their failure.
		Object[][] cases = {
			// URL, status, notification
			{"", 1, null}, {"http://localhost:1/x.jad", 9, null}, {gSuites.fURL + "missing.jad", 9, null},
			{gSuites.fURL + "size.jad", 16, "904 JAR size mismatch"}, {gSuites.fURL + "noname.jad", 8, "906 Invalid Descriptor"},
			{gSuites.fURL + "mismatch.jad", 19, "905 Attribute Mismatch"}, {gSuites.fURL + "reserved.jar", 18, "907 Invalid JAR"},
			{"file:missing.jar", 9, null},
			{gSuites.fURL + "broken.jar", 3, "901 Insufficient Memory"}};
		for (Object[] c : cases) {
			// Posts are cleared for each case, so lastPost reflects that case alone.
			gSuites.fPosts.clear();
			DummyStatus status = new DummyStatus();
			assertNull(install((String) c[0], 17, status));
			assertEquals((String) c[0], c[1], status.getFailureReason().getStatus());
			assertEquals((String) c[0], c[2], lastPost());
		}
		// what failed to install leaves the installed suite
		assertTrue(MidletList.foundPrc("Bad"));
	}
	@Test
	public void aProxyGetsTheCredentialsAskedFor() throws Exception {
		gSuites.jar("proxied.jar", "Proxied", "1.0");
		DummyStatus status = new DummyStatus() {
			// The realm becomes the user name, with the password "secret"; the server only checks
			// that a Proxy-Authorization header is present, so a successful install means the
			// request was sent again with credentials after the 407.
			public String[] promptForUserAndPassword(String realm) {
				return new String[] {realm, "secret"};
			}
		};
		assertNotNull(install(gSuites.fURL + "proxy/proxied.jar", 24, status));
	}

	@Test
	public void aSuiteWithoutItsJadInThePrcStillHasItsManifest() throws Exception {
		gSuites.jar("nojad.jar", "NoJad", "1.0", "MIDlet-Description: kept");
		// Installed from the JAR alone, the suite has no JAD in its PRC; setJadFile then names one
		// that is not there, and the description still comes from the manifest.
		MidletEntry entry = install(gSuites.fURL + "nojad.jar", 24, new DummyStatus());
		entry.setJadFile("nojad.jad");
		assertEquals("kept", entry.getPropertiesFromPrc().get("MIDlet-Description"));
	}

	@Test
	public void launchArgumentsRunTheSuitesMidlet() {
		LaunchConfiguration configuration = new LaunchConfiguration();
		configuration.setBootclassPath("/boot/classes.zip");
		MidletEntry entry = new MidletEntry();
		entry.setJarFile("/suites/my suite.jar");
		// The JAR path is quoted because it contains a space, the boot class path and this JVM's
		// user.home go in as given, and AppManager is started with the MIDlet class as its
		// argument.
		assertEquals("-jcl:mpng:loadlibrary=ivempng21 -Xbootclasspath:/boot/classes.zip -Duser.home=" + System.getProperty("user.home")
			+ " -classpath \"/suites/my suite.jar\" javax.microedition.lcdui.AppManager hello.Hello", configuration.getProgramArguments(entry, "hello.Hello"));
	}

	@Test
	public void theListShowsEverySuiteWithItsPrcAndDropsTheOthers() throws Exception {
		installAll("Gone", "Kept");
		MidletCatalog catalog = MidletCatalog.getDefault();
		// Gone is thrown away before the list is built; the expectations are that Gone is then out
		// of the catalog and that the list has one row per catalog entry, each "name - version" in
		// catalog order.
		catalog.throwAwayMidlet(catalog.findMatchingEntry("Gone", "Tests"));
		MidletList list = new MidletList(null);
		assertNull(catalog.findMatchingEntry("Gone", "Tests"));
		assertEquals(catalog.getMidletCount(), list.size());
		for (int i = 0; i < list.size(); i++) {
			assertEquals(catalog.getMidlet(i).getName() + " - " + catalog.getMidlet(i).getVersion(), list.getString(i));
		}
		// Kept was installed last, so its row comes last.
		assertTrue(list.getString(list.size() - 1).equals("Kept - 1.0"));
	}
}
