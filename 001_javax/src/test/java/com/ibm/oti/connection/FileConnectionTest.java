/*
 * Checks that Connector resolves a relative file: name against the folder named by the
 * palm.storage system property. Each test points that property at a fresh temporary folder
 * beforehand and puts the old value back afterwards. A file written there must be readable through
 * an InputConnection, and a name with no file behind it must raise ConnectionNotFoundException.
 */
package com.ibm.oti.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Files of the device opened by Connector: relative names under its storage folder.
 */
public class FileConnectionTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();
	private String fStorage;

	@Before
	public void storage() {
		// Keeps the earlier value for restore; null means the property was unset.
		fStorage = System.getProperty("palm.storage");
		System.setProperty("palm.storage", fFolder.getRoot().getPath());
	}

	@After
	public void restore() {
		// System.setProperty rejects a null value, so a property that was unset has to be cleared
		// instead.
		if (fStorage == null) {
			System.clearProperty("palm.storage");
		} else {
			System.setProperty("palm.storage", fStorage);
		}
	}

	@Test
	public void fileUnderTheDeviceRootIsReadAndAMissingOneNotFound() throws Exception {
		Files.write(new File(fFolder.getRoot(), "note.txt").toPath(), "hello".getBytes());
		// 'h' is the first byte of "hello", so one read proves the relative name reached note.txt
		// in the temporary root.
		InputStream relative = ((InputConnection) Connector.open("file:note.txt", Connector.READ, false)).openInputStream();
		assertEquals('h', relative.read());
		relative.close();
		try {
			Connector.open("file:none.txt");
			fail("no file");
		} catch (ConnectionNotFoundException e) {
		}
	}
}
