package com.ibm.oti.vm;

import com.ibm.oti.connection.socket.Socket;
import com.ibm.oti.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Static-only holder of class path state; the private constructor keeps it from being
 * instantiated.
 */
public final class VM
{
	private static int[] types;
	private static Object[] cache;
	private static boolean[] isBoot;
	private static boolean allowExit = true;
	private static boolean closeSockets = false;

	private static Vector shutdownClasses = new Vector(4);
	
	private VM(){};
	
	// This stuff cache's the class of java.lang.Class.
	private static final Class javaLangClass;
	static{
		// If the lookup fails, javaLangClass stays null and callerIsBootstrap skips its
		// java.lang.Class adjustment.
		Class jlc = null;
		try{
			jlc = Class.forName("java.lang.Class");
		}catch(ClassNotFoundException ex){
		}
		javaLangClass = jlc;
		// The VM runs the shutdown classes as it ends: here as the JVM ends.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				shutdown();
			}
		});
	}

	private static final native Class getStackClass(int skipLevels);


	/**
	 * Answers true if the class that called the calling method is a bootstrap
	 * class.
	 *
	 * @return		true if the caller of the calling method is a bootstrap
	 *			class
	 */
	 
	public static final boolean callerIsBootstrap()
	{
		Class cls = getStackClass(2); // skip over callerIsBootstrap caller
		// Assume if class is java.lang.Class then this was called from
		// Class.forName() and we need to skip further up the stack.
		if (cls == javaLangClass)
		{
			cls = getStackClass(4);
		}

		return isBootstrapClass(cls);
	}
	
	private static final native boolean isBootstrapClass(Class cls);

	/**
	 * Debug dump method
	 *
	 * @param	str String to dump to STDOUT
	 */
	public static native void dumpString(String str);
	
	private static native int getBootClassPathCount();

	public static void initializeVM()
	{
		int count;

		count = getClassPathCount();

		// Arrays hold the class path entries first, then one slot per loaded Jxe. For example, 3
		// class path entries and 2 Jxes give length 5, with the Jxes at 3 and 4.
		types = new int[count+Jxe.loadedJxes.length];

		isBoot=new boolean[count+Jxe.loadedJxes.length];
		int bootCount = getBootClassPathCount();
		// Boot class path entries occupy the first bootCount slots; the rest keep the default
		// false until the Jxe loop sets them.
		for(int i = 0; i < bootCount;i++){
			isBoot[i]=true;
		}

		boolean copy;
		// With no class path entries the Jxe indexes already match, so Jxe.loadedJxes is shared as
		// the cache instead of copied.
		if (count == 0)
		{
			copy = false;
			cache = Jxe.loadedJxes;
		}
		else
		{
			cache = new Object[count+Jxe.loadedJxes.length];
			copy = true;
		}
		// count becomes the running slot index, starting just past the class path entries.
		for(int i = 0; i < Jxe.loadedJxes.length; i++)
		{
			isBoot[count] = Jxe.loadedJxes[i].isBootJxe();
			if (copy)
			{
				cache[count] = Jxe.loadedJxes[i];
			}
			// Jxe slots are typed up front. Class path slots stay 0 (CPE_TYPE_UNKNOWN) until
			// fillCache resolves them on first lookup.
			types[count++] = CPE_TYPE_JXE;
		}
	}

	public static void closeSockets()
	{
		closeSockets = true;
	}

	public static void addShutdownClass(Runnable cl){
		if (!callerIsBootstrap())
			throw new SecurityException();
			
		shutdownClasses.addElement(cl);
	}

	private static void shutdown()
	{
		// Runs in reverse registration order, so the last class added runs first; open sockets are
		// closed only after every shutdown class has run.
		for(int i = shutdownClasses.size() - 1; i >= 0; i--)
		{
			((Runnable) shutdownClasses.elementAt(i)).run();
		}
		if (closeSockets)
		{
			Socket.closeOpenSockets();
		}
	}

	private static void cleanup()
	{
	}
	
    /**
     * 0 is the default of a new int array, so CPE_TYPE_UNKNOWN also means the slot has not been
     * resolved yet.
     */
    static final int CPE_TYPE_UNKNOWN   = 0;
    static final int CPE_TYPE_DIRECTORY = 1;
    static final int CPE_TYPE_JAR       = 2;
    static final int CPE_TYPE_TCP       = 3;
    static final int CPE_TYPE_JXE       = 4;
    static final int CPE_TYPE_UNUSABLE  = 5;
    static final int CPE_TYPE_PALMDB    = 6;
    
	static final native int getClassPathEntryType(Object cl, int offset);

	static final native long getJxePointerFromClassPath(Object cl, int offset);
	private static native int[] readPalmDBFromClassPath(int offset, String name);

	static native void releasePalmHandle(int handle);

	static Jxe getJxeFromClassPath(Object cl, int offset)
	{
		long pointer = getJxePointerFromClassPath(cl, offset);

		// A zero native pointer means no Jxe is available at this offset.
		if (pointer == 0)
		{
			return null;
		}
		else
		{
			Jxe jxe = new Jxe(pointer);

			return jxe;
		}
	}

	private static void fillCache(int offset)
	{
		// Other types are stored as returned and their cache slot stays null; getResourceAsStream
		// reads only JXE and PALMDB slots.
		types[offset] = getClassPathEntryType(null, offset);
		
		switch(types[offset])
		{
			case CPE_TYPE_JXE:
				Jxe jxe;

				jxe = getJxeFromClassPath(null, offset);
				if (jxe != null)
				{
					cache[offset] = jxe;
					break;
				}
				// else do UNUSABLE
			case CPE_TYPE_UNKNOWN:
				// Reached from an unknown type or, by fall-through, from a Jxe with no pointer.
				// Marking the slot unusable stops later lookups from calling fillCache on it
				// again.
				types[offset] = CPE_TYPE_UNUSABLE;
				break;
			default:
		}

	}

    private static native int[] getPalmJadPointer();

	/**
	* @return extracted jad as a stream or null if there is no jad
	*/
	public static InputStream getJadAsStream() {
		//	pointer=arr[0];handle=arr[1];size=arr[2];
		int[] arr = getPalmJadPointer();
		if(arr==null) return null;
		// MemInputStream receives the array as handle, pointer, size.
		return new MemInputStream(arr[1],arr[0],arr[2]);
	}

	private static native int[] getPalmKeyStoreHandle();

	/**
	* @return extracted keystore as a stream or null if there is no keystore
	*/
	public static InputStream getPalmKeyStoreAsStream() {
		int[] arr = getPalmKeyStoreHandle();
		if (arr == null) {
			return null;
		}
		return new MemInputStream(arr[1], arr[0], arr[2]);
	}

    private static native int[] getPalmSecurityPolicyHandle();

	/**
	* @return extracted policy file as a stream or null if there is no policy file
	*/
	public static InputStream getPalmSecurityPolicyAsStream() {
		int[] arr = getPalmSecurityPolicyHandle();
		if(arr == null) {
			return null;
		}
		return new MemInputStream(arr[1], arr[0], arr[2]);
	}

	/*
	 * non cached
	 * restricted = false, all classloaded resources can be accessed,
	 * restricted = true,  only those classloaded from the same type of loader can be accessed
	 */
	public static InputStream getResourceAsStream(String name, boolean restricted)
	{
		// Class files are never served as resources, whatever the case of the suffix. The length
		// check keeps substring in range for names shorter than 6.
		if (name.length() >= 6) {
			String testString = name.substring(name.length() - 6);
			if (testString.toLowerCase().equals(".class")) {
				return null;
			}
		}

		// The immediate caller is taken as-is, with no skip past Class.forName.
		boolean isB = isBootstrapClass(getStackClass(2));

		// Entries are searched in slot order and the first hit wins, so the boot class path comes
		// before later entries and Jxes.
		for(int i=0; i<cache.length; i++)
		{
			// A bootstrap caller with restricted false sees every entry. Otherwise an entry is
			// visible only if its boot flag matches the caller's.
			if (isBoot[i] == isB || (isB && !restricted)) {
				if (types[i] == CPE_TYPE_UNKNOWN)
				{
					fillCache(i);
				}

				int[] result;
				switch(types[i])
				{
					case CPE_TYPE_JXE:
						InputStream is;

						is = ((Jxe) cache[i]).getResourceAsStream(name);
						if (is != null)
						{
							return is;
						}
						break;
					case CPE_TYPE_PALMDB:
						result = readPalmDBFromClassPath(i, name);
						if (result != null)
							return new MemInputStream(result[1], result[0], result[2]);
						break;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns true if exiting the VM is allowed.
	 *
	 * @return		true if exiting the VM is allowed
	 */
	public static boolean allowExit()
	{
		return allowExit;
	}

	/**
	 * Any caller may forbid exit, but allowMidpExit re-enables it only for bootstrap callers.
	 */
	public static void stopExit()
	{
		allowExit = false;
	}
	
	public static void allowMidpExit()
	{
		if (!callerIsBootstrap()){
			throw new SecurityException();
		}
		allowExit = true;
	}
	
	/**
	 * Returns the number of entries in the class path
	 */
	static native int getClassPathCount();

	/**
	 * Loads the given shared library.
	 *
	 * The library is loaded only when a call to this method was made by a bootstrap class.
	 *
	 * @param libName Name of the library to load
	 * @throws SecurityException If the method was not called by a bootstrap class.
	 */
	public synchronized static void loadLibrary(String libName) throws IOException {
		if (!callerIsBootstrap())
			throw new SecurityException();

		loadLibrary(libName, System.getProperty("com.ibm.oti.vm.bootstrap.library.path"));
	}

	private static void loadLibrary(String libName, String libraryPath) throws IOException {
		byte[] message = loadLibraryWithPath(Util.getBytes(libName),
			libraryPath == null ? null : Util.getBytes(libraryPath));
		// The native call returns null on success, or the error message bytes otherwise.
		if (message != null)
			throw new IOException(Util.toString(message));
	}

	private static native byte[] loadLibraryWithPath(byte[] libName, byte[] libraryPath);

	/**
	 * Answers true if the VM uses native implementations.
	 *
	 * @return		true if the VM uses native implementations
	 */
	public static final boolean useNatives()
	{
		return useNativesImpl();
	}
	private static final native boolean useNativesImpl();

	/**
	 *
	 * Passes the specified property name to the JVM.  The JVM can then choose to respond.
	 *
	 * @param property name of the property to ask the VM to get.
	 * @return The value of the property or null if it's not passed to the VM.
	 *
	 * @throws SecurityException If the method was not called by a bootstrap class.
	 */
	public static String getSystemPropertyBytes(String property){
		if (!callerIsBootstrap())
			throw new SecurityException();

		return getSystemPropertyBytesImpl(property);		
	}
	 
	private native static String getSystemPropertyBytesImpl(String property); 
}
