package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.IAppManager;
import com.ibm.ive.midp.IMIDletAccessor;
import com.ibm.ive.midp.MIDletManager;
import com.ibm.ive.midp.MidletProperties;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.security.midp.UserPermissionAgent;
import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Launches a MIDlet and manages its life cycle and its Displays.
 */

class AppManager implements IAppManager {

	static AppManager gAppManager;
	MIDlet fMIDlet;
	IMIDletAccessor fAccessor;
	String fMIDletName;
	String fVendorName;
	
	static MidletProperties gProperties;
	private int fInstanceCount = 0;
	
	boolean fMIDletDestroyedCalled = false;

	static final int EXIT_CODE_RETURN_TO_MIDLET_LIST = 0;
	static final int EXIT_CODE_EXIT_TO_LAUNCHER = 1;
	static int gExitCode = EXIT_CODE_EXIT_TO_LAUNCHER;

	private static boolean gMidpIs10 = false;
	
 	private static final String UNTRUSTED_SECURITY_DOMAIN = "untrusted";
	
	
	public AppManager() {

		MIDletManager.initialize(this);
	
	}

	public String[] getMIDletNames() {
		return null;
	}
	public MIDlet getCurrentMIDlet() {
		return fMIDlet;
	}

	/**
	 * True until incrementInstanceCount has been called twice.
	 */
	public boolean instantiationAllowed() {
		if (fInstanceCount <= 1)
			return true;
		else
			return false;
	}
	
	public void incrementInstanceCount() {
		fInstanceCount++;
	}
	
	public void launch(int index) {
	}

	public Hashtable getProperties() {
		if (gProperties == null) {
			initializeProperties();
		}
		return gProperties;
	}

	/**
	 * Loads the JAD and manifest properties and reads the MIDP version,
	 * MIDlet name and vendor from them.
	 */
	void initializeProperties() {
		InputStream manifest = getClass().getResourceAsStream("/META-INF/MANIFEST.MF");
		InputStream jadFileStream = VM.getJadAsStream();
		if (jadFileStream == null) {
			jadFileStream = getClass().getResourceAsStream("/" + getJadFileName());
		} 
			
		// gProperties is assigned before the profile lookup below, which goes through
		// gAppManager.getProperties(). Being non-null, it is returned without loading again.
		// gAppManager must already be set, as main does.
		gProperties = new MidletProperties();
		gProperties.loadProperties(jadFileStream, manifest);

		// Determine MIDP version
		String profileName = (String)gAppManager.getProperties().get("MicroEdition-Profile");
		// The profile is compared case-insensitively, so "midp-1.0" also counts as MIDP 1.0. A
		// missing or any other profile is treated as MIDP 2.0 or later.
		gMidpIs10 = (profileName != null && profileName.toUpperCase().equals("MIDP-1.0"));
		
		fMIDletName = (String)gProperties.get("MIDlet-Name");
		fVendorName = (String)gProperties.get("MIDlet-Vendor");
		// The suite's record stores are those of its name and vendor.
		MidletLoader.init(fMIDletName, fVendorName);
	}	

	/**
	 * @return The MIDP Version of the running MIDlet:  MIDP1.0 or >=MIDP2.0
	 */
	static boolean isMidp10()
	{
		return gMidpIs10;
	}

	/** 
	 * Called when a MIDlet has been destroyed. Removes its Display and
	 * stops the event loop when no Displays remain.
	 */	
	public void midletDestroyed(MIDlet midlet) {

		fMIDletDestroyedCalled = true;

		// Default is exit to launcher; a destroyed MIDlet returns to the MIDlet list instead.
		gExitCode = EXIT_CODE_RETURN_TO_MIDLET_LIST;
			

// Nothing to do if there are no MIDlets.

		if (Display.gMIDlets[0] == null)
			return;

// Find the index for this MIDlet.
		
		int i;
		// The midlet must be present in gMIDlets; the scan stops only on a match.
		for (i = 0; midlet != Display.gMIDlets[i]; i++);
		

// Get rid of the Display object.		

		Display.gDisplays[i].fPeer.close();
		Display.gDisplays[i].fPeer.dispose();
		Display.gMIDlets[i] = null;
		Display.gDisplays[i] = null;

// Move the last MIDlet and Display over this MIDlet and Display.

		if (Display.gMIDlets[i + 1] != null) { // if we're not at the end
			int j;
			// Moving the last entry into the hole keeps the arrays packed, so gMIDlets[0] == null
			// still means none are left. Order is not kept. E.g. [A,B,C,D] removing B: j stops at
			// 4, --j is 3, giving [A,D,C,null].
			for (j = i + 1; j < Display.gMIDlets.length &&
					Display.gMIDlets[j] != null; j++);
			Display.gMIDlets[i] = Display.gMIDlets[--j];
			Display.gDisplays[i] = Display.gDisplays[j];
			Display.gMIDlets[j] = null;
			Display.gDisplays[j] = null;
		}

// Get rid of the event loop if there are no more Displays/MIDlets.

		if (--Display.gNumDisplays == 0)
			Device.stopEventLoop();

	}

	/**
	 * Splits on commas and trims spaces and tabs from both ends of each item, e.g. " a, b" gives
	 * "a" and "b". Callers pass only non-empty text.
	 */
	private void tokenizeProperty(String txt, Vector vec) {
		int index = 0;
		int nextIndex;
		while (index < txt.length()) {
			while (txt.charAt(index)==' '||txt.charAt(index)=='\t')
				++index; // skip white space at the front
			nextIndex = txt.indexOf(',', index+1);
			if (nextIndex == -1)
				nextIndex = txt.length();
			// strip white space at the end
			while (txt.charAt(nextIndex-1)==' '||txt.charAt(nextIndex-1)=='\t')
				--nextIndex;
			// add it to the vector
			String permission = txt.substring(index, nextIndex);
			vec.addElement(permission);
			index = nextIndex + 1; // skip the comma
		}
	}

	/**
	 * Required permissions come first, then optional ones, in one array; empty when neither
	 * attribute is set.
	 */
	private String[] parseJadPermissions() {
		Vector vec = new Vector();

		// MIDlet-Permissions
		String tmpString = (String)gProperties.get("MIDlet-Permissions");
		if (tmpString != null && tmpString.length() != 0)
			tokenizeProperty(tmpString, vec);
		
		// MIDlet-Permissions-Opt
		tmpString = (String)gProperties.get("MIDlet-Permissions-Opt");
		if (tmpString != null && tmpString.length() != 0)
			tokenizeProperty(tmpString, vec);
			
		// copy into the permissions array
		String[] jadPermissions = new String[vec.size()];
		vec.copyInto(jadPermissions);

		return jadPermissions;
	}
		
	/**
	 * Gets the name of the security domain of the given midlet. If there is no
	 * such security domain value assigned, the untrusted domain is used.
	 * 
	 * @return The assigned securityDomain name of the given midlet.
	 */
	String getSecurityDomain(String midletName, String midletVendor) {
		String protectionDomain = null;
		if (midletName == null)
			return UNTRUSTED_SECURITY_DOMAIN;
		
		MidletLoader.Metadata metadata = MidletLoader.getMetadataClass(null, "AMS");
		if (metadata == null)
			return UNTRUSTED_SECURITY_DOMAIN;
		// A domain already stored in the AMS metadata wins over the system property.
		protectionDomain = metadata.getEntry("domain");
		if (protectionDomain != null)
			return protectionDomain;
		
		protectionDomain = System.getProperty("jad2prc.verify.protectiondomain");
		if (protectionDomain != null) {
			// Stored so later calls find it in the metadata. A failed save is only logged and the
			// value is still returned.
			metadata.setEntry("domain",protectionDomain);
			try { metadata.save();
			} catch(IOException e) {
				System.err.println("Save error: " + e.getMessage());
			}
			return protectionDomain;
		}
		return UNTRUSTED_SECURITY_DOMAIN;
	}

	public String getSecurityDomain() {
		return getSecurityDomain(fMIDletName, fVendorName);
	}
		
    private void setSecurity() {
		String[] jadPermissions;
		String securityDomain;
		UserPermissionAgent uperm = null;

		// parse the jad permissions
		jadPermissions = parseJadPermissions();

		// If the midlet to be launched is the AMSMidlet then we skip
		// the assignment of a permission manager instance for it.
		if (fMIDletName.equals("AMSMidlet"))
			return;

	   	// locate the security domain; use untrusted if there is none
	   	securityDomain = getSecurityDomain();

		// create a user permission agent instance for the vendor
		uperm = new UserPermission(fVendorName);

		// install the permission manager for this midlet
		PermissionManager.setManager(new PermissionManager(fMIDletName,
														   jadPermissions,
														   securityDomain,
														   uperm));
    } // setSecurity

	public void launch(String midletName) {


		try {
			// Prevent System.exit() calls while launching (and hopefully running) application
			VM.stopExit(); 
			
	      	// Installed before the MIDlet class is instantiated, so its constructor already runs
	      	// under the permission manager.
	      	setSecurity();

	   		// create the MIDlet object			
			fMIDlet = (MIDlet) Class.forName(midletName).newInstance();
	
			// Get MIDLet accessor		
			fAccessor = MIDletManager.getAccessor(fMIDlet);
			fAccessor.setState(MIDletManager.MIDLET_ACTIVE);

// Start the MIDlet on its own thread.

			new Thread() {
				public void run() {
				
					try {

							fAccessor.startApp();

					} catch (Exception e) {
						Device.errorDialog("Java Exception", e.getMessage(), e);
						e.printStackTrace();
						disposeAndExit();
					} catch (Error e) {
						Device.errorDialog("Java Error", e.getMessage(), e);
						e.printStackTrace();
						disposeAndExit();
					} catch (Throwable t) {
						Device.errorDialog("Java Throwable", t.getMessage(), t);
						t.printStackTrace();
						disposeAndExit();
					}
					
					// A MIDlet that destroyed itself during startApp exits from this thread.
					if (fMIDletDestroyedCalled) {
						disposeAndExit();
					}
						
				}
			}.start();

			Device.runEventLoop();
			   		
		} catch (Throwable t) {
			Device.errorDialog("Throwable", t.getMessage(), t);
			t.printStackTrace();
		}
		
		finally {
	
			// Runs on every way out of launch, normal or thrown.
			disposeAndExit();
			
		}
	}	
		
	void disposeAndExit() {
		// Callers from the startApp thread, launch and killApplication are serialized. The lock is
		// held through System.exit, so teardown never runs twice at once.
		synchronized(Device.gLibraryLock) {

		// Tell MIDlet to destroy itself, unless it has already done so with notifyDestroyed

			try {
				if (fAccessor != null && !fMIDletDestroyedCalled)
					fAccessor.destroyApp(true);
			} catch (Throwable t) {
					Device.errorDialog("Throwable", t.getMessage(), t);
					t.printStackTrace();
			}
			
			
		// Dispose and close all displays and the underlying peers
		
			try {
				// Each teardown step has its own try so that one failure does not skip the rest or
				// the exit.
				Display[] displays = Display.gDisplays;
				for (int i = 0; i < displays.length; i++) {
					if (displays[i] != null) {
						if (displays[i].fPeer != null) {
							displays[i].fPeer.close();
							displays[i].fPeer.dispose();
						}
						
						displays[i] = null;
					}
				}
			} catch (Throwable t) {
				
			}
			
		// dispose of the device
		
			try {
				Device.dispose();
			} catch (Throwable t) {
				
			}
			
		// dispose of all Images and Fonts that weren't disposed of by the Apps

			try {
				Image.disposeAll();
			} catch (Throwable t) {
			}
			
			try {
				Font.disposeAll();
			} catch (Throwable t) {
			
			}

			// Lifts the VM.stopExit set in launch; without it the exit below would not end the VM.
			VM.allowMidpExit();
			System.exit(gExitCode);
		}
		
	}

	static public void main(String[] args) {

		// Must be assigned before initializeProperties, which reads through gAppManager.
		gAppManager = new AppManager();
		
		// Launch the first midlet only
		
		if (args.length == 0) {
			String message = "No MIDlet specified.";
			Device.errorDialog("Error", message);
			System.err.println(message);
			return;
		}
		
		gAppManager.initializeProperties();		
		gAppManager.launch(args[0]);
	
		
	}

	public void killApplication() {


// Dispose and close all displays and the underlying peers
	
		disposeAndExit();

	}

	public void midletPaused(MIDlet midlet) {

	}

	public boolean requestDestroyApp(MIDlet midlet) {
		try {
		// Passing false lets the MIDlet refuse by throwing MIDletStateChangeException, reported as
		// false.
		fAccessor.destroyApp(false);
		return true;
		} catch ( MIDletStateChangeException e) {
			return false;
		}
	}

	public void requestPauseApp(MIDlet midlet) {
	}

	
	public void requestStartApp(MIDlet midlet) {
		// A paused MIDlet is made active again and started on the event thread.
		if (fAccessor.getState() != MIDletManager.MIDLET_PAUSED)
			return;
		Device.postRunnable(new Runnable() {
			public void run() {
				try {
					fAccessor.setState(MIDletManager.MIDLET_ACTIVE);
					fAccessor.startApp();
				} catch (MIDletStateChangeException e) {
					fAccessor.setState(MIDletManager.MIDLET_PAUSED);
				}
			}
		});
	}

	public void handleException(String string, Throwable e) {
		e.printStackTrace();
	}
	
	public static String getJadFileName()
	{
		// Default used when JXE.MF is missing, has no "jxeName " entry, names a .jad that does not
		// exist, or reading throws. E.g. "jxeName foo" yields "foo.jad" if /foo.jad exists.
		String jadName = "examples.jad";
		try {
			// try to get the JXE.MF 
			InputStream is = AppManager.class.getResourceAsStream("/META-INF/JXE.MF");
        	if (is != null)
			{
				StringBuffer jxeName = getJxeName(is);
				is.close();
				if (jxeName != null)
				{
					jxeName.append(".jad");
					String jadNameFile = jxeName.toString();
					// now check if the file exists
					InputStream jadInputstream = AppManager.class.getResourceAsStream("/" + jadNameFile);
					if (jadInputstream != null) {
						jadName = jadNameFile;
						jadInputstream.close();
					}
				}
			}
		} catch (Exception e) {} // ignore
		return jadName;
	}
	
	private static StringBuffer getJxeName(InputStream is) throws IOException
	{
		if (lookFor("jxeName ", is))
		{
			StringBuffer name = new StringBuffer();
			int ch;
			for (ch = is.read(); ch != -1 && ch != '\r' && ch != '\n'; ch = is.read())
			{
				name.append((char)ch);
			
			}
			int n = name.length() - 1;
			// Drops one trailing control or space character left before the line end.
			if (name.charAt(n) <= ' ')
				name.deleteCharAt(n);
			return name;
		}
		return null;
	}
	
	/**
	 * Consumes characters from is; getJxeName reads the value from wherever this leaves the
	 * stream. Returns false when the stream ends first.
	 */
	private static boolean lookFor(String lookFor, InputStream is)
		throws IOException
	{
		boolean result = false;
		while (!result) {
			int ch = ' ';
			int j = 0;
			
			int k = lookFor.length();
			for (; j < k; ++j) {
				ch = is.read();
				if (ch == -1)
					return result;
				if (ch != lookFor.charAt(j))
					break;
			}
			result = j == k;
		}
		return result;
	}
}
