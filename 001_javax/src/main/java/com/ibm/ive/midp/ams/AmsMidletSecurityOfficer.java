package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.MidletProperties;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.oti.security.midp.KeyStore;
import com.ibm.oti.security.provider.CertificateVerifier;
import com.ibm.oti.security.provider.PKCS1;
import com.ibm.oti.security.provider.RSAPublicKey;
import com.ibm.oti.security.provider.X509Certificate;
import com.ibm.oti.security.provider.X509Principal;
import com.ibm.oti.util.ASN1Exception;
import com.ibm.oti.util.BASE64Decoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.pki.CertificateException;

/**
 * Checks the certificate chains given in a JAD and the JAR signature, and maps the signer's issuer
 * to a protection domain.
 */
public class AmsMidletSecurityOfficer {
	
	/**
	 * Expects args[0] to be the JAD path and args[1] the JAR path; the JAD is read from the path
	 * given.
	 */
	public static void main(String args[]) throws Exception{
		InputConnection jadConn  = (InputConnection)Connector.open("file:" + args[0]);
		MidletProperties jad = new MidletProperties(args[0], null);
		InputConnection jarConn = (InputConnection)Connector.open("file:" + args[1]);
		verify(jad, jarConn.openInputStream());
		jadConn.close();
		jarConn.close();
}

	/**
	* Verifies the MIDlet certificate chains given in the JAD properties.
	* The first chain that verifies is used to check the JAR signature.
	* <br>
	* If the MIDlet contains no valid chain, this method throws an exception.
	* An exception is thrown also if there is no hash value or if it is incorrect
	* for the given JAR file stream.
	*
	* @param jadProperties JAD file properties.
	* @param jarStream JAR file stream.
	*
	* @return Issuer of the first certificate of the valid chain.
	*
	* @exception SecurityException Given MIDlet is not valid.
	* @exception javax.microedition.pki.CertificateException Malformed certificate.
	*
	* @exception IOException Reading given JAR file failed.
	*/

	public static X509Principal verify(
		Hashtable jadProperties,
		InputStream jarStream)
		throws
			SecurityException,
			javax.microedition.pki.CertificateException,
			IOException {
	
		X509Certificate chain[] = null;
		Exception chainException = null;
	
		int chainlen = 0;
		// Chains are numbered from 1, and certificates within a chain from 1. The search stops at
		// the first chain index that has no certificate 1, so a gap in the numbering hides every
		// later chain.
		for(int i = 1; ; i++) {
			try {
	
				// Read the certificate chain
				for(chainlen = 0;
					jadProperties.get(
						"MIDlet-Certificate-" + i + "-" + (chainlen + 1))
						!= null;
					chainlen++
					)
					;
				// No more chains. If chain is still null here, none of the earlier chains
				// verified.
				if (chainlen == 0) {
					chain = (X509Certificate[]) null;
					break;
				}
	
				chain = new X509Certificate[ chainlen ];
				for(int c = 0; c < chainlen; c++) {
					byte encoded[] = ((String) jadProperties.get(
						"MIDlet-Certificate-" + i + "-" + (c + 1)))
						.getBytes();
					chain[c] =
						X509Certificate.certificateFromASN1Object(
							BASE64Decoder.decode(encoded));
				}
	
				// Verify the certificate chain
				CertificateVerifier.verifyCertificateChain(
					chain,
					new Date(),
					1); 
				// Found valid chain that was verified
				break;
	
			} catch(CertificateException e) {
				// Only the first failure is kept, so the error reported comes from the
				// lowest-numbered chain that failed.
				if (chainException == null) {
					chainException = e;
				}
				chain = (X509Certificate[]) null;
			} catch(SecurityException e) {
				if (chainException == null) {
					chainException = e;
				}
				chain = (X509Certificate[]) null;
			}
		}
	
		// No chain verified. Rethrow the first chain's error, or report that no chain was present
		// when the JAD held none.
		if(chain == null) {
	
			if(chainException instanceof CertificateException) {
				throw (CertificateException) chainException;
			} else if(chainException instanceof SecurityException) {
				throw (SecurityException) chainException;
			} else {
				throw new SecurityException(MidpMsg.getString("AmsMidletSecurityOfficer.verify.error.no_certificate_chain"));
			}
	
		}
	
		String httpHash = (String) jadProperties.get("MIDlet-Jar-RSA-SHA1");
		if (httpHash == null) {
			throw new SecurityException(MidpMsg.getString("AmsMidletSecurityOfficer.verify.error.no_hash_value"));
		}
	
		// MIDlet-Jar-RSA-SHA1 holds a base64 RSA PKCS#1 v1.5 signature over the SHA-1 of the JAR
		// bytes. It is checked with the key of chain[0], the signer certificate.
		byte[] hash = BASE64Decoder.decode(httpHash.getBytes());
		PKCS1 pkcs1 = new PKCS1("SHA1");
	
		try {
			RSAPublicKey signkey = new RSAPublicKey(chain[ 0 ].getPublicKey());
			if (!pkcs1.verifySSA_PKCS1_v15(signkey, jarStream, hash)) {
				throw new SecurityException(
				    MidpMsg.getString("AmsMidletSecurityOfficer.verify.error.incorrect_jar_signature"));
			}
		} catch(ASN1Exception e) {
			throw new SecurityException(MidpMsg.getString("AmsMidletSecurityOfficer.verify.error.error_reading_certificate"));
		}
	
		// The root is the issuer of the last certificate of the chain. getSecurityDomain looks it
		// up in the system key store.
		X509Certificate rootCert = chain[chain.length - 1];
		X509Principal rootDN = new X509Principal();
		rootDN.initFrom(rootCert.getIssuer());
		return(rootDN);
	}

	/**
	 * Returns "untrusted" when the system key store has no entry for the given principal.
	 */
	public static String getSecurityDomain(X509Principal rootDN){
		String domain;
	 	KeyStore.Entry entry = KeyStore.getSystemKeyStore().getEntry(rootDN);
	               if (entry != null) {
	                       domain = entry.getProtectionDomain();
	               } else {
	                       domain = "untrusted";
	               }
	  return(domain);
	}
	
}
