package com.ibm.ive.midp.ams;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

import com.ibm.oti.connection.LocalServers;

/**
 * A root, a CA it issues and a code-signing certificate the CA issues, made with keytool, a
 * device key store under a storage folder that trusts the root, and JADs of JARs signed with the
 * signer's key.
 */
public class SigningKeys {
	private final LocalServers fTool;
	private final File fFolder;

	public SigningKeys(File folder) throws Exception {
		fFolder = folder;
		fTool = new LocalServers(folder);
		String[] store = {"-keystore", "signing.p12", "-storetype", "PKCS12", "-storepass", "secret"};
		fTool.keytool(join(store, "-genkeypair", "-alias", "root", "-keyalg", "RSA", "-dname", "CN=Signing Root,O=Tests", "-ext", "bc:c", "-validity", "30"));
		fTool.keytool(join(store, "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=Signing CA,O=Tests", "-validity", "30"));
		fTool.keytool(join(store, "-certreq", "-alias", "ca", "-file", "ca.csr"));
		fTool.keytool(join(store, "-gencert", "-alias", "root", "-infile", "ca.csr", "-outfile", "ca.pem", "-rfc", "-ext", "bc:c", "-validity", "30"));
		fTool.keytool(join(store, "-importcert", "-alias", "ca", "-file", "ca.pem"));
		fTool.keytool(join(store, "-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-dname", "CN=Signer,O=Tests", "-validity", "30"));
		fTool.keytool(join(store, "-certreq", "-alias", "signer", "-file", "signer.csr"));
		fTool.keytool(join(store, "-gencert", "-alias", "ca", "-infile", "signer.csr", "-outfile", "signer.pem", "-rfc",
			"-ext", "EKU=codeSigning", "-validity", "30"));
		fTool.keytool(join(store, "-importcert", "-alias", "signer", "-file", "signer.pem"));
		fTool.keytool(join(store, "-exportcert", "-alias", "root", "-rfc", "-file", "root.pem"));
	}

	private static String[] join(String[] store, String... command) {
		String[] all = new String[store.length + command.length];
		System.arraycopy(command, 0, all, 0, command.length);
		System.arraycopy(store, 0, all, command.length, store.length);
		return all;
	}

	/** Writes a device key store under the storage folder that trusts the root for the domain. */
	public void trust(File storage, String domain) throws Exception {
		storage.mkdirs();
		Files.write(new File(storage, "keystore").toPath(), ("domain: " + domain + "\n"
			+ new String(Files.readAllBytes(new File(fFolder, "root.pem").toPath()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
	}

	/** The attributes that sign the JAR: the certificates of its chain and the signature of the bytes. */
	public String[] sign(byte[] jar) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(fFolder, "signing.p12"))) {
			keys.load(in, "secret".toCharArray());
		}
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign((PrivateKey) keys.getKey("signer", "secret".toCharArray()));
		signature.update(jar);
		return new String[] {
			"MIDlet-Certificate-1-1: " + Base64.getEncoder().encodeToString(keys.getCertificate("signer").getEncoded()),
			"MIDlet-Certificate-1-2: " + Base64.getEncoder().encodeToString(keys.getCertificate("ca").getEncoded()),
			"MIDlet-Jar-RSA-SHA1: " + Base64.getEncoder().encodeToString(signature.sign())};
	}
}
