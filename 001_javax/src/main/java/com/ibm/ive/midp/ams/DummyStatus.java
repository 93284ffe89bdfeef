package com.ibm.ive.midp.ams;

/**
 * The status of an install that nobody watches: every question is answered yes, no user name
 * is given, and the outcome is kept.
 */
public class DummyStatus implements MidpStatus {
	protected MidletEntry fInstalled;
	protected AmsException fFailure;

	public void postBytesDownloaded(int bytes, int total) {
	}

	public String[] promptForUserAndPassword(String realm) {
		return null;
	}

	public boolean promptForAnswer(MidletEntry entry, int code) {
		return true;
	}

	public void installSucceded(MidletEntry entry) {
		fInstalled = entry;
	}

	public void installFailed(AmsException e) {
		fFailure = e;
	}

	/**
	 * @return the entry installed, or null when the install failed
	 */
	public MidletEntry getInstallMidlet() {
		return fInstalled;
	}

	public AmsException getFailureReason() {
		return fFailure;
	}
}
