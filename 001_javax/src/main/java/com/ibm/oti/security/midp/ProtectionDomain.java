package com.ibm.oti.security.midp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A protection domain of the security policy: for each permission it names, the highest level
 * that a suite of the domain may be given and the level it has until the user chooses. Levels:
 * 1 denied, 2 one shot, 3 session, 4 blanket, 5 allowed without a question. A permission the
 * domain does not name is denied.
 */
public class ProtectionDomain {
	String fName;
	Vector fNames = new Vector();
	Hashtable fHighest = new Hashtable();
	Hashtable fDefault = new Hashtable();

	ProtectionDomain(String name) {
		fName = name;
	}

	void add(String permission, int highest, int defaultLevel) {
		fNames.addElement(permission);
		fHighest.put(permission, new Integer(highest));
		fDefault.put(permission, new Integer(defaultLevel));
	}

	public Enumeration getPermissionNames() {
		return fNames.elements();
	}

	public int getHighestPermissionLevel(String permission) {
		Integer level = (Integer) fHighest.get(permission);
		return level == null ? 1 : level.intValue();
	}

	public int getDefaultPermissionLevel(String permission) {
		Integer level = (Integer) fDefault.get(permission);
		return level == null ? 1 : level.intValue();
	}
}
