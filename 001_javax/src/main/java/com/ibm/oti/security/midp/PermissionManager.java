package com.ibm.oti.security.midp;

import com.ibm.oti.midlet.help.MidletLoader;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The permissions of the running MIDlet suite: those its jad asks for, in its security
 * domain, with the agent that asks the user.
 */
public class PermissionManager {
	/** The modes (answers) the user may give at each level: 2 one shot, 3 session, 4 blanket. */
	private static final int[][] MODES = {null, null, {3, 2}, {4, 3, 6}, {5, 4, 3, 1}};
	/** The answer each default level offers: deny, grant once, for the session, blanket, allowed. */
	private static final int[] DEFAULT_MODES = {1, 1, 3, 4, 5, 5};
	private static final String ANSWERS = "com.ibm.ive.midp.IMIDletPermissions";

	private static PermissionManager gManager;

	String fMidletName;
	String[] fJadPermissions;
	String fDomain;
	UserPermissionAgent fAgent;
	/** The answers that hold until the suite ends, by permission */
	Hashtable fSessionModes = new Hashtable();

	public PermissionManager(String midletName, String[] jadPermissions, String domain, UserPermissionAgent agent) {
		fMidletName = midletName;
		fJadPermissions = jadPermissions;
		fDomain = domain;
		fAgent = agent;
		// the suite's metadata keeps its answers
		try {
			MidletLoader.createPalmMidletSuiteMetadata(midletName, 0);
		} catch (IOException e) {
			System.err.println("PermissionManager: " + e.getMessage());
		}
	}

	public static void setManager(PermissionManager manager) {
		gManager = manager;
	}

	/**
	 * Whether the running suite may use the permission, as its domain says: without a manager
	 * (the application manager has none), or for a permission the policy does not protect, it
	 * may. Level 1 is denied and 5 allowed; between them the agent asks the user, with the
	 * answers the level allows, and a session answer holds until the suite ends, a blanket one
	 * for good.
	 *
	 * @throws SecurityException when the permission is denied
	 */
	public static void checkPermission(String permission) {
		PermissionManager manager = gManager;
		if (manager != null && SecurityPolicy.getInstance().isProtected(permission)) {
			manager.check(permission);
		}
	}

	synchronized void check(String permission) {
		ProtectionDomain domain = SecurityPolicy.getInstance().getProtectionDomain(fDomain);
		if (domain == null) {
			domain = SecurityPolicy.getInstance().getProtectionDomain("untrusted");
		}
		Integer session = (Integer) fSessionModes.get(permission);
		int mode;
		if (session != null) {
			mode = session.intValue();
		} else {
			int highest = domain.getHighestPermissionLevel(permission);
			if (highest == 1 || highest == 5) {
				mode = DEFAULT_MODES[highest];
			} else {
				int defaultLevel = Math.min(highest, domain.getDefaultPermissionLevel(permission));
				mode = fAgent.checkPermission(fMidletName, permission, MODES[highest], DEFAULT_MODES[defaultLevel]);
				if (mode == 1 || mode == 4 || mode == 5 || mode == 6) {
					fSessionModes.put(permission, new Integer(mode));
				}
				if (mode == 5) {
					MidletLoader.setMetadataEntry(fMidletName, ANSWERS, permission, "3");
				}
			}
		}
		if (mode == 1 || mode == 2 || mode == 6) {
			throw new SecurityException(permission);
		}
	}
}
