/*
 * Runs MIDlets through MidletRun with a policy file in the palm storage folder that puts the suite
 * in the untrusted domain and adds entries for connection permissions. Asker opens each scheme in
 * its Schemes property and prints allowed or denied. The answers given to run go to MidletRun
 * along with the MIDlet, and questions counts the [Permission] markers in the output. Launcher
 * checks that launching a program is refused unless the suite is verified into a trusted domain.
 */
package com.ibm.oti.security.midp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.MidletRun;
import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.ive.midp.ext.ProgramLauncher;

/**
 * The permission question of an untrusted suite started by AppManager, opening connections
 * that a device policy protects; nothing listens on the port, so an allowed open fails only to
 * connect.
 */
public class PermissionTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	public static class Asker extends MIDlet {
		protected void startApp() {
			String[] schemes = getAppProperty("Schemes").split(" ");
			for (int i = 0; i < schemes.length; i++) {
				try {
					// Nothing listens on port 1, so an open that passes the permission check ends
					// in an IOException, which the next catch also counts as allowed.
					Connector.open(schemes[i] + "://localhost:1").close();
					System.out.println(schemes[i] + " allowed");
				} catch (SecurityException e) {
					System.out.println(schemes[i] + " denied");
				} catch (IOException e) {
					System.out.println(schemes[i] + " allowed");
				}
			}
			notifyDestroyed();
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	/** Runs /bin/false, which ends with status 1. */
	public static class Launcher extends MIDlet {
		protected void startApp() {
			try {
				// /bin/false exits with status 1, so "status 1" shows that the launch went
				// through.
				System.out.println("status " + new ProgramLauncher().launchProgram("/bin/false", "", true));
			} catch (SecurityException e) {
				System.out.println("refused");
			}
			notifyDestroyed();
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	private MidletRun run(String policy, String schemes, String... answers) throws Exception {
		File storage = new File(fFolder.getRoot(), "palm");
		storage.mkdirs();
		// Each list item becomes one line of the file: the domain, the test's own entries, and
		// fixed entries for ssl and https; the policy string may itself hold several lines joined
		// by \n.
		Files.write(new File(storage, "policy").toPath(), Arrays.asList("domain: untrusted", policy,
			"javax.microedition.io.Connector.ssl: 1 1", "javax.microedition.io.Connector.https: 5 5"));
		return new MidletRun(fFolder.getRoot()).jad("MIDlet-Name: Asker", "MIDlet-Vendor: Tests", "Schemes: " + schemes)
			.run(Asker.class, answers);
	}

	private static int questions(MidletRun run) {
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
		// number of markers even when one ends the output.
		return run.fOutput.split("\\[Permission\\]", -1).length - 1;
	}

	@Test
	public void eachAnswerIsObeyedAndSessionAnswersKept() throws Exception {
		// Six opens meet only three questions, so the expected lines show answers carried over to
		// later opens of the same scheme.
		MidletRun run = run("javax.microedition.io.Connector.http: 3 2\njavax.microedition.io.Connector.socket: 3 3",
			"http http socket socket ssl https", "select 1", "select 0", "select 0");
		assertEquals("http denied\nhttp allowed\nsocket allowed\nsocket allowed\nssl denied\nhttps allowed\n",
			run.fOutput.replaceAll("(?m)^(\\[| ).*\n", ""));
		assertEquals(3, questions(run));
	}

	@Test
	public void blanketAnswerIsKeptForTheSuite() throws Exception {
		MidletRun run = run("javax.microedition.io.Connector.http: 4 4", "http");
		run.shows("http allowed");
		// This second run gives no answers, and its output is exactly two allowed lines with no
		// question, so the suite's earlier answer still holds under the new policy.
		run = run("javax.microedition.io.Connector.http: 4 2", "http http");
		assertEquals("http allowed\nhttp allowed\n", run.fOutput);
	}

	@Test
	public void onlyASuiteThatIsNotUntrustedStartsAProgram() throws Exception {
		// The option verifies the suite into the trusted domain, and the program then runs;
		// without it the launch is refused.
		new MidletRun(fFolder.newFolder()).option("-Djad2prc.verify.protectiondomain=trusted").run(Launcher.class).shows("status 1");
		new MidletRun(fFolder.newFolder()).run(Launcher.class).shows("refused");
	}
}
