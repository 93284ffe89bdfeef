package com.ibm.ive.midp.ams;

/**
 * What an install tells and asks the one who started it. It is called on the install's own
 * thread, so a question blocks until it is answered.
 */
public interface MidpStatus {
	/**
	 * @param total the length of the download, -1 when unknown
	 */
	public void postBytesDownloaded(int bytes, int total);

	/**
	 * @return the user name and the password, or null when the user gives none
	 */
	public String[] promptForUserAndPassword(String realm);

	/**
	 * Asks whether the install of the entry goes on: code 0x10000000 for a suite that is not
	 * signed; 0x1001, 0x1002 or 0x1004 for the same, a newer or an older version of an installed
	 * suite, with 0x10000 added when it comes from another URL.
	 */
	public boolean promptForAnswer(MidletEntry entry, int code);

	public void installSucceded(MidletEntry entry);

	public void installFailed(AmsException e);
}
