package com.ibm.oti.util;

/**
 * Decodes base64 text, as certificates and signatures come in a JAD; line breaks and spaces
 * are skipped.
 */
public class BASE64Decoder {
	public static byte[] decode(byte[] encoded) {
		return java.util.Base64.getMimeDecoder().decode(encoded);
	}
}
