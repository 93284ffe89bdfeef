package com.ibm.oti.security.provider;

import com.ibm.oti.util.ASN1Exception;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.SignatureException;

/**
 * RSA signatures of PKCS #1 v1.5 over data hashed with the hash named, such as "SHA1"; the JDK's
 * java.security does the arithmetic.
 */
public class PKCS1 {
	private String fHash;

	public PKCS1(String hash) {
		fHash = hash;
	}

	/**
	 * Whether the signature is the key's over the data read to its end. A signature that is not
	 * one at all does not verify.
	 */
	public boolean verifySSA_PKCS1_v15(RSAPublicKey key, InputStream data, byte[] signature) throws IOException, ASN1Exception {
		try {
			Signature verifier = Signature.getInstance(fHash + "withRSA");
			verifier.initVerify(key.fKey);
			byte[] buffer = new byte[4096];
			for (int n = data.read(buffer); n != -1; n = data.read(buffer)) {
				verifier.update(buffer, 0, n);
			}
			return verifier.verify(signature);
		} catch (SignatureException e) {
			return false;
		} catch (GeneralSecurityException e) {
			throw new ASN1Exception(e.getMessage());
		}
	}
}
