package com.ibm.oti.security.midp;

import com.ibm.oti.security.provider.X509Certificate;
import com.ibm.oti.security.provider.X509Principal;
import com.ibm.oti.util.BASE64Decoder;
import com.ibm.oti.vm.VM;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The device's key store: the root certificates it trusts, each with the protection domain of
 * what they sign. It is read from the device, or from the one the runtime ships when the device
 * has none. Its text holds entries of a "domain:" line and a certificate in PEM:
 * <pre>
 * domain: trusted
 * -----BEGIN CERTIFICATE-----
 * (the certificate in base64)
 * -----END CERTIFICATE-----
 * </pre>
 */
public class KeyStore {
	/** A trusted root certificate and its protection domain. */
	public static class Entry {
		X509Certificate fCertificate;
		String fDomain;

		public String getProtectionDomain() {
			return fDomain;
		}

		public X509Certificate getCertificate() {
			return fCertificate;
		}
	}

	private static KeyStore gSystemKeyStore;

	Vector fEntries = new Vector();

	public static synchronized KeyStore getSystemKeyStore() {
		if (gSystemKeyStore == null) {
			gSystemKeyStore = new KeyStore();
			InputStream in = VM.getPalmKeyStoreAsStream();
			if (in == null) {
				in = KeyStore.class.getResourceAsStream("keystore");
			}
			try {
				gSystemKeyStore.read(in);
			} catch (IOException e) {
				System.err.println("KeyStore: " + e.getMessage());
			}
		}
		return gSystemKeyStore;
	}

	private void read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
		try {
			String domain = null;
			StringBuffer certificate = null;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				line = line.trim();
				if (line.startsWith("domain:")) {
					domain = line.substring(7).trim();
				} else if (line.equals("-----BEGIN CERTIFICATE-----")) {
					certificate = new StringBuffer();
				} else if (line.equals("-----END CERTIFICATE-----") && certificate != null) {
					Entry entry = new Entry();
					entry.fDomain = domain;
					entry.fCertificate = X509Certificate.certificateFromASN1Object(
						BASE64Decoder.decode(certificate.toString().getBytes()));
					fEntries.addElement(entry);
					certificate = null;
				} else if (certificate != null) {
					certificate.append(line);
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * The entry of the root certificate whose subject is the principal, or null.
	 */
	public Entry getEntry(X509Principal subject) {
		for (int i = 0; i < fEntries.size(); i++) {
			Entry entry = (Entry) fEntries.elementAt(i);
			X509Principal name = new X509Principal();
			name.initFrom(entry.fCertificate.getSubject());
			if (name.equals(subject)) {
				return entry;
			}
		}
		return null;
	}
}
