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

import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.connection.file.FileOutputStream;

/**
 * Files of the device: relative names under its storage folder, absolute ones as given.
 */
public class FileConnectionTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();
	private String fStorage;

	@Before
	public void storage() {
		fStorage = System.getProperty("palm.storage");
		System.setProperty("palm.storage", fFolder.getRoot().getPath());
	}

	@After
	public void restore() {
		if (fStorage == null) {
			System.clearProperty("palm.storage");
		} else {
			System.setProperty("palm.storage", fStorage);
		}
	}

	@Test
	public void filesAreWrittenAndReadUnderTheDeviceRoot() throws Exception {
		FileOutputStream out = new FileOutputStream("note.txt", false);
		out.write("hello".getBytes(), 0, 5);
		out.close();
		out = new FileOutputStream("note.txt", true);
		out.write('!');
		out.close();
		assertEquals("hello!", new String(Files.readAllBytes(new File(fFolder.getRoot(), "note.txt").toPath())));

		FileInputStream in = new FileInputStream("note.txt");
		assertEquals(6, in.available());
		in.close();
		in.close();

		File absolute = new File(fFolder.newFolder(), "abs.txt");
		Files.write(absolute.toPath(), "abs".getBytes());
		InputConnection c = (InputConnection) Connector.open("file://" + absolute.getPath());
		InputStream stream = c.openDataInputStream();
		assertEquals('a', stream.read());
		stream.close();
		c.close();
		InputStream relative = ((InputConnection) Connector.open("file:note.txt", Connector.READ, false)).openInputStream();
		assertEquals('h', relative.read());
		relative.close();
	}

	@Test
	public void missingFilesAreNotFound() throws Exception {
		try {
			new FileInputStream("none.txt");
			fail("no file");
		} catch (ConnectionNotFoundException e) {
		}
		try {
			Connector.open("file:none.txt");
			fail("no file");
		} catch (ConnectionNotFoundException e) {
		}
		try {
			new FileOutputStream(fFolder.getRoot().getPath(), false);
			fail("a folder");
		} catch (ConnectionNotFoundException e) {
		}
	}
}
