/*
 * Adapts a JDK X.509 certificate to the MIDP Certificate interface. certificateFromASN1Object
 * parses DER bytes with the JDK certificate factory, and the getters read subject, issuer,
 * validity and key from the wrapped certificate. Names come back as the strings
 * X500Principal.getName gives, and principal turns such a string back into an X509Principal for
 * comparison.
 */
package com.ibm.oti.security.provider;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;

import javax.microedition.pki.Certificate;
import javax.microedition.pki.CertificateException;

/**
 * An X.509 certificate, parsed from its DER encoding by the JDK's certificate factory.
 */
public class X509Certificate implements Certificate {
	java.security.cert.X509Certificate fCertificate;

	private X509Certificate(java.security.cert.X509Certificate certificate) {
		fCertificate = certificate;
	}

	public static X509Certificate certificateFromASN1Object(byte[] der) throws CertificateException {
		try {
			// Factory parse errors are GeneralSecurityExceptions; they are rethrown as the MIDP
			// CertificateException, keeping only the message.
			return new X509Certificate((java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der)));
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e.getMessage());
		}
	}

	public String getSubject() {
		return fCertificate.getSubjectX500Principal().getName();
	}

	public String getIssuer() {
		return fCertificate.getIssuerX500Principal().getName();
	}

	/**
	 * Milliseconds since the epoch, as Date.getTime returns them.
	 */
	public long getNotBefore() {
		return fCertificate.getNotBefore().getTime();
	}

	public long getNotAfter() {
		return fCertificate.getNotAfter().getTime();
	}

	public PublicKey getPublicKey() {
		return fCertificate.getPublicKey();
	}

	/** The principal of the name given: subject or issuer. */
	static X509Principal principal(String name) {
		X509Principal principal = new X509Principal();
		principal.initFrom(name);
		return principal;
	}
}
