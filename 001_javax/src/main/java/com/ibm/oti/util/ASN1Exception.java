package com.ibm.oti.util;

/**
 * Encoded security data, such as a key or a signature, could not be read.
 */
public class ASN1Exception extends Exception {
	public ASN1Exception(String message) {
		super(message);
	}
}
