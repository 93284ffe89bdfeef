/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Suite metadata databases
 * are folders under palm.storage: a file "suite" with the suite id (a Palm database name: cut
 * to 31 characters), "creator" with the creator id, and one properties file a metadata class
 * type.
 */
package com.ibm.oti.midlet.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.microedition.rms.RecordStoreNatives;

import palmdevice.Palm;

public class MidletLoaderNatives {
	/** The creator id of the running application: "j9pa", or a property for a launched suite. */
	public static int initPalmImpl() {
		return Integer.getInteger("palm.creator", 0x6a397061).intValue();
	}

	public static int findMetaPalmImpl(String suiteId, int classType) {
		for (File dir : databases()) {
			if (Palm.dbName(suiteId).equals(read(new File(dir, "suite")))) {
				return Palm.put(dir);
			}
		}
		return 0;
	}

	public static int createMetaPalmImpl(String uniqueName, int creator, String lookupName, int[] out) {
		File dir = new File(Palm.storage(), uniqueName);
		if (!dir.mkdirs()) {
			return 1;
		}
		write(new File(dir, "suite"), Palm.dbName(lookupName));
		write(new File(dir, "creator"), String.valueOf(creator));
		out[0] = Palm.put(dir);
		return 0;
	}

	public static String[] getMetaPalmImpl(int database, int classType) {
		File file = new File((File) Palm.get(database), classType + ".properties");
		if (!file.exists()) {
			return null;
		}
		Properties table = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			table.load(in);
		} catch (IOException e) {
			return null;
		}
		List<String> flat = new ArrayList<>();
		for (String key : table.stringPropertyNames()) {
			flat.add(key);
			flat.add(table.getProperty(key));
		}
		return flat.toArray(new String[0]);
	}

	public static int saveMetaPalmImpl(int database, int classType, String[] table) {
		Object dir = Palm.get(database);
		if (!(dir instanceof File) || !((File) dir).isDirectory()) {
			return 1;
		}
		Properties properties = new Properties();
		for (int i = 0; i + 1 < table.length; i += 2) {
			properties.setProperty(table[i], table[i + 1]);
		}
		try (FileOutputStream out = new FileOutputStream(new File((File) dir, classType + ".properties"))) {
			properties.store(out, null);
			return 0;
		} catch (IOException e) {
			return 2;
		}
	}

	/** Fills names and creators in chunks: the last two name slots link the next chunk. */
	public static int listMetaPalmImpl(Object[] names, int[] creators) {
		List<File> dirs = databases();
		int c = 0;
		for (File dir : dirs) {
			if (c == names.length - 2) {
				Object[] nextNames = new Object[names.length];
				int[] nextCreators = new int[creators.length];
				names[c] = nextNames;
				names[c + 1] = nextCreators;
				names = nextNames;
				creators = nextCreators;
				c = 0;
			}
			names[c] = read(new File(dir, "suite"));
			creators[c] = Integer.parseInt(read(new File(dir, "creator")));
			c++;
		}
		return dirs.size();
	}

	public static int deleteMetaPalmImpl(int database) {
		File dir = (File) Palm.get(database);
		if (dir == null || !delete(dir)) {
			return 1;
		}
		return 0;
	}

	/** Deletes the record stores of the suite: the folder rms/<suite id>. */
	public static void deleteRMSPalmImpl(int creator, String suiteId) {
		delete(RecordStoreNatives.suite(suiteId));
	}

	private static List<File> databases() {
		List<File> dirs = new ArrayList<>();
		File[] files = Palm.storage().listFiles();
		if (files != null) {
			for (File f : files) {
				if (new File(f, "suite").isFile()) {
					dirs.add(f);
				}
			}
		}
		return dirs;
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return f.delete();
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	private static void write(File f, String text) {
		try {
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
