package com.ibm.oti.security.midp;

/**
 * The permissions of the running MIDlet suite: those its jad asks for, in its security
 * domain, with the agent that asks the user.
 */
public class PermissionManager {
	private static PermissionManager gManager;

	String fMidletName;
	String[] fJadPermissions;
	String fDomain;
	UserPermissionAgent fAgent;

	public PermissionManager(String midletName, String[] jadPermissions, String domain, UserPermissionAgent agent) {
		fMidletName = midletName;
		fJadPermissions = jadPermissions;
		fDomain = domain;
		fAgent = agent;
	}

	public static void setManager(PermissionManager manager) {
		gManager = manager;
	}
}
