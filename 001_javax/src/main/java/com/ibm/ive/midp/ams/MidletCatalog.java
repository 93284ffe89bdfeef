package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.MidletProperties;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.ui.MidletList;
import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.midlet.help.MidletLoader;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/// This class implements the Midlet Catalog Management

public class MidletCatalog implements MidpConstants {

	// End-of-line string
	private static final String EOL = "\n";

    
	/**
	 * Set only by loadMidletCatalog and shared by all instances; each new catalog reopens it. It
	 * stays null if the open fails.
	 */
	private static RecordStore catRMS;
	
	// RMS Record for AMS Catalog
	private static final String CATALOG_RMS = "ams.midlet.catalog";

	
	// Vector containing the actual catalog (read-write version)
	protected Vector fCatalog;
	
	// base directory to store all recorded files
	protected String fDirectory = null;

	// base creator-ID
	final static int BASE_CREATOR_ID = 1296647248;
	
	// Midlet Catalog is a Singleton object
	protected static MidletCatalog fDefaultCatalog;
	
	
	/**
	* Creates the Midlet Catalog object.
	*/
	public MidletCatalog() {
		loadCatalog();
	}

	
	/**
	* Returns the only Midlet Catalog object for this VM.
	*/
	public static MidletCatalog getDefault() {
		// Created lazily on first call and reused afterwards.
		if (fDefaultCatalog == null) {
			fDefaultCatalog = new MidletCatalog();
		}
		return fDefaultCatalog;
	}	


	/**
	* Encodes an ID based on the Millis elapsed since the 00:00:00 of Jan 1, 1970 with
	* two random uppercase letters
	*/
	private static String generateMidletID() {
		// Produces a letter, the current millis, then another letter, e.g. "A" + millis + "Z".
		String alpha = "ABCDEFGHJKLMNPQRSTUVWXYZ";
		int m1 = Tools.getRandomInt(0, alpha.length()-1);
		int m2 = Tools.getRandomInt(0, alpha.length()-1);
		
		String fileID = alpha.substring(m1,m1+1) + 
		java.lang.System.currentTimeMillis() + alpha.substring(m2,m2+1);
	
		return fileID;
	}

	/**
	* Creates a unique creator ID
	*/
	private int genCreatorID() {
		// Draws candidates until none matches an existing entry's creator ID. Every stored creator
		// ID must parse as an int, or parseInt throws.
		boolean unique=false;
		int creatorID=0;
				
			while (!unique) {
				creatorID = getNewID();
				int i;
				for (i=0; i<this.getMidletCount();i++) {
					MidletEntry currMidlet = getMidlet(i);
					// search for the creator ID in the catalog
					if (Integer.parseInt(currMidlet.getCreatorID()) == creatorID) {
						break;
					}
				}
			if (i == this.getMidletCount()) unique = true;
			}
		return creatorID;
	}
	
	private static int getNewID() {
		int id;
		do {
			// generate a random non-negative integer
			id = BASE_CREATOR_ID + Tools.getRandomInt(0, (int)System.currentTimeMillis());
		}while (id < 0);
		return id;
	}

	/**
	* Generates a unique ID for a midlet entry
	* based on the Millis elapsed since the 00:00:00 of Jan 1, 1970 with
	* two random uppercase letters
	*/
	private String generateUniqueId() {
		// try until a unique id is found
		while (true) {
			// An ID is taken when "<id>.jar" can be opened; only a missing file ends the loop.
			String midletID = generateMidletID();
			String jadFile = getMidletFilename(midletID, ".jar");
			try {
				// filename already used
				FileInputStream stream = new FileInputStream(jadFile);
				try { 
					stream.close();
				} catch (IOException e1) {}
			}
			catch (ConnectionNotFoundException e) {
				// found one unique id
				return midletID;
			}
		}
	}

	/**
	* Returns the file name for a extension for a midlet entry.
	*
	* @param entry the midlet entry
	* @param suffix the file extension
	*/
	public String getMidletFilename(MidletEntry entry, String suffix) {
		return getMidletFilename(entry.getMidletID(),suffix);
	}

	/**
	* Returns the file name for an extension.
	*
	* @param id the midlet ID
	* @param extension the file extension
	*/
	private String getMidletFilename(String id, String extension) {
		// Plain concatenation with no directory, e.g. "A123Z" + ".jar".
		return (id + extension);
	}

	// delete file
	static void fileDelete(String fileName) {
		NativeDeleteFile(fileName);
	}



	/**
	* Loads the Midlet Catalog into a Vector via a RecordStore
	*/
	static Vector loadMidletCatalog() {
		Vector catalog = new Vector();
		try {
// open RMS Catalog for AMS
			catRMS = RecordStore.openRecordStore(CATALOG_RMS, true); // true = create if needed

// import the RMS catalog into vector
			if (catRMS.getNumRecords() > 0) {
				// Each record holds the "key: value" text written by writeCatalog. Without a
				// comparator, record order is not defined, so catalog order may differ from record
				// ID order.
				RecordEnumeration re = catRMS.enumerateRecords(null, null, false);
				while(re.hasNextElement()) {
					MidletProperties prop;
					prop = new MidletProperties(null, new ByteArrayInputStream(catRMS.getRecord(re.nextRecordId())));
					MidletEntry entry = recoverMidletEntry(prop);
					catalog.addElement(entry);
				}
		
			}
		}	
		catch (RecordStoreException r) {
			// Returns whatever was read before the failure, possibly an empty vector.
			System.err.println("RecordStoreException during Catalog initialisation");
		}
	return catalog;
	}


	protected static MidletEntry recoverMidletEntry(MidletProperties properties) {
		MidletEntry entry = new MidletEntry();
		for (Enumeration e = properties.keys(); e.hasMoreElements();) {     // add all properties
			String key = (String)e.nextElement();
			String value = (String)properties.get(key);
			entry.put(key, value);
		}
		return entry;
	}

	
	/**
	* Deletes the specified file.
	*/
	private static synchronized native void NativeDeleteFile(String path);

		
	/**
	* Searches for a matching entry in the catalog.
	*
	* @param name the midlet name to match
	* @param vendor the midlet vendor to match
	*/
	public MidletEntry findMatchingEntry(String name, String vendor) {
		MidletEntry matchedMidlet = null;
		int entries = getMidletCount();
		int i;
		for (i = 0; i < entries; i++) {
			MidletEntry currentMidlet = getMidlet(i);
			String currMidletName = currentMidlet.getName();
			String currVendor = currentMidlet.getVendor(); 
			if ((name.equals(currMidletName)) && (vendor.equals(currVendor))) {
				matchedMidlet = currentMidlet;
				break;
			}
		}
		return matchedMidlet;
	}
	
// renames a file
	public static native int renameFile(String oldName, String newName);
				

	/**
	* Creates a new Midlet with fresh generated creator/midlet id.
	*/
	public MidletEntry createNewMidletEntry() {
		MidletEntry entry = new MidletEntry();
		entry.setMidletID(generateMidletID());
		entry.setCreatorID(new Integer(genCreatorID()).toString());
		try {
			// Only predicts the next ID; nothing is reserved. Two entries created before either is
			// written get the same record ID, so create and install one entry at a time.
			entry.setRecordID(new Integer(catRMS.getNextRecordID()).toString());
		}
		catch (RecordStoreNotOpenException rsno) {
			System.err.println("RecordStoreNotOpenException during Midlet Entry creation");
		}
		catch (RecordStoreException rse) {
			System.err.println("RecordStoreException during Midlet Entry creation");
		}

		return entry;
	}


	/**
	* Adds new midlet to the catalog and writes its catalog record.
	*/
	public void installMidlet(MidletEntry newEntry) throws AmsException {
		// A new entry is appended. An update takes over the old creator ID and record ID, so
		// writeCatalog overwrites the old record. The old PRC is removed and the new entry takes
		// the old position. If the old entry is gone, the new one is appended with its own IDs.
		if (newEntry.updatedMidlet == null) {
			//this is a new installation
			fCatalog.addElement(newEntry);
		}
		else {
			// this is an update
			int lastIndex = fCatalog.indexOf(newEntry.updatedMidlet);
			if (lastIndex == -1) {
				fCatalog.addElement(newEntry);
				// ToDo : consider the fact the midlet has
				// disappeared since check was done
			}
			else {
				MidletEntry oldEntry = getMidlet(lastIndex);
				newEntry.setCreatorID(oldEntry.getCreatorID());
				newEntry.setRecordID(oldEntry.getRecordID());
				fCatalog.removeElementAt(lastIndex);
				throwAwayMidlet(newEntry.updatedMidlet);
				fCatalog.insertElementAt(newEntry, lastIndex);
			}
		}
		writeCatalog(newEntry);
	}

	public void reportStatus(int statusCode,String URL) {
		
		// A null URL means no report is sent.
		if (URL == null) return;
	
		Connection con = null;
		try {
			// Open Connection to report URL
			con = Connector.open(URL);
			// POST is set only for HTTP; other output connections just receive the body.
			if (con instanceof HttpConnection)
				((HttpConnection)con).setRequestMethod("POST");
			String message=null;
			if (con instanceof OutputConnection) {
				DataOutputStream dos =((OutputConnection)con).openDataOutputStream();
				// Make up the Message to be sent back to the Reporting URL
				message = Integer.toString(statusCode) + " ";
				switch(statusCode) {
					case 900: 
							message += "Success";
							break;
					case 901:
							message += "Insufficient Memory";
							break;
					case 902: 
							message += "User Cancelled";
							break;	
					case 903: 
							message += "Loss of Service";
							break;	
					case 904: 
							message += "JAR size mismatch";
							break;
					case 905: 
							message += "Attribute Mismatch";
							break;
					case 906: 
							message += "Invalid Descriptor";
							break;
					case 907: 
							message += "Invalid JAR";
							break;
					case 908: 
							message += "Incompatible Configuration or Profile";
							break;
					case 909: 
							message += "Application authentication failure";
							break;
					case 910: 
							message += "Application authorization failure";
							break;
					case 911: 
							message += "Push registration failure";
							break;
					case 912: 
							message += "Deletion Notification";
							break;	
					default: break;
				}
				
				dos.write(message.getBytes());
				dos.close();
				// The exchange ends with the server's answer.
				if (con instanceof HttpConnection)
					((HttpConnection)con).getResponseCode();

			} else { 
				System.err.println(
					MidpMsg.getString("MidletCatalog.reportStatus.error.output_not_allowed", URL));
			}
		} catch (IOException ex) {
			System.err.println(
				    MidpMsg.getString("MidletCatalog.reportStatus.error.IOException",ex.getMessage()));
			ex.printStackTrace();
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	
	/**
	* Removes midlet from the catalog and deletes its PRC, record stores and catalog record.
	*/
	public void uninstallMidlet(MidletEntry currMidlet) throws AmsException {
		// Rejects null explicitly before looking anything up.
		if ((fCatalog == null) || (currMidlet == null)) throw new NullPointerException();
		
		int midletIndex = fCatalog.indexOf(currMidlet);
		if (midletIndex == -1) {
			throw new AmsException(
				255,
				MidpMsg.getString("MidletCatalog.uninstallMidlet.error.midlet_not_found"));
		}
		
		// check for delete notification, and fire if required
	if (MidletList.foundPrc(currMidlet.getName()))  {
		MidletProperties properties = currMidlet.getPropertiesFromPrc();
		String deleteNotifyURL = (String)properties.get("MIDlet-Delete-Notify");
	
		if (deleteNotifyURL!=null)
			reportStatus(912, deleteNotifyURL);
	}
			// now do the work of deletion
		deleteRecordStores(currMidlet);
		throwAwayMidlet(currMidlet);
		delCatalogEntry(currMidlet);
		fCatalog.removeElementAt(midletIndex);
	}
	
	/**
	* Writes the catalog and its midlets to a RMS.
	*/
	protected synchronized void writeCatalog(MidletEntry entry) throws AmsException {
		// Serialized as "key: value" lines, the same text loadMidletCatalog parses back.
		Enumeration e = entry.keys();
		String line = "";
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			String value = (String)entry.get(key);
			line += key + ": " + value + EOL;
		}
		boolean written = false;
		try {
			// A record ID equal to the store's next ID marks an unsaved entry; addRecord then
			// assigns exactly that ID. Otherwise the existing record is overwritten.
			if (Integer.parseInt(entry.getRecordID()) == catRMS.getNextRecordID()) {
				catRMS.addRecord(line.getBytes(), 0, line.getBytes().length);
			}
			else {
				catRMS.setRecord(Integer.parseInt(entry.getRecordID()), line.getBytes(), 0, line.getBytes().length);
			}
			written = true;
		}
		catch(java.lang.NumberFormatException e1) {
			System.err.println(e1.getMessage());
			System.err.println("NumberFormatException");
		}
		catch(InvalidRecordIDException r4) {
			System.err.println(r4.getMessage());
			System.err.println("InvalidRecordIDException");
		}
		catch(RecordStoreFullException r3) {
			System.err.println(r3.getMessage());
			System.err.println("RecordStoreFullException");
		}
		catch(RecordStoreNotOpenException r2) {
			System.err.println(r2.getMessage());
			System.err.println("RecordStoreNotOpenException");
		}
		catch(RecordStoreException r1) {
			System.err.println(r1.getMessage());
			System.err.println("RecordStoreException");
		}
		// A suite whose record is not written is not installed.
		if (!written) {
			throw new AmsException(3, MidpMsg.getString("InstallProcess.installPRC.error.prc_not_created", entry.getName()), (String) entry.getProperties().get("MIDlet-Install-Notify"));
		}
	}
	
	
	/**
	* Deletes all temporary midlet files (that is, the jad and jar
	* file from last download).
	*/
	public void throwAwayTemporaryFiles(MidletEntry entry) {
		// Deletes only the files recorded on the entry; missing keys are skipped.
		String jadFileName = (String)entry.get("MidletEntry.jad_file");
		if (jadFileName != null) {
			fileDelete(jadFileName);
		}
		String jarFileName = (String)entry.get("MidletEntry.jar_file");
		if (jarFileName != null) {
			fileDelete(jarFileName);
		}
	}

	public void throwAwayMidlet(MidletEntry entry) {
		// The PRC is named after the midlet name; an entry without a name removes nothing.
		String prcName = entry.getName();
		if (prcName != null) {
			removePrc(prcName);
		}
	}
	

	/**
	* Returns the number of all midlets in the catalog.
	*/
	public int getMidletCount() {
		return fCatalog.size();
	}

	/**
	* Returns the midlet at the given position.
	*/
	public MidletEntry getMidlet(int position) {
		return (MidletEntry)fCatalog.elementAt(position);
	}


	// Remove Palm Style RMS
	public void deleteRecordStores(MidletEntry currentMidlet) {
		String midletName = currentMidlet.getName();
		try {
			// Record stores are keyed by name, vendor and the "j9pa" code, the same value
			// Jar2Prc.convert passes to createPRC.
			MidletLoader.deletePalmRecordStores(midletName, currentMidlet.getVendor(), (int)Jar2Prc.getResType("j9pa"));
			MidletLoader.deletePalmMidletSuite(midletName);
		} catch (IOException ioe) {
			System.err.println(MidpMsg.getString("MidletCatalog.deleteRecordStores.error.RecordStoreException"));
		} catch (IllegalArgumentException noMetadata) {
			// the suite has no metadata
		}
	}

	private void delCatalogEntry(MidletEntry currentEntry) {
		// A missing or non-numeric record ID throws NumberFormatException here, outside the try.
		int recID = Integer.parseInt(currentEntry.getRecordID());
		try 
		{
			catRMS.deleteRecord(recID);
		}
		catch (RecordStoreNotOpenException re3) {
			System.err.println("RecordStoreNotOpenException when deleting AMS Catalog RMS Entry");
		}
		catch (InvalidRecordIDException re2) {
			System.err.println("InvalidRecordIDException when deleting AMS Catalog RMS Entry");
		}	
		catch (RecordStoreException re1) {
			System.err.println("RecordStoreException when deleting AMS Catalog RMS Entry");
		}						
	}

	public void close() {
	}

	private synchronized void loadCatalog() {
		fCatalog = loadMidletCatalog();
	}

    // remove PRC file from Palm
	private void removePrc(String PRCName) {
		try
		{
			removePrcImpl(PRCName);
		}
		catch (IOException e)
		{
			System.err.println(e.getMessage());
		}
	}

//! prototype of the functions to access the imported JAVA object. 
	private native void removePrcImpl(String DBname) throws IOException;
}
