package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.MidletProperties;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.security.midp.ProtectionDomain;
import com.ibm.oti.security.midp.SecurityPolicy;
import com.ibm.oti.security.provider.X509Principal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.pki.CertificateException;

/**
 * Installs a midlet suite from a given JAD or JAR URL.
 */
public class InstallProcess implements MidpConstants, Runnable {

	protected MidletCatalog fCatalog;
	protected MidpStatus fStatus;
	protected int fMode;
	protected String fURL;

	/**
	 * Constructs a new install process
	 */
	public InstallProcess(String URL, int mode, MidpStatus status, MidletCatalog repo) {
		fCatalog= repo;
		fStatus= status;
		fMode= mode;
		fURL= URL;
	}

	/**
	 * Called by the thread object upon start, simply looks at the status mode
	 * and calls the correct method.
	 */
	public void run() {
		performAction(fMode, fURL);
	}

	/**
	 * @see MidpStatus
	 */
	public MidletEntry performAction(int mode, String URL) {
		// The order matters: the success status 900 is reported after the PRC is built, and
		// temporary files are removed only after installMidlet has copied them.
		MidletEntry entry= fCatalog.createNewMidletEntry();
		MidletProperties properties;
		try {
			// Call the specified methods on the given connection to retrieve
			// various files involved in this Jad installation.
			fetchMidlet(entry, fStatus, mode, URL);
			// Check the signature and manifest
			properties= checkMidlet(entry);
			// Copy all files except for the JAD into their respective dirs
			fCatalog.installMidlet(entry);
			// Install the generated PRC
			installPRC(entry);
			// Signal a successful install
			reportStatus(900, properties);
			// Throw away the temporary files
			fCatalog.throwAwayTemporaryFiles(entry);
			// The installation went fine
			fStatus.installSucceded(entry);
		} catch (AmsException e) {
			// Only failures that carry a notify URL are reported. reportErrorStatus then sends a
			// 9xx code only for the status values it maps.
			if (e.getNotifyURL() != null) {
				reportErrorStatus(e);
			}
			fCatalog.throwAwayTemporaryFiles(entry);
			fStatus.installFailed(e);
			return null;
		}
		return entry;
	}

	/**
	 * Check the classes in the midletsuite to make sure it does not contain
	 * classes in the reserved javax and java packages.
	 * 
	 * @param entry
	 *            entry for the midlet
	 */
	protected void checkMidletClasses(MidletEntry entry) throws AmsException {
		// Only entries ending in .class are tested, so resources under java/ or javax/ are
		// allowed. The trailing slash keeps a package such as javaxyz/ from matching.
		final String className = ".class";
		final String[] reservePackages = new String[] { "javax/", "java/" };
		
		// catalog file (Zip!)
		Vector catalog = Zip.getCatalog(entry.getJarFile());
		int max = catalog.size();
		for (int i = 0; i < max; i++) {
			String currentItem = (String) catalog.elementAt(i);

			// found class file
			if (currentItem.endsWith(className)) {
				boolean isRestricted = false;

				// see if class in reserved range
				for (int j = 0; j < reservePackages.length; j++) {
					if (currentItem.startsWith(reservePackages[j])) {
						isRestricted = true;
						break;
					}
				}

				// reserved classes found
				if (isRestricted) {
					throw new AmsException(18, "This MIDlet Suite contains reserved classes. Installation will be cancelled.", (String) entry.getProperties().get("MIDlet-Install-Notify"));
				}
			}
		}
	}

	/**
	 * Checks the given midlet for correctness and compliance
	 */
	protected MidletProperties checkMidlet(MidletEntry entry) throws AmsException {
		Hashtable jadProperties= null;
		MidletProperties midletProperties;

		// In case we fetched the file via the URL protocol we do not have
		// a JAD, so we just install as an unsigned app right away.
		if (entry.getJadFile() != null) {
			jadProperties= new MidletProperties(entry.getJadFile(), null);
			checkSignature(entry, jadProperties);
		} else {
			// With no JAD there is no signature, so the user is asked directly. Declining throws
			// status 13.
			checkUntrustedMidletSuite(entry);
		}
		midletProperties= checkJadAndManifest(entry, jadProperties);

        // check for reserved classes in the suite
        checkMidletClasses(entry);

		return midletProperties;
	}

	/**
	 * Compare the attributes and manifest entries of this suite.
	 */
	protected MidletProperties checkJadAndManifest(MidletEntry entry, Hashtable jadProperties) throws AmsException {
		String notifyURL= null;
		byte data[];
		// Pull the notify URL so we can signal error codes later.
		if (jadProperties != null) {
			notifyURL= (String) jadProperties.get("MIDlet-Install-Notify"); //$NON-NLS-1$
		}
		// Check if we have a manifest
		data= Zip.read(entry.getJarFile(), "META-INF/MANIFEST.MF"); //$NON-NLS-1$
		if (data == null) {
			throw new AmsException(18, MidpMsg.getString("InstallProcess.checkJadAndManifest.error.missing_manifest")); //$NON-NLS-1$
		}
		MidletProperties midletProperties;
		if (jadProperties != null) {
			midletProperties= new MidletProperties(null, new ByteArrayInputStream(data));
			// Fall back to the manifest's notify URL if the JAD had none
			if (notifyURL == null) {
				notifyURL= (String) midletProperties.get("MIDlet-Install-Notify"); //$NON-NLS-1$
			}
			checkPresentAndEqual("MIDlet-Name", jadProperties, midletProperties, notifyURL); //$NON-NLS-1$
			checkPresentAndEqual("MIDlet-Vendor", jadProperties, midletProperties, notifyURL); //$NON-NLS-1$
			checkPresentAndEqual("MIDlet-Version", jadProperties, midletProperties, notifyURL); //$NON-NLS-1$

			String principalName= (String) entry.get("x509principal"); //$NON-NLS-1$
			if (principalName != null) {
				// Overrides are checked only for signed suites. checkNoOverride lets the manifest
				// add keys but not change a JAD value.
				checkNoOverride(jadProperties, midletProperties, notifyURL);
			}
		}
		// Now with all the attributes and entries made sure,
		// check for the required entries
		midletProperties= entry.getProperties();
		if (notifyURL == null) {
			notifyURL= (String) midletProperties.get("MIDlet-Install-Notify"); //$NON-NLS-1$
		}
		String profile= (String) midletProperties.get("MicroEdition-Profile"); //$NON-NLS-1$
		if (profile == null) {
			throw new AmsException(18, MidpMsg.getString("InstallProcess.checkJadAndManifest.error.missing_profile"), notifyURL); //$NON-NLS-1$
		}
		String configuration= (String) midletProperties.get("MicroEdition-Configuration"); //$NON-NLS-1$
		if (configuration == null) {
			throw new AmsException(18, MidpMsg.getString("InstallProcess.checkJadAndManifest.error.missing_configuration"), notifyURL); //$NON-NLS-1$
		}
		// Verify the security domain permissions and the permissions issued
		// by the certificate
		if (entry.get("x509principal") != null) { //$NON-NLS-1$
			// We need the midletsuite permission AND the domain to
			// overlap
			String midletSuitePermissions= (String) midletProperties.get("MIDlet-Permissions"); //$NON-NLS-1$
			// A signed suite without MIDlet-Permissions passes without any domain check.
			if (midletSuitePermissions != null) {
				checkPermissions(midletSuitePermissions, entry.getSecurityDomain(), notifyURL);
			}
		}
		return midletProperties;
	}

	/**
	 * Checks that every requested permission is not denied by the given
	 * security domain.
	 */
	protected void checkPermissions(String permissions, String domainString, String notifyURL) throws AmsException {
		// Read the permissions parameter and compare them with the list for
		// the domain.
		boolean done= false;
		String permission;
		SecurityPolicy policy= SecurityPolicy.getInstance();
		ProtectionDomain domain= policy.getProtectionDomain(domainString);
		if (domain == null) {
			throw new AmsException(20, MidpMsg.getString("InstallProcess.checkPermissions.error.unknown_domain")); //$NON-NLS-1$
		}
		// The list is split on commas and each part is trimmed. For example, "a, b,,c" checks a, b
		// and c, and the empty part is skipped.
		while (!done) {
			int index= permissions.indexOf(","); //$NON-NLS-1$
			if (index != -1) {
				permission= permissions.substring(0, index);
				permissions= permissions.substring(index + 1);
			} else {
				permission= permissions;
				done= true;
			}
			// make sure we trim out any whitespaces
			permission= permission.trim();
			if (permission.length() > 0) {
				int prmLevel= domain.getHighestPermissionLevel(permission);
				// Only level 1 rejects the suite. Every other level returned for a permission is
				// accepted.
				if (prmLevel == 1) {
					throw new AmsException(20, MidpMsg.getString("InstallProcess.checkPermissions.error.permission_not_granted", permission), notifyURL); //$NON-NLS-1$
				}
			}
		}
	}

	protected void checkPresentAndEqual(String key, Hashtable jadProperties, MidletProperties manifestProperties, String notifyURL) throws AmsException {
		// Make sure the JAD has the attribute and the manifest as well
		// as that the values are equal for attribute and entry
		String jadValue= (String) jadProperties.get(key);
		// Status 8 for a missing JAD value, 18 for a missing manifest value and 19 for a mismatch.
		// reportErrorStatus sends these as 906, 907 and 905.
		if (jadValue == null) {
			throw new AmsException(8, MidpMsg.getString("InstallProcess.checkPresentAndEqual.missing_jad_attribute", key), notifyURL); //$NON-NLS-1$
		}

		String manifestValue= (String) manifestProperties.get(key);
		if (manifestValue == null) {
			throw new AmsException(18, MidpMsg.getString("InstallProcess.checkPresentAndEqual.missing_manifest_attribute", key), notifyURL); //$NON-NLS-1$
		}
		if (!jadValue.equals(manifestValue)) {
			throw new AmsException(19, MidpMsg.getString("InstallProcess.checkPresentAndEqual.mismatching_attribute", key), notifyURL); //$NON-NLS-1$
		}
	}

	/**
	 * Look through the manifest and see if they override anything the JAD
	 * had.
	 */
	protected void checkNoOverride(Hashtable jadProperties, MidletProperties manifestProperties, String notifyURL) throws AmsException {
		Enumeration e= manifestProperties.keys();
		while (e.hasMoreElements()) {
			String key= (String) e.nextElement();
			String manifestValue= (String) manifestProperties.get(key);
			String jadValue= (String) jadProperties.get(key);
			// Keys missing from the JAD are allowed. A key in both must have identical values.
			if (jadValue != null) {
				if (!jadValue.equals(manifestValue)) {
					throw new AmsException(19, MidpMsg.getString("InstallProcess.checkNoOverride.overriding_not_allowed", key), notifyURL); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * If we deal with a trusted midletsuite, we need to do the RSA algorithm,
	 * otherwise we just check with the user whether to proceed, after
	 * informing that the midlet is not trustworthy.
	 */
	protected boolean checkSignature(MidletEntry entry, Hashtable jadProperties) throws AmsException {
		// Only the presence of the attribute selects the signed path. Its value is checked in
		// AmsMidletSecurityOfficer.verify.
		if (jadProperties.get("MIDlet-Jar-RSA-SHA1") != null) { //$NON-NLS-1$
			return checkTrustedMidletSuite(entry, jadProperties);
		} else {
			return checkUntrustedMidletSuite(entry);
		}
	}

	protected boolean checkTrustedMidletSuite(MidletEntry entry, Hashtable jadProperties) throws AmsException {
		FileInputStream jarInput;
		try {
			// The stream is opened before the try so the finally block always has a stream to
			// close. If opening fails, the method throws before reaching it.
			jarInput= new FileInputStream(entry.getJarFile());
		} catch (ConnectionNotFoundException e) {
			throw new AmsException(15, MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.ConnectionNotFoundException")); //$NON-NLS-1$
		}
		try {
			X509Principal principal= AmsMidletSecurityOfficer.verify(jadProperties, jarInput);
			String domain= AmsMidletSecurityOfficer.getSecurityDomain(principal);
			entry.put("x509principal", principal.getName()); //$NON-NLS-1$
			entry.put("domain", domain); //$NON-NLS-1$
		} catch (SecurityException e) {
			// Couldn't check signature
			throw new AmsException(15, MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.SecurityException", e.getMessage())); //$NON-NLS-1$
		} catch (CertificateException e) {
			// Bad certificate
			throw new AmsException(15, MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.CertificateException", e.getMessage())); //$NON-NLS-1$
		} catch (IOException e) {
			// Error reading the JAR
			throw new AmsException(15, MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.IOException")); //$NON-NLS-1$
		} finally {
			try {
				jarInput.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return true;
	}

	protected boolean checkUntrustedMidletSuite(MidletEntry entry) throws AmsException {
		if (fStatus.promptForAnswer(entry, 268435456)) {
			return true;
		} else {
			throw new AmsException(13, MidpMsg.getString("InstallProcess.checkUntrustedMidletSuite.untrusted_midlet_not_allowed")); //$NON-NLS-1$
		}
	}

	protected void reportErrorStatus(AmsException e) {
		int status= -1;
		switch (e.getStatus()) {
			case 8 :
				status= 906;
				break;
			case 18 :
				status= 907;
				break;
			case 19 :
				status= 905;
				break;
			case 17 :
				status= 908;
				break;
			case 13 :
				status= 902;
				break;
			case 3 :
				status= 901;
				break;
			case 16 :
				status= 904;
				break;
			case 20 :
				status= 910;
				break;
			default :
				status= -1;
		}
		// Codes without a mapping send nothing, for example 12, 15 and 255.
		if (status != -1) {
			this.fCatalog.reportStatus(status, e.getNotifyURL());
		}
	}

	protected void reportStatus(int status, MidletProperties properties) {
		String notifyURL= (String) properties.get("MIDlet-Install-Notify"); //$NON-NLS-1$
		fCatalog.reportStatus(status, notifyURL);
	}

	private String getRequiredEntry(MidletProperties properties, String key, String notifyURL) throws AmsException {
		String result= (String) properties.get(key);
		// An empty value counts as missing, and both cases raise status 8.
		if (result == null || result.length() == 0) {
			throw new AmsException(8, MidpMsg.getString("InstallProcess.getRequiredEntry.error.missing_required_key", key), notifyURL); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Fetch the first, required two files (JAD and JAR) through the provided
	 * URL.
	 * 
	 * @param newEntry
	 *            entry to be filled with data from this install
	 * @param url
	 *            the URL of the connection to perform the method.
	 * @param statusHandler
	 *            handler to transmit information back and forth from
	 * @param installOption
	 *            the options to the install
	 */
	public void fetchMidlet(MidletEntry newEntry, MidpStatus statusHandler, int installOption, String url) throws AmsException {
		FileDownloader d= new FileDownloader();
		// The temp filename does not yet know if it is a jar or a jad
		// so we name it .jad for now.
		String filename= fCatalog.getMidletFilename(newEntry, ".jad"); //$NON-NLS-1$
		d.downloadFile(url, filename, statusHandler);
		// Lets read the manifest if it's a jar
		byte[] manifest= Zip.read(filename, "META-INF/MANIFEST.MF"); //$NON-NLS-1$
		MidletProperties properties;
		// The file counts as a JAR only if it holds a manifest. Otherwise the same temp file is
		// parsed as a JAD.
		if (manifest != null) {
			// We managed to get the file but it was a JAR not a JAD
			newEntry.setJarURL(url);
			newEntry.setJarFile(fCatalog.getMidletFilename(newEntry, ".jar")); //$NON-NLS-1$
			MidletCatalog.renameFile(filename, newEntry.getJarFile());
			properties= new MidletProperties(null, new ByteArrayInputStream(manifest));
		} else {
			// We went the .jad route.
			newEntry.setJadURL(url);
			newEntry.setJadFile(filename);
			properties= new MidletProperties(newEntry.getJadFile(), null);
		}
		String installNotifyURL= (String) properties.get("MIDlet-Install-Notify"); //$NON-NLS-1$
		// Jar File != null means as if we already have the jar
		// just like if we opened a URL directly to the JAR
		newEntry.setName(getRequiredEntry(properties, "MIDlet-Name", installNotifyURL)); //$NON-NLS-1$
		newEntry.setVersion(getRequiredEntry(properties, "MIDlet-Version", installNotifyURL)); //$NON-NLS-1$
		newEntry.setVendor(getRequiredEntry(properties, "MIDlet-Vendor", installNotifyURL)); //$NON-NLS-1$
		// Name, version and vendor must be set before this call, because findMatchingEntry and the
		// version comparison read them from newEntry.
		checkForUpdate(newEntry, installOption, statusHandler, installNotifyURL);
		// A JAR is still needed only when the first download turned out to be a JAD.
		// checkForUpdate runs first, so a declined update never downloads the JAR.
		if (newEntry.getJarFile() == null) {
			// Comes from a disk file or JAD URL
			// OK, we run out of options, now we can ask the caller to get the
			// additional files (for example the JAR) so we can install this thing.
			// If the developer specifies the MIDlet-Jar-URL in a valid URL format,
			// we treat it as an absolute URL when fetching the JAR. If it is
			// not a valid URL format, we treat it as an relative URL.
			newEntry.setJarURL(getJarURL(properties, installNotifyURL, url));
			newEntry.setJarFile(fCatalog.getMidletFilename(newEntry, ".jar")); //$NON-NLS-1$
			try {
				// Make sure the jar size matches the description,
				// the verification/signature process will see what's really in there.
				int jarSize= Integer.parseInt(getRequiredEntry(properties, "MIDlet-Jar-Size", installNotifyURL)); //$NON-NLS-1$
				fetchJarFile(newEntry.getJarFile(), newEntry.getJarURL(), jarSize, statusHandler, newEntry, installNotifyURL);
			} catch (NumberFormatException e) {
				throw new AmsException(8, MidpMsg.getString("InstallProcess.fetchMidlet.error.invalid_jar_size"), installNotifyURL); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Gets the full Jar URL based on the <code>MIDlet-Jar-URL</code> attribute
	 * 
	 * @param properties
	 *            The midlet properties
	 * @param installNotifyURL
	 *            The install notify url
	 * @param jadURL
	 *            The Jad URL
	 */
	protected String getJarURL(MidletProperties properties, String installNotifyURL, String jadURL) throws AmsException {
		String result= getRequiredEntry(properties, "MIDlet-Jar-URL", installNotifyURL); //$NON-NLS-1$
		try {
			// Opening a connection is used only to test whether the value is a complete URL.
			// IllegalArgumentException means it is taken as relative to the JAD location.
			Connection c= Connector.open(result);
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
			// Valid URL: we return this result as the full URL.
			return result;
		} catch (IllegalArgumentException e) {
			// Invalid URL: we build a full URL using the location.
			int lastSlash= jadURL.lastIndexOf('/');
			int lastBackwardSlash= jadURL.lastIndexOf('\\');
			if (lastBackwardSlash > lastSlash) {
				lastSlash= lastBackwardSlash;
			}
			if (lastSlash == -1) {
				// there are no slashes in the location
				return result;
			}
			// Either slash kind counts as the separator. For example, a JAD at x/y/app.jad with
			// MIDlet-Jar-URL app.jar gives x/y/app.jar.
			String absoluteJarURL= jadURL.substring(0, lastSlash + 1) + result;
			try {
				Connection c= Connector.open(absoluteJarURL);
				try {
					c.close();
				} catch (IOException e2) {
					// ignore
				}
				// Good absolute URL.
				return absoluteJarURL;
			} catch (IllegalArgumentException e1) {
				// Invalid absolute URL: return relative url
				return result;
			} catch (IOException e1) {
				// we couldnt open it, return relative
				return result;
			}
		} catch (IOException e) {
			// we could not open it, return what we have
			return result;
		}
	}

	protected void checkForUpdate(MidletEntry newEntry, int installOption, MidpStatus statusHandler, String installNotifyURL) throws AmsException {
		int prompt= 0;
		MidletEntry entry= fCatalog.findMatchingEntry(newEntry.getName(), newEntry.getVendor());
		newEntry.updatedMidlet= entry;
		if (entry != null) {
			// Check Versions
			Version v1= new Version(newEntry.getVersion());
			Version v2= new Version(entry.getVersion());
			// Compare the URLs of the new midlet and the old midlet so that we
			// won't need
			// to show the update dialog twice.
			if ((installOption & 0x100) != 256) {
				// If forced update, no URL comparisons will be done.
				// Update if either the JAD URLs or JAR URLs are different.
				// Note that we do not care about versions here.
				String newJad= newEntry.getJadURL();
				String oldJad= entry.getJadURL();
				if (newJad != null && oldJad != null) {
					if (!newJad.equals(oldJad)) {
						prompt= 65536;
					}
				}
				String newJar= newEntry.getJarURL();
				String oldJar= entry.getJarURL();
				if (newJar != null && oldJar != null) {
					if (!newJar.equals(oldJar)) {
						prompt= 65536;
					}
				}
			}
			if (v1.equals(v2)) {
				// The masks equal their targets (0x14 = 20, 0x18 = 24), so the prompt is skipped
				// only when both bits of either pair are set, e.g. installOption 0x15.
				if ((installOption & 0x14) != 20 && (installOption & 0x18) != 24) {
					promptForUpdate(newEntry, statusHandler, prompt | 0x1001, installNotifyURL);
				}
			} else // older
			if (v1.earlierThan(v2)) {
				if ((installOption & 0x18) != 24) {
					promptForUpdate(newEntry, statusHandler, prompt | 0x1004, installNotifyURL);
				}
			} else
			// newer
			if (v1.laterThan(v2)) {
				// A newer version prompts only when both bits 0x10 and 0x01 are set. In every
				// other case it installs without asking.
				if ((installOption & 0x11) == 17) {
					promptForUpdate(newEntry, statusHandler, prompt | 0x1002, installNotifyURL);
				}
			}
		}
	}

	/**
	 * Fetches the actual JAR file and stores it away in the tempdir.
	 */
	protected void fetchJarFile(String filename, String jarURL, int size, MidpStatus statusHandler, MidletEntry entry, String notifyURL) throws AmsException {
		// Write the data to disk
		try {
			FileDownloader downloader= new FileDownloader();
			downloader.downloadFile(jarURL, filename, statusHandler);
		} catch (AmsException e) {
			// Download status 1 becomes status 8 (invalid JAR location). Any other download
			// failure becomes status 12.
			if (e.getStatus() == 1) {
				throw new AmsException(8, MidpMsg.getString("InstallProcess.fetchJarFile.error.invalid_jar_location"), notifyURL); //$NON-NLS-1$
			} else {
				throw new AmsException(12, MidpMsg.getString("InstallProcess.fetchJarFile.error.error_downloading_jar"), notifyURL); //$NON-NLS-1$
			}
		}

		// Check Jar Size.
		try {
			FileInputStream testStream= new FileInputStream(filename);
			try {
				// available() on the freshly downloaded file is taken as its length and must equal
				// MIDlet-Jar-Size exactly.
				int realJarSize= testStream.available();
				if (size != realJarSize) {
					throw new AmsException(16, MidpMsg.getString("InstallProcess.fetchJarFile.error.jar_size_mistmatch", new Integer(size), new Integer(realJarSize)), notifyURL); //$NON-NLS-1$
				}
			} catch (IOException readFailed) {
				throw new AmsException(255, MidpMsg.getString("InstallProcess.fetchJarFile.error.error_reading_jar_file")); //$NON-NLS-1$
			} finally {
				try {
					testStream.close();
				} catch (IOException releaseFailed) {
					// ignore
				}
			}
		} catch (ConnectionNotFoundException e) {
			// This should never happen since we have downloaded it already
			throw new AmsException(255, MidpMsg.getString("InstallProcess.fetchJarFile.error.jar_not_found")); //$NON-NLS-1$
		}


		entry.setJarFile(filename);
	}

	/**
	 * Convert the suite into a PRC for the palm and create its metadata.
	 */
	protected void installPRC(MidletEntry entry) throws AmsException {
		String name= entry.getName();
		// Names longer than 31 characters are cut. For example, a 40-character name keeps its
		// first 31. The cut name is used for both the PRC and the metadata, so they stay matched.
		if (name.length() > 31) {
			// cut off the midlet name to 31 chars
			name= name.substring(0, 31);
		}
		int creatorID= Integer.parseInt(entry.getCreatorID());
		String jarFile= entry.getJarFile();
		String jadFile= entry.getJadFile();
		String version= entry.getVersion();
		Jar2Prc prc= new Jar2Prc();
		try {
			prc.convert(name, jarFile, jadFile, creatorID, version);
		} catch (IOException e) {
			// What was made of the PRC goes; the installed suite of the name went before it.
			fCatalog.throwAwayMidlet(entry);
			throw new AmsException(3, MidpMsg.getString("InstallProcess.installPRC.error.prc_not_created", e.getMessage()), (String) entry.getProperties().get("MIDlet-Install-Notify")); //$NON-NLS-1$
		}
		try {
			MidletLoader.createPalmMidletSuiteMetadata(name, 0);
			MidletLoader.setMetadataEntry(name, "AMS", "domain", entry.getSecurityDomain());
		} catch (IOException e) {
			System.err.println("Problems during MetaData creation");
			System.err.println(e.toString());
			// A suite without its metadata is not installed.
			fCatalog.throwAwayMidlet(entry);
			throw new AmsException(3, MidpMsg.getString("InstallProcess.installPRC.error.prc_not_created", e.getMessage()), (String) entry.getProperties().get("MIDlet-Install-Notify")); //$NON-NLS-1$
		}
	}

	protected void promptForUpdate(MidletEntry entry, MidpStatus statusHandler, int code, String installNotifyURL) throws AmsException {
		// Declining throws status 13 with the already-installed message.
		if (statusHandler.promptForAnswer(entry, code)) {
			// OK, continue on
		} else {
			throw new AmsException(13, MidpMsg.getString("InstallProcess.promptForUpdate.error.midlet_already_installed"), installNotifyURL); //$NON-NLS-1$
		}
	}
}
