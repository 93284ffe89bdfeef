package com.ibm.oti.security.provider;

import javax.security.auth.x500.X500Principal;

/**
 * A distinguished name, such as a certificate's issuer. Two principals are equal when their
 * names are, whatever the spacing.
 */
public class X509Principal {
	X500Principal fPrincipal;

	public X509Principal() {
	}

	public void initFrom(String name) {
		fPrincipal = new X500Principal(name);
	}

	public String getName() {
		return fPrincipal.getName();
	}

	public boolean equals(Object other) {
		return other instanceof X509Principal && fPrincipal.equals(((X509Principal) other).fPrincipal);
	}

	public int hashCode() {
		return fPrincipal.hashCode();
	}
}
