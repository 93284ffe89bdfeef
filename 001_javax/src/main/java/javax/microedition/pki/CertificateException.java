package javax.microedition.pki;

import java.io.IOException;

/**
 * A certificate could not be used or trusted.
 */
public class CertificateException extends IOException {
	public CertificateException(String message) {
		super(message);
	}
}
