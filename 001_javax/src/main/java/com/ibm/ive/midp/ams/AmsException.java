package com.ibm.ive.midp.ams;

/**
 * A step of an install that failed: its status code, its message and the URL the failure is
 * reported to (null when it is not reported).
 */
public class AmsException extends Exception {
	protected int fStatus;
	protected String fNotifyURL;

	public AmsException(int status, String message) {
		this(status, message, null);
	}

	public AmsException(int status, String message, String notifyURL) {
		super(message);
		fStatus = status;
		fNotifyURL = notifyURL;
	}

	public int getStatus() {
		return fStatus;
	}

	public String getNotifyURL() {
		return fNotifyURL;
	}
}
