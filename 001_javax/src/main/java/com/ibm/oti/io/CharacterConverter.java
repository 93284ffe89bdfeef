package com.ibm.oti.io;

import java.io.UnsupportedEncodingException;

/**
 * Encodes characters into the bytes of a character encoding.
 */
public class CharacterConverter {
	private String fEncoding;

	private CharacterConverter(String encoding) {
		fEncoding = encoding;
	}

	/**
	 * The converter of the encoding, or null when the encoding is not supported.
	 */
	public static CharacterConverter getConverter(String encoding) {
		try {
			"".getBytes(encoding);
			return new CharacterConverter(encoding);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * The converter of the encoding, or of ISO8859_1 when the encoding is not supported.
	 */
	public static CharacterConverter getDefaultConverter(String encoding) {
		CharacterConverter converter = getConverter(encoding);
		return converter == null ? new CharacterConverter("ISO8859_1") : converter;
	}

	public byte[] convert(char[] chars, int offset, int length) {
		try {
			return new String(chars, offset, length).getBytes(fEncoding);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
