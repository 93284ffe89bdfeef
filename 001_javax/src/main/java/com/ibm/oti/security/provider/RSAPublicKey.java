/*
 * Wraps a JDK public key, rejecting any key that is not RSA with an ASN1Exception before it is
 * stored in fKey.
 */
package com.ibm.oti.security.provider;

import com.ibm.oti.util.ASN1Exception;

import java.security.PublicKey;

/**
 * The RSA public key of a certificate.
 */
public class RSAPublicKey {
	PublicKey fKey;

	public RSAPublicKey(PublicKey key) throws ASN1Exception {
		if (!(key instanceof java.security.interfaces.RSAPublicKey)) {
			throw new ASN1Exception("Not an RSA key: " + key.getAlgorithm());
		}
		fKey = key;
	}
}
