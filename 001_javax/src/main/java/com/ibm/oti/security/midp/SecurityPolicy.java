package com.ibm.oti.security.midp;

import com.ibm.oti.vm.VM;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The device's security policy: its protection domains and the permissions they give. It is
 * read from the device, or from the one the runtime ships when the device has none. Its text
 * holds a "domain:" line for each domain, then a line for each of its permissions with the
 * highest and the default level:
 * <pre>
 * domain: untrusted
 * javax.microedition.io.Connector.http: 3 2
 * </pre>
 */
public class SecurityPolicy {
	private static SecurityPolicy gInstance;

	Hashtable fDomains = new Hashtable();

	public static synchronized SecurityPolicy getInstance() {
		if (gInstance == null) {
			gInstance = new SecurityPolicy();
			InputStream in = VM.getPalmSecurityPolicyAsStream();
			if (in == null) {
				in = SecurityPolicy.class.getResourceAsStream("policy");
			}
			try {
				gInstance.read(in);
			} catch (IOException e) {
				System.err.println("SecurityPolicy: " + e.getMessage());
			}
		}
		return gInstance;
	}

	private void read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
		try {
			ProtectionDomain domain = null;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				line = line.trim();
				int colon = line.indexOf(':');
				if (line.startsWith("#") || colon == -1) {
					continue;
				}
				String key = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (key.equals("domain")) {
					domain = new ProtectionDomain(value);
					fDomains.put(value, domain);
				} else if (domain != null) {
					int space = value.indexOf(' ');
					domain.add(key, Integer.parseInt(value.substring(0, space)), Integer.parseInt(value.substring(space + 1).trim()));
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * The domain of the name, or null when the policy has none.
	 */
	public ProtectionDomain getProtectionDomain(String name) {
		return (ProtectionDomain) fDomains.get(name);
	}

	/**
	 * Whether a domain of the policy names the permission: the others are not protected.
	 */
	boolean isProtected(String permission) {
		for (Enumeration e = fDomains.elements(); e.hasMoreElements();) {
			if (((ProtectionDomain) e.nextElement()).fHighest.get(permission) != null) {
				return true;
			}
		}
		return false;
	}
}
