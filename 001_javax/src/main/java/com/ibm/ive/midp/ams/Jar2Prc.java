package com.ibm.ive.midp.ams;

import com.ibm.oti.connection.file.FileInputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

//! Java wrapper class for creation of PRC databases for the Palm AMS

public class Jar2Prc
{
//! Vectors to store clas and rsrc record IDs
//  and avoid conflicts
	private Vector clasIDs = new Vector();
	private Vector rsrcIDs = new Vector();
	/**
	 * Upper bound on the byte length of each Clas or Clat resource; class content longer than this
	 * is split across several resources.
	 */
	private static final int maxResourceSize = 65536 - 31;
	
//! Databases flags definitions
	public static final int dbFlagResource       = 0x0001;   // this is a resource database
	public static final int dbFlagLaunchableData = 0x0200;   // this is for internal use only
	public static final int dbFlagBundle         = 0x0800;   // this is for internal use only (K5 and earlier)
	public static final int dbFlagNoCopy         = 0x0040;    // do not copy this database
	public static final int dbFlagBackup         = 0x0008;    // device-independent backup using memHandle

//! hash of the resource name, used as the starting resource ID
	private short getHash(String in) {
		// Rolling hash kept in 16 bits, so it wraps on long names. Example: "AB" gives 0*5+65 =
		// 65, then 65*5+66 = 391.
		short hash = 0;
		int i;
		for (i = 0;i < in.length();i++)
			hash = (short)((int)hash * 5 + (int)in.charAt(i));
		return hash;
	}
//! method to find an available id in the Vector in input
	private short createId(String name, Vector occupiedIDs) { 
		// Starts at the name hash and steps up until it finds a free ID, so equal or colliding
		// names get consecutive IDs. The short wraps from 32767 to -32768. IDs are unique only
		// within the vector passed in, per instance.
		short ID = getHash(name);
		// while result already in cached
		while (occupiedIDs.contains(new Short(ID)))
		{
			ID++;
		}
		// add result to cache
		occupiedIDs.addElement(new Short(ID));
		return ID;
	}

	
//! convert everything
//  only the version of the application is collected by
//  other means as it is available in the JAD file only
	public void convert (String installName, String JARfileName,
									     String JADfileName,
									     int creatorID, String version) throws IOException	{
		// Builds the database in a fixed order: database, splash bitmap, JAD, manifest, other JAR
		// entries, version, and flags last. Any IOException stops the conversion and goes to the
		// caller.
		byte[] contents;
		try
		{
// create the PRC file and give the JMid tag to it
			createPRC(installName, (int)getResType("j9pa"), "JMid");
			// create default splash screen - it's a constant
			byte[] bmpData = {0x0, 0x1,
										    0x0, 0x1,
										    0x0, 0x2,
										    0x0, 0x0,
										    0x1,
										    0x1,
										    0x0, 0x0,
										    0x0, 0x0,
										    0x0, 0x0,
										    0x0, 0x0};
			contents = bmpData;
			int resID = Integer.parseInt("07d2", 16);
			addResource(installName, "Tbmp", resID, contents, contents.length);
// add JAD, if any
			if (JADfileName != null)
				try
				{
					// Only a missing JAD is tolerated here. Any other IOException falls through to
					// the outer catch and stops the conversion.
					FileInputStream fin = new FileInputStream(JADfileName);
					byte [] jadBuf = new byte[fin.available()];
					fin.read(jadBuf);
					fin.close();
					fin.close();
					addResource(installName, "mJad", 0, jadBuf, jadBuf.length);
				}
				catch (ConnectionNotFoundException e)
				{
					System.err.println("Error when adding mJad resouce : Jad File not found");
				}
 			Vector cat = (Zip.getCatalog(JARfileName));
			Enumeration e = cat.elements();
			Vector todo = new Vector();
			// The manifest is added first so it claims its Rsrc ID before any other entry. The
			// loop skips it, comparing without regard to case.
			createResource(installName, JARfileName, "META-INF/MANIFEST.MF");
			while (e.hasMoreElements())
			{
				String entryname = (String)e.nextElement();
				if ((entryname.endsWith("/")) || (entryname.equalsIgnoreCase("META-INF/MANIFEST.MF"))) {
				    // ignore directories and manifest file
   				}
				else if (entryname.endsWith(".class"))
				{
					// Drops the 6-character ".class" suffix.
					String classname = entryname.substring(0, entryname.length() - 6);
					byte name[] = classname.getBytes();
					byte data[] = Zip.read(JARfileName, entryname);
					// Layout is the class name, five zero bytes, then the class file. Example:
					// name "a/B" (3 bytes) with a 100-byte class gives 108 bytes.
					byte content[] = new byte[data.length + name.length + 5];
					System.arraycopy(name, 0, content, 0, name.length);
					for (int i=0; i<5; i++) {
						content[name.length+i] = 0;
					}
					System.arraycopy(data, 0, content, name.length+5, data.length);
					int i = 0;
					short id, first_id; 
					id = first_id = createId(classname, clasIDs);
                    short nextId = 0;
					// The first chunk, up to maxResourceSize bytes, becomes "Clas" under first_id.
					// Each later chunk becomes "Clat", carrying a 2-byte next-ID header and up to
					// maxResourceSize-2 payload bytes. The last Clat points to itself. Example:
					// 70000 bytes gives Clas of 65505 bytes, then one Clat of 4497 bytes under
					// first_id whose header holds first_id.
					while (i < content.length)
					{
						if (i == 0)
						{
							int len = (content.length - i > maxResourceSize) ? maxResourceSize : content.length - i;
							contents = new byte[len];
							System.arraycopy(content, i, contents, 0, len);
							i = i + len;
							addResource(installName, "Clas", id, contents, contents.length);
						}
						else
						{
							int len = (content.length - i + 2 > maxResourceSize) ? maxResourceSize : content.length - i + 2;
							contents = new byte[len];
	                      	System.arraycopy(content, i, contents, 2, len - 2);
							i = i + len - 2;
							if (i < content.length)
							{
                                nextId = createId(classname, clasIDs);
							}
							else
							{
								nextId = id;
							}
							// Next ID stored big-endian, high byte first.
							contents[0] = (byte)(nextId >> 8);
							contents[1] = (byte)nextId;
							addResource(installName, "Clat", id, contents, contents.length);
							id = nextId;
						}
					}
				}
				else // not a class
					createResource(installName, JARfileName, entryname);
			}
// create the version resource
			setVersionResource(installName, version);
// set all needed flags in the database
			setPRCflag(installName);
		}
		catch (IOException e) {
			System.err.println("IO Exception when writing to DB");
			System.err.println(e.getMessage());
			System.err.println(e.toString());
			throw e;
		}
	}	

//! return type of resource
	public static long getResType(String source)
	{
		long result;
		int i;
		int k;
		// Packs the characters big-endian into a four-character code. Example: "Clas" = 'C'*256^3
		// + 'l'*256^2 + 'a'*256 + 's'. power only covers exponents 0 to 3, so names must be at
		// most four characters.
		result = 0x000000;
		k = source.length()-1;
		for (i = 0;i < source.length()-1;i++)
		{
			result = result + power(256, k) * (int)source.charAt(i);
			k--;
		}
		result = result + (int)source.charAt(i);
		return result;
	}
	
	private static long power(int value, int exp)
	{
		if (exp == 0) return 1;
		if (exp == 1) return value;
		if (exp == 2) return value*value;
		return value*value*value;
	}

//! call the C function to create and open the PRC Database
	private void createPRC(String DBName, int creator, String type) throws IOException
	{
		try
		{
			createDBImpl(DBName, creator, getResType(type));
		}
		catch (IOException e) {
			System.err.println("Problems during PRC DB creation");
			System.err.println(e.getMessage());
			throw e;
		}
	}
	
//! add new entry to the prc database (generic version)	
	private void createResource(String prcname, String jarname, String entryname) throws IOException	{
		byte name[] = entryname.getBytes();
		byte data[] = Zip.read(jarname, entryname);
		// An entry Zip.read returns null for is skipped and reserves no ID.
		if (data != null) {
			// Layout is entry name, one zero byte, then the entry data.
			byte content[] = new byte[name.length + data.length + 1];
			System.arraycopy(name, 0, content, 0, name.length);
			content[name.length] = 0;
			System.arraycopy(data, 0, content, name.length+1, data.length);
			short ID;
			ID = createId(entryname, rsrcIDs);
			addResource(prcname, "Rsrc", ID, content, content.length);
		}
	}

//! call the C function to add a resource to the Database
	private void addResource(String DBName, String type, int resID, byte buffer[], int inputLen) throws IOException
	{
		try {
			addResourceImpl(DBName,
					getResType(type),
	   				resID,
					buffer,
					inputLen);
		}
		catch (IOException e) {
			System.err.println("Problems when adding Resource");
			System.err.println(e.getMessage());
			throw e;
		}
	}
	
//! set flags in the prc database header
	private void setPRCflag(String PRCName) throws IOException
	{
		try
		{
			// The flags are distinct single bits, so the sum equals their OR: 0x0A49.
			int flag = (dbFlagResource + dbFlagLaunchableData + dbFlagBundle + dbFlagNoCopy + dbFlagBackup);
			setPRCflagImpl(PRCName, flag);
		}
		catch (IOException e)
		{
			System.err.println("Problems during setting PRC DB flags");
			throw e;
		}
	}

	private void setVersionResource(String prcname, String version) throws IOException {
		// Version stored NUL-terminated as tver resource 1.
		addResource(prcname, "tver", 1, (version+'\0').getBytes(), (version+'\0').getBytes().length);
	}
	
//! prototype of the functions to access the imported JAVA object. 
	private native void createDBImpl(String DBName, int creator, long type) throws IOException;
	private native void addResourceImpl(String DBName, long type, int resID, byte buffer[], int inputLen) throws IOException;
	private native void setPRCflagImpl(String DBName, int flag) throws IOException;
	

}
