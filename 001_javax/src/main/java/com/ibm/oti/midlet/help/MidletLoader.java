package com.ibm.oti.midlet.help;

import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Palm specific storage of midlet suite metadata and record stores.
 */
public final class MidletLoader {

    private MidletLoader() {
    }

    /**
     * Initializes the native Palm support and returns the Palm
     * application's creator id.
     */
    private static native int initPalmImpl();

    /**
     * Deletes the Palm record stores of the <code>suiteName</code> midlet
     * suite that belong to the given creator id.
     */
    private static native void deleteRMSPalmImpl(int creator, String suiteName);

    private static Object lock = new Object();
    private static String uniqueID;
    private static int palmCreatorId;

    public static int getPalmCreatorId() {
        synchronized (lock) {
            if (uniqueID == null)
                init(null, null);
        }
        return palmCreatorId;
    }

    /**
     * The PalmApplicationDBName is the name to use for the Palm Database name.
     */
    private static String palmAppDBName = null;

    public static String getPalmAppDBName() {
    	if (palmAppDBName == null)
    	    palmAppDBName = VM.getSystemPropertyBytes("com.ibm.oti.palmappdbname");
    	return palmAppDBName;
    }

    /**
     * Returns the id of the currently executing midlet suite; the argument
     * is ignored.
     */
    public static String getRMSSuiteId(int suiteID) {
	    return getMidletSuiteId();
    }

    /**
     * Makes the necessary call to manage the native Palm interface for
     * deleting Palm record stores.
     */
    public static void deletePalmRecordStores(String suiteName,
	    String suiteVendor, int creatorId) {
	if (!VM.callerIsBootstrap()) {
	    throw new SecurityException();
	}
	String suiteId = getMidletSuiteId(suiteName, suiteVendor);
	deleteRMSPalmImpl(creatorId, suiteId);
    }

    private static native int createMetaPalmImpl(String uniqueName,int creatorId,
						 String lookupName, int[] out);
    private static native int saveMetaPalmImpl(int database, int classType, String[] table);
    private static native String[] getMetaPalmImpl(int database, int classType);
    private static native int findMetaPalmImpl(String midletSuiteId,int classType);
    private static native int listMetaPalmImpl(Object[] names,int[] creatorIds);
    private static native int deleteMetaPalmImpl(int database);

    /**
     * Metadata cache for quick lookup of a midlet's class metadata. 
     */
    private static Hashtable metadataCache = new Hashtable(7);

    /**
     * This table maps class names to the type ids that are used by Palm
     * apps to identify metadata entries.
     */
    private static Hashtable knownClassNames = new Hashtable(7);

    /**
     * Maps midlet suite lookup names to the Integer ids of their Palm
     * metadata databases -- 1 per midlet suite.
     */
    private static Hashtable midletSuiteIds = new Hashtable(7);

    static final int defaultListSize = 50;

    /**
     * Metadata attributes.
     */
    public static final class Metadata {
	/**
	 * The metaClassName is the name of this metadata class.
	 * @see setEntry()
	 * @see getEntry()
	 * @see removeEntry()
	 * @see keys()
	 * @see clear()
	 */
	private String metaClassName;

	/**
	 * midletSuiteId is the symbolic name of this Metadata class.
	 */
	private String midletSuiteId;

	/**
	 * The type refers to an entry in the knownClassNames table
	 * which identifies the name of this metadata table when
	 * stored in Palm via midletSuiteId.
	 */
	private int type;

	/**
	 * databaseID is the Palm DB handle to this metadata set.
	 */
	private int databaseID;

	/**
	 * This table holds the attributes for a particular metadata table that
	 * the metadata object represents.
	 */
	private Hashtable metadataTable;

	/**
	 * A flag to to indicate if this metadata object is dirty or not.
	 */
	private boolean dirty = false;

	/**
	 * Builds up the metadata data structure to represent a class type in
	 * a particular midlet suite.
	 *
	 * @param metaClassName The metaClassName is the symbol that will be used to identify
	 *      the metadata that this object manages.
	 * @param midletSuiteId The midletSuiteId is the name of this midletSuite
	 */
	private Metadata(String metaClassName, String midletSuiteId) {
	    this.metaClassName = metaClassName;
	    this.midletSuiteId  = midletSuiteId;
	}

	/**
	 * Returns the value of the attribute <code>attributeName</code>.
	 *
	 * @param   attributeName the attribute name
	 * @return  the attribute value.  <code>null</code> if 
	 * <code>attributeName</code> is not a registered name.
	 *
	 * @see setEntry
	 * @see removeEntry
	 */
	public String getEntry(String attributeName) {
	    return (String)metadataTable.get(attributeName);
	}
	
	/**
	 * Set the value of the attribute named <code>attributeName</code> to 
	 * <code>attributeValue</code>.
	 * This queues up an update action at the next call to <code>save()</code>
	 *
	 * @param attributeName the attribute name.
	 * @param attributeValue the attribute value.
	 *
	 * @see getEntry
	 * @see removeEntry
	 */
	public void setEntry(String attributeName, String attributeValue) {
	    String av;
	    synchronized (lock) {
		av = (String) metadataTable.get(attributeName);
		if (!attributeValue.equals(av)) {
		    metadataTable.put(attributeName, attributeValue);
		    dirty = true;
		}
	    }
	}
	
	/**
	 * Remove the attribute named <code>attributeName</code> from this metadata
	 * class
	 * This queues up an update action at the next call to <code>save()</code>
	 * 
	 * @param attributeName the attribute name to remove.
	 * @see getEntry
	 * @see setEntry
	 */
	public void removeEntry(String attributeName) {
	    synchronized (lock) {
		Object p = metadataTable.remove(attributeName);
		if (p != null) {
		    dirty = true;
		}
	    }
	}
	
	/**
	 * Enumerate over all the key attributes of this metadata class.
	 * This is useful for finding the matching attribute keys so that
	 * match string keys can be retrieved in turn with <code>getEntry()</code>.
	 *
	 * @see getEntry
	 */
	public Enumeration keys() {
	    return metadataTable.keys();
	}
	
	/**
	 * Clear the metadata table.
	 * 
	 * @see save
	 */
	public void clear() {
	    synchronized (lock) {
		metadataTable.clear();
		dirty = true;
	    }
	}

	/**
	 * Save the contents of the meta data to this objects persistent store
	 * if it has been modified since the last save.
	 */
	public void save() throws IOException {
	    synchronized (lock) {
		if (dirty) {
		    MidletLoader.saveMetadata(this);
		    dirty = false;
		}
	    }
	}
    }
    /**
     * Writes all attributes in the metadata table of a particular metadata
     * object to its Palm database.
     */
    private static void saveMetadata(Metadata md)
	throws IOException {

	synchronized (lock) {
	    int i = 0;

	    /*
	     * Construct a String[] of attributes to save off
	     */
	    String[] attrs = new String[md.metadataTable.size() * 2];
	    Enumeration ek = md.metadataTable.keys();
	    Enumeration ev = md.metadataTable.elements();
	    
	    while (ek.hasMoreElements()) {
		attrs[i++] = (String)ek.nextElement();
		attrs[i++] = (String)ev.nextElement();
	    }
	    
	    int result = saveMetaPalmImpl(md.databaseID, md.type,attrs);
	    if (result !=0) {
		throw new IOException("Cannot save: "+md.metaClassName+
				      " for: "+md.midletSuiteId+"/"+
				      md.databaseID+" error: "+result);
	    }
	    return;
	}
    }
	
    private static short count = 0;


    private static int internalFindMidletSuite(String midletSuiteId) {
	Integer t = (Integer)midletSuiteIds.get(midletSuiteId);
	int databaseID;

	if (t == null) {
	    databaseID = findMetaPalmImpl(midletSuiteId, 0);
	    if (databaseID == 0) {
		throw new IllegalArgumentException("Unknown midlet suite: "+midletSuiteId);
	    }
	    midletSuiteIds.put(midletSuiteId,new Integer(databaseID));
	} else {
	    databaseID = t.intValue();
	}
	return databaseID;
    }

    /**
     * Deletes the metadata database of the named suite.
     */
    public static void deletePalmMidletSuite(String midletSuiteId) throws IOException {

	if (!VM.callerIsBootstrap()) {
	    throw new SecurityException();
	}

	synchronized (lock) {
	    int databaseID = internalFindMidletSuite(midletSuiteId);
	    
	    int result = deleteMetaPalmImpl(databaseID);
	    if (result != 0) {
		throw new IOException("Could not delete: "+databaseID+" error: "+result);
	    }
	    /* A suite installed again under the id gets a new database */
	    midletSuiteIds.remove(midletSuiteId);
	    for (Enumeration e = knownClassNames.keys(); e.hasMoreElements();) {
		metadataCache.remove(midletSuiteId + "/" + e.nextElement());
	    }
	}
	return;
    }

    public static Hashtable listPalmMidletSuites() {

	if (!VM.callerIsBootstrap()) {
	    throw new SecurityException();
	}

	synchronized (lock) {
	    Hashtable ht;
	    Object[] names = new Object[defaultListSize];
	    int[] creators = new int[defaultListSize-2];
	    int count = MidletLoader.listMetaPalmImpl(names, creators);
	    /*
	     * We leave a chunky 33% for expansion in the hashtable,
	     * and start really small.
	     */
	    ht = new Hashtable(count * 4 / 3 + 12);
	    
	    Object[] nms = names;
	    int[] crts = creators;
	    int c = 0;
	    
	    for (int i = 0; i < count; i++) {
		/* The last two slots of a names array chain to the next
		 * names and creators arrays. */
		if (c == (nms.length - 2)) {
		    crts = (int[]) nms[c + 1];
		    nms = (Object[]) nms[c];
		    c = 0;
		}
		
		ht.put(nms[c], new Integer(crts[c]));
		c++;
	    }
	    
	    return ht;
	}
    }
	
    /**
     * Creates, if it does not exist yet, the metadata database for a midlet
     * suite. A null name defaults to the Palm application DB name or, failing
     * that, to the creator id.
     *
     * @param midletSuiteId is the name of this suite.
     * @return The database ID to be used to manage this database's lifespan.
     */
    public static int createPalmMidletSuiteMetadata(String midletSuiteId, int creationId)
	throws IOException {

	if (!VM.callerIsBootstrap()) {
	    throw new SecurityException();
	}

	synchronized (lock) {
	    if (creationId == 0) {
		creationId = getPalmCreatorId();
	    }
	    /*
	     * If a metadataDBName was not provided, then assume that
	     * the callers is the default recordStore database creator
	     */
	    if (midletSuiteId == null) {
		if ((midletSuiteId = getPalmAppDBName()) == null) {
		    midletSuiteId = String.valueOf(creationId);
		}
	    }
	    
	    int databaseID = findMetaPalmImpl(midletSuiteId, 0);
	    if (databaseID == 0) {
		String uniqueName = "J9MS " + System.currentTimeMillis() + count++;
		int[] s = new int[1];
		int result =  createMetaPalmImpl(uniqueName,creationId, midletSuiteId,s);
		if (result != 0) {
		    throw new IOException("Cannot create "+midletSuiteId+" metadata: "+creationId+" error: "+result);
		}
		databaseID = s[0];
	    }
	    
	    MidletLoader.midletSuiteIds.put(midletSuiteId, new Integer(databaseID));
	    return databaseID;
	}
    }

    /**
     * Return a metadata class entity for access of the particular midlet suite
     * meta data.
     *
     * If <code>midletSuiteId</code> is null and there is no metadata database
     * for the default name yet, then it is created.
     *
     * @param midletSuiteId  the name of the midlet suite that this class
     *		metadata object represents.
     * @param metaClassName  the name of the class that is managed in this
     *		metadata object.
     * @return              the corresponding metadata that fits the specific
     *		class name in the particular midlet suite.
     */
    public static Metadata getMetadataClass(String midletSuiteId, String metaClassName) {
	boolean lazy = false;

	if (!VM.callerIsBootstrap()) {
	    throw new SecurityException();
	}

	synchronized (lock) {

	    if (midletSuiteId == null) {
		lazy = true;
		if ((midletSuiteId = getPalmAppDBName()) == null) {
		    midletSuiteId = String.valueOf(getPalmCreatorId());
		}
	    }

	    /* If it's already cached, then it is extant; each suite has its own */
	    String cacheKey = midletSuiteId + "/" + metaClassName;
	    Metadata metadata = (Metadata)metadataCache.get(cacheKey);
	    
	    if (metadata != null) {
		return metadata;
	    }
	    
	    /*
	     * Ensure that the class can exist.  Determine its type.
	     */
	    Integer t = (Integer)MidletLoader.knownClassNames.get(metaClassName);
	    if (t == null) {
		throw new IllegalArgumentException("Unknown metadata class name: "+metaClassName);
	    }
	    
	    
	    int databaseID = 0;
	    
	    try {
		databaseID = MidletLoader.internalFindMidletSuite(midletSuiteId);
	    } catch (IllegalArgumentException e) {
	    }
	    
	    if (databaseID == 0 && lazy) {
		try {
		    databaseID = createPalmMidletSuiteMetadata(midletSuiteId, getPalmCreatorId());
		} catch (IOException ee) {
		    System.err.println("MidletLoader.getMetadataClass: "+ee);
		}
	    }
	    String[] table = (String[])null;
	    
	    if (databaseID != 0) {
		table = getMetaPalmImpl(databaseID,t.intValue());
	    }
	    metadata = new Metadata(metaClassName,midletSuiteId);
	    metadata.databaseID = databaseID;
	    metadata.type = t.intValue();
	    
	    if (table != null) {
		metadata.metadataTable = new Hashtable(table.length * 2 / 3 + 15);
		for (int i = 0; i < table.length; i+=2) {
		    metadata.metadataTable.put(table[i],table[i+1]);
		}
	    } else {
		/*
		 * No stored entries were found, so the data table starts empty.
		 */
		metadata.metadataTable = new Hashtable(15);
	    }
	    metadataCache.put(cacheKey,metadata);
	    return metadata;
	}
    }

	private static final int vmCreatorId  = 1782149217;

	private static final String METADATA_CLASS_PERMISSIONMODE = "perm";

	static {
	    /* Initialize an association table */
	    MidletLoader.knownClassNames.put(METADATA_CLASS_PERMISSIONMODE, new Integer(vmCreatorId+12));
	    MidletLoader.knownClassNames.put("com.ibm.ive.midp.IMIDletPermissions",new Integer(1782148464));
	    MidletLoader.knownClassNames.put("AMS",new Integer(1782145389));
	}

	public static void init(String midletName, String midletVendor) {
	    if (!VM.callerIsBootstrap()) {
		throw new SecurityException();
	    }

	    palmCreatorId = initPalmImpl();
	    // Without explicit values, build the unique ID of the midlet
	    // from the suite name and vendor system properties.

	    if (midletName == null) {
		midletName = System.getProperty("com.ibm.oti.midlet.suitename");
		midletVendor = System.getProperty("com.ibm.oti.midlet.vendorname");
		if (midletName == null || midletVendor == null) {
		    midletName = "Unknown";
		    midletVendor = "IBM";
		}
	    }
	    synchronized (lock) {
		uniqueID = midletName + "-" + midletVendor;
	    }
	}

    /**
     * Returns the unique ID for the currently executing midlet suite.
     */

	public static String getMidletSuiteId() {
	    synchronized (lock) {
		if (uniqueID == null) {
		    init(null, null);
		}
	    }
	    return uniqueID;
	}
    
	public static String getMidletSuiteId(String midletName, String midletVendor) {
	    return midletName + "-" + midletVendor;
	}
    
	/**
	 * Returns the stored permission mode for a particular permission,
	 * or 0 when no entry is stored.
	 */
    
	public static int getPermissionMode(String permName) {
	    return getPermissionMode(null,permName);
	}

	public static int getPermissionMode(String midletSuiteId, String permName) {

	    String value = MidletLoader.getMetadataEntry(midletSuiteId, METADATA_CLASS_PERMISSIONMODE, permName);
	    if (value == null) {
		return 0;
	    }
	    return Integer.parseInt(value);
	}

	public static String getMetadataEntry(String midletSuiteId, String metaClassName, String entryName) {
	    synchronized (lock) {
		Metadata md = MidletLoader.getMetadataClass(midletSuiteId,metaClassName);
		return md.getEntry(entryName);
	    }
	}
    
	public static void setPermissionMode(String permName, int mode) {

	    if (!VM.callerIsBootstrap()) {
		throw new SecurityException();
	    }
	    setPermissionMode(null, permName, mode);
	}

	public static void setPermissionMode(String midletSuiteId, String permName, int mode) {

	    if (!VM.callerIsBootstrap()) {
		throw new SecurityException();
	    }

	    /* Mode 0 is what a missing entry reads as, so it is stored
	     * by removing the entry.
	     */
	    if (mode == 0) {
		removeMetadataEntry(midletSuiteId, METADATA_CLASS_PERMISSIONMODE, permName);
	    } else {
		setMetadataEntry(midletSuiteId, METADATA_CLASS_PERMISSIONMODE, permName, Integer.toString(mode));
	    }
	    return;
	}

	public static void setMetadataEntry(String midletSuiteId, String metaClassName, String entryName,
					    String entryValue) {

	    if (!VM.callerIsBootstrap()) {
		throw new SecurityException();
	    }

	    synchronized (lock) {
		Metadata md = MidletLoader.getMetadataClass(midletSuiteId, metaClassName);
		md.setEntry(entryName, entryValue);
		try {
		    md.save();
		} catch (IOException ee) {
		    System.err.println("MidletLoader.setMetadataEntry: "+ee);
		}
	    }
	}

	public static void removeMetadataEntry(String midletSuiteId, String metaClassName, String entryName) {
	    if (!VM.callerIsBootstrap()) {
		throw new SecurityException();
	    }

	    synchronized (lock) {
		Metadata md = MidletLoader.getMetadataClass(midletSuiteId, metaClassName);
		md.removeEntry(entryName);
		try {
		    md.save();
		} catch (IOException ee) {
		    System.err.println("MidletLoader.removeMetadataEntry: "+ee);
		}
	    }
	}
    }
