package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.MidletProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Every property lives in this table under one of the KEY_ constants. The getters cast to String,
 * so any other value type stored under these keys makes them throw ClassCastException.
 */
public class MidletEntry extends Hashtable {
	// Default keys for properties.
	protected static final String KEY_NAME = "MidletEntry.name";
	protected static final String KEY_VENDOR = "MidletEntry.vendor";
	protected static final String KEY_VERSION = "MidletEntry.version";
	protected static final String KEY_JAD_FILE = "MidletEntry.jad_file";
	protected static final String KEY_JAD_URL = "MidletEntry.jad_url";
	protected static final String KEY_JAR_FILE = "MidletEntry.jar_file";
	protected static final String KEY_JAR_URL = "MidletEntry.jar_url";
	/**
	 * These keys are used exactly as written. Renaming any key string means values already stored
	 * under the old key are no longer found by the getters.
	 */
	protected static final String KEY_SECURITY_DOMAIN = "domain";
	protected static final String KEY_PRINCIPAL_NAME = "x509principal";
	protected static final String KEY_MIDLET_ID = "midlet.ID";
	protected static final String KEY_CREATOR_ID = "creator.ID";
	protected static final String KEY_RECORD_ID = "record.ID";
	/**
	 * The new version of this Midlet while it is being updated.
	 */
	public MidletEntry updatedMidlet;
/**
 * Returns all properties for this Midlet, 
 * using the JAD or manifest as appropriate.
 */
public MidletProperties getProperties() {
	String jadLocation = (String) get(KEY_JAD_FILE);
	String jarFile = (String) get(KEY_JAR_FILE);
	InputStream manifestStream = null;
	
	// The manifest is read only when a jar file is recorded. If Zip.read fails it returns null, so
	// MidletProperties gets just the JAD location and a null manifest stream.
	if (jarFile != null) {
		//Obtaining the MIDlet attributes from the manifest inside the jar file.
		byte[] bytes = Zip.read(jarFile, "META-INF/MANIFEST.MF");
		if (bytes != null) {
			manifestStream = new ByteArrayInputStream(bytes);
		}
	}
	
	return new MidletProperties(jadLocation, manifestStream);
}
/**
 * Get the name of this Midlet.
 */
public String getName() {
	return (String) get(KEY_NAME);
}
/**
 * Get the vendor of this Midlet.
 */
public String getVendor() {
	return (String) get(KEY_VENDOR);
}
/**
 * Get the version of this Midlet.
 */
public String getVersion() {
	return (String) get(KEY_VERSION);
}
/**
 * Set the name of this Midlet.
 */
public void setName(String name) {
	put(KEY_NAME, name);
}
/**
 * Set the vendor of this Midlet.
 */
public void setVendor(String vendor) {
	put(KEY_VENDOR, vendor);
}
/**
 * Set the version of this Midlet.
 */
public void setVersion(String version) {
	put(KEY_VERSION, version);
}
/**
 * Set the name of the JAD file that the properties of this
 * Midlet are read from, if any.
 */
public void setJadFile(String jadFile) {
	put(KEY_JAD_FILE, jadFile);
}
/**
 * Get the name of the JAD file that the properties of this
 * Midlet are read from, if any.
 */
public String getJadFile() {
	return (String) get(KEY_JAD_FILE);
}
/**
 * Set the name of the file which contains the jar for this Midlet.
 */
public void setJarFile(String jarFile) {
	put(KEY_JAR_FILE, jarFile);
}
/**
 * Get the name of the file which contains the jar for this Midlet.
 */
public String getJarFile() {
	return (String) get(KEY_JAR_FILE);
}
/**
 * Set the JAD URL.
 */
public void setJadURL(String jadURL) {
	put(KEY_JAD_URL, jadURL);
}
/**
 * Get the JAD URL.
 */
public String getJadURL() {
	return (String) get(KEY_JAD_URL);
}
/**
 * Set the Jar URL.
 */
public void setJarURL(String jarURL) {
	put(KEY_JAR_URL, jarURL);
}
/**
 * Get the Jar URL.
 */
public String getJarURL() {
	return (String) get(KEY_JAR_URL);
}
public void setMidletID(String ID) {
	put(KEY_MIDLET_ID, ID);
}
public String getMidletID() {
	return (String) get(KEY_MIDLET_ID);
}
public void setCreatorID(String ID) {
	put(KEY_CREATOR_ID, ID);
}
public String getCreatorID() {
	return (String) get(KEY_CREATOR_ID);
}
public void setRecordID(String ID) {
	put(KEY_RECORD_ID, ID);
}
public String getRecordID() {
	return (String) get(KEY_RECORD_ID);
}
/**
 * Get the security domain used by this Midlet.
 */
public String getSecurityDomain() {
	String domain = (String) get(KEY_SECURITY_DOMAIN);
	// A missing domain falls back to "untrusted", so this never returns null.
	if (domain == null) {
		domain = "untrusted";
	}

	return domain;
}
/**
 * Returns all properties for this Midlet, 
 * read from the resources of its PRC.
 */
public MidletProperties getPropertiesFromPrc() {
	String jadLocation = (String) get(KEY_JAD_FILE);
	String jarFile = (String) get(KEY_JAR_FILE);
	byte[] bytes;
	byte[] manifestCont;
	MidletProperties properties = new MidletProperties();	
	
	// The resources are looked up in the PRC named by getName(). The jar and JAD paths only decide
	// which resources are loaded; a resource that cannot be read adds nothing.
	if (jarFile != null && (bytes = getFromPrc(getName(), "Rsrc")) != null) {
		// Skip the 21-byte header that precedes the manifest in "Rsrc".
		manifestCont = new byte[ bytes.length - 21 ];
		// The resource must hold at least the 21-byte header, or the array size above is negative.
		// For example, 121 bytes leave a 100-byte manifest.
		System.arraycopy(bytes, 21, manifestCont, 0, bytes.length - 21);
		// Manifest and JAD are loaded into the same properties object, manifest first.
		properties.loadProperties(null, new ByteArrayInputStream(manifestCont));
	}
		
	if (jadLocation != null && (bytes = getFromPrc(getName(), "mJad")) != null) {
		properties.loadProperties(new ByteArrayInputStream(bytes), null);
	}
	return properties;
}

/**
 * Returns null when the native lookup throws IOException. The resource name is mapped to the
 * native type code by Jar2Prc.getResType.
 */
public byte[] getFromPrc(String PrcName, String resType) {
	byte [] contents = (byte[]) null;
	try {
		contents = getFromPrcImpl(PrcName, Jar2Prc.getResType(resType));
	} catch(IOException e) {
		System.err.println("Exception while retreiving info from PRC");
	}
	return contents;
}

private native byte[] getFromPrcImpl(String PrcName, long resType) throws IOException;

}
