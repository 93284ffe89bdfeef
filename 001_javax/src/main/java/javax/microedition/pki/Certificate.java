package javax.microedition.pki;

/**
 * A certificate: who it names, who issued it and when it is valid.
 */
public interface Certificate {
	public String getSubject();

	public String getIssuer();

	public long getNotBefore();

	public long getNotAfter();
}
