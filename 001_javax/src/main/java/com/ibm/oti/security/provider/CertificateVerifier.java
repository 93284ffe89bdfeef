package com.ibm.oti.security.provider;

import com.ibm.oti.security.midp.KeyStore;

import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;

import javax.microedition.pki.CertificateException;

/**
 * Verifies certificate chains against the roots of the device's key store.
 */
public class CertificateVerifier {
	/** The extended key usage each purpose needs: 1 code signing, 2 a TLS server. */
	private static final String[] PURPOSES = {null, "1.3.6.1.5.5.7.3.3", "1.3.6.1.5.5.7.3.1"};

	/**
	 * The chain is given leaf first: each certificate must be issued by the next, and the last
	 * by a root of the key store, and all of them, the root too, valid at the date. A leaf that
	 * limits its extended key usage must allow the purpose.
	 */
	public static void verifyCertificateChain(X509Certificate[] chain, Date now, int purpose) throws CertificateException {
		try {
			for (int i = 0; i < chain.length; i++) {
				java.security.cert.X509Certificate certificate = chain[i].fCertificate;
				java.security.cert.X509Certificate issuer;
				if (i + 1 < chain.length) {
					issuer = chain[i + 1].fCertificate;
				} else {
					KeyStore.Entry root = KeyStore.getSystemKeyStore().getEntry(X509Certificate.principal(chain[i].getIssuer()));
					if (root == null) {
						throw new CertificateException("Root not in the key store: " + chain[i].getIssuer());
					}
					issuer = root.getCertificate().fCertificate;
					issuer.checkValidity(now);
				}
				if (!certificate.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
					throw new CertificateException("Not issued by the next certificate: " + chain[i].getSubject());
				}
				certificate.checkValidity(now);
				certificate.verify(issuer.getPublicKey());
			}
			List usage = chain[0].fCertificate.getExtendedKeyUsage();
			if (usage != null && !usage.contains(PURPOSES[purpose])) {
				throw new CertificateException("Not for this use: " + chain[0].getSubject());
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e.getMessage());
		}
	}
}
