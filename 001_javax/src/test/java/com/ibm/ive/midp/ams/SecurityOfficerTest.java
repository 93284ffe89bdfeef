/*
 * Checks signed suites against keys that SigningKeys makes at run time: a root, a CA and a signer,
 * with a key store under the temporary palm folder that trusts the root as "trusted". Each JAD is
 * a Hashtable rebuilt from a fresh signature of gJar, with chosen attributes left out to make
 * broken ones. The command runs in a child JVM with its own storage folder and exit code, while
 * verify, getSecurityDomain and CertificateVerifier are called directly. The storage property
 * points at the temporary folder for the class and is put back afterwards.
 */
package com.ibm.ive.midp.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.pki.CertificateException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.oti.connection.LocalServers;
import com.ibm.oti.security.provider.CertificateVerifier;
import com.ibm.oti.security.provider.X509Certificate;
import com.ibm.oti.security.provider.X509Principal;
import com.ibm.oti.util.BASE64Decoder;

/**
 * Signed suites checked with keys made at run time: the security officer's command, its
 * verify and domain lookups, and the policy; the device's key store trusts the root for the
 * domain "trusted".
 */
public class SecurityOfficerTest {
	@ClassRule
	public static TemporaryFolder gFolder = new TemporaryFolder();
	private static SigningKeys gKeys;
	/**
	 * Any bytes will do: the signature covers the bytes as they are, so the JAR need not be a zip.
	 */
	private static byte[] gJar = "the bytes of a JAR".getBytes(StandardCharsets.UTF_8);
	/**
	 * The property's value before the class ran, or null if it was unset; restore puts it back.
	 */
	private static String gStorage;

	@BeforeClass
	public static void makeKeys() throws Exception {
		gKeys = new SigningKeys(gFolder.getRoot());
		gKeys.trust(new File(gFolder.getRoot(), "palm"), "trusted");
		gStorage = System.getProperty("palm.storage");
		System.setProperty("palm.storage", new File(gFolder.getRoot(), "palm").getPath());
	}

	@AfterClass
	public static void restore() {
		// With no earlier value the property is cleared, because System.setProperty refuses a null
		// value.
		if (gStorage == null) {
			System.clearProperty("palm.storage");
		} else {
			System.setProperty("palm.storage", gStorage);
		}
	}

	private static Hashtable jad(String... leftOut) throws Exception {
		Hashtable jad = new Hashtable();
		jad.put("MIDlet-Name", "Signed");
		String[] signature = gKeys.sign(gJar);
		for (int i = 0; i < signature.length; i++) {
			// Each attribute is "Key: value": the key ends at the first colon, and the value
			// starts two characters later, after the colon and its space.
			String key = signature[i].substring(0, signature[i].indexOf(':'));
			// Leaving a key out gives a JAD that lacks that attribute, as the refusal tests need.
			if (!java.util.Arrays.asList(leftOut).contains(key)) {
				jad.put(key, signature[i].substring(key.length() + 2));
			}
		}
		return jad;
	}

	/** Runs the security officer's command on a JAD and a JAR, with the storage given. */
	private static String check(Hashtable attributes, byte[] jar, String storage, int status) throws Exception {
		File jad = gFolder.newFile();
		List<String> lines = new ArrayList<>();
		// Lines follow the Hashtable's iteration order, so the order of attributes in the written
		// JAD is not fixed.
		for (Object key : Collections.list(attributes.keys())) {
			lines.add(key + ": " + attributes.get(key));
		}
		Files.write(jad.toPath(), lines);
		File jarFile = gFolder.newFile();
		Files.write(jarFile.toPath(), jar);
		// The child uses this JVM's java and class path, the palm.stub agent, and a storage folder
		// the caller names under the temporary root, so "empty" has no key store.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Dpalm.storage=" + new File(gFolder.getRoot(), storage), "-javaagent:" + System.getProperty("palm.stub"),
			"-cp", System.getProperty("java.class.path"), AmsMidletSecurityOfficer.class.getName(), jad.getPath(), jarFile.getPath())
			.redirectErrorStream(true).start();
		// Output is read to its end before waiting, so a child that writes a lot cannot block on a
		// full pipe; stderr is merged into it.
		String output = new String(LocalServers.readAll(process.getInputStream()), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		// The output is the failure message, showing what the command printed.
		assertEquals(output, status, process.exitValue());
		return output;
	}

	@Test
	public void commandPassesOnlyASuiteSignedUnderATrustedRoot() throws Exception {
		check(jad(), gJar, "palm", 0);
		byte[] changed = gJar.clone();
		// One changed byte breaks the signature while the chain stays valid.
		changed[0]++;
		assertTrue(check(jad(), changed, "palm", 1).contains("The JAR does not match its signature"));
		assertTrue(check(jad(), gJar, "empty", 1).contains("Root not in the key store: CN=Signing Root,O=Tests"));
	}

	@Test
	public void verifyGivesTheRootOfTheChainAndItsDomain() throws Exception {
		X509Principal issuer = AmsMidletSecurityOfficer.verify(jad(), new ByteArrayInputStream(gJar));
		assertEquals("CN=Signing Root,O=Tests", issuer.getName());
		// The root's name is looked up in the key store that trust wrote, giving "trusted"; a
		// principal not found there gets "untrusted".
		assertEquals("trusted", AmsMidletSecurityOfficer.getSecurityDomain(issuer));
		X509Principal stranger = new X509Principal();
		stranger.initFrom("CN=Stranger");
		assertEquals("untrusted", AmsMidletSecurityOfficer.getSecurityDomain(stranger));
	}

	@Test
	public void jadsWithoutSignatureOrChainAreRefused() throws Exception {
		String[][] cases = {
			{"MIDlet-Jar-RSA-SHA1", "The JAD has no MIDlet-Jar-RSA-SHA1 signature"},
			{"MIDlet-Certificate-1-1", "The JAD has no certificate chain"}};
		for (int i = 0; i < cases.length; i++) {
			try {
				AmsMidletSecurityOfficer.verify(jad(cases[i][0]), new ByteArrayInputStream(gJar));
				fail(cases[i][0]);
			} catch (SecurityException e) {
				assertEquals(cases[i][1], e.getMessage());
			}
		}
		Hashtable gap = jad("MIDlet-Certificate-1-1");
		// A chain moved to index 2, with no chain 1, is refused as well.
		gap.put("MIDlet-Certificate-2-1", jad().get("MIDlet-Certificate-1-1"));
		try {
			AmsMidletSecurityOfficer.verify(gap, new ByteArrayInputStream(gJar));
			fail("a chain after a gap");
		} catch (SecurityException e) {
		}
		Hashtable malformed = jad();
		// A Base64 value that does not parse as a certificate fails with CertificateException
		// rather than SecurityException.
		malformed.put("MIDlet-Certificate-1-1", "bm90IGEgY2VydGlmaWNhdGU=");
		try {
			AmsMidletSecurityOfficer.verify(malformed, new ByteArrayInputStream(gJar));
			fail("not a certificate");
		} catch (CertificateException e) {
		}
	}

	@Test
	public void chainsGoLeafFirstForTheirPurpose() throws Exception {
		X509Certificate signer = X509Certificate.certificateFromASN1Object(
			BASE64Decoder.decode(((String) jad().get("MIDlet-Certificate-1-1")).getBytes()));
		X509Certificate ca = X509Certificate.certificateFromASN1Object(
			BASE64Decoder.decode(((String) jad().get("MIDlet-Certificate-1-2")).getBytes()));
		// The chain passes leaf first with purpose 1; each refused case changes one thing: the
		// order, the purpose to 2, or a date 1 past the signer's notAfter.
		CertificateVerifier.verifyCertificateChain(new X509Certificate[] {signer, ca}, new Date(), 1);
		String[] refused = {"reversed", "server", "expired"};
		for (int i = 0; i < refused.length; i++) {
			try {
				if (i == 0) {
					CertificateVerifier.verifyCertificateChain(new X509Certificate[] {ca, signer}, new Date(), 1);
				} else if (i == 1) {
					CertificateVerifier.verifyCertificateChain(new X509Certificate[] {signer, ca}, new Date(), 2);
				} else {
					CertificateVerifier.verifyCertificateChain(new X509Certificate[] {signer, ca}, new Date(signer.getNotAfter() + 1), 1);
				}
				fail(refused[i]);
			} catch (CertificateException e) {
			}
		}
	}
}
