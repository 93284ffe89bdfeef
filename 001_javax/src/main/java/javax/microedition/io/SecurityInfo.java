package javax.microedition.io;

import javax.microedition.pki.Certificate;

/**
 * What a secure connection was made with: protocol, cipher suite and the server's certificate.
 */
public interface SecurityInfo {
	public Certificate getServerCertificate();

	public String getProtocolVersion();

	public String getProtocolName();

	public String getCipherSuite();
}
