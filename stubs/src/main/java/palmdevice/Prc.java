/*
 * Part of the Palm device stand-in (stubs/): not the project's code. A Palm resource database
 * (a PRC) as a file under palm.storage: its creator, type and attributes, then its resources in
 * the order they were added, each its type, id and bytes.
 */
package palmdevice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class Prc {
	/** One resource: its four-character type as an int, its id, its bytes. */
	public static class Resource {
		public final int type, id;
		public final byte[] bytes;

		Resource(int type, int id, byte[] bytes) {
			this.type = type;
			this.id = id;
			this.bytes = bytes;
		}
	}

	/** The file of the database of the name (cut to 31 characters, as Palm names are). */
	public static File file(String name) {
		return new File(Palm.storage(), Palm.encode(Palm.dbName(name)) + ".prc");
	}

	/** A new, empty database; one of the name that was there goes. */
	public static void create(String name, int creator, int type) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(name)))) {
			out.writeInt(creator);
			out.writeInt(type);
			out.writeInt(0);
		}
	}

	public static void add(String name, int type, int id, byte[] bytes, int length) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(existing(name), true))) {
			out.writeInt(type);
			out.writeShort(id);
			out.writeInt(length);
			out.write(bytes, 0, length);
		}
	}

	public static void setAttributes(String name, int attributes) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(existing(name), "rw")) {
			file.seek(8);
			file.writeInt(attributes);
		}
	}

	/** The resources in the order they were added. */
	public static List<Resource> read(String name) throws IOException {
		List<Resource> resources = new ArrayList<>();
		try (DataInputStream in = new DataInputStream(new FileInputStream(existing(name)))) {
			in.skipBytes(12);
			while (true) {
				int type;
				try {
					type = in.readInt();
				} catch (EOFException end) {
					return resources;
				}
				int id = in.readUnsignedShort();
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				resources.add(new Resource(type, id, bytes));
			}
		}
	}

	/** The first resource of the type, as Palm's DmGet1Resource finds it. */
	public static byte[] first(String name, String type) throws IOException {
		return first(name, type(type));
	}

	public static byte[] first(String name, int type) throws IOException {
		for (Resource r : read(name)) {
			if (r.type == type) {
				return r.bytes;
			}
		}
		throw new IOException("no such resource in " + name);
	}

	/** A four-character code as an int, as Palm writes it. */
	public static int type(String code) {
		return code.charAt(0) << 24 | code.charAt(1) << 16 | code.charAt(2) << 8 | code.charAt(3);
	}

	private static File existing(String name) throws IOException {
		File file = file(name);
		if (!file.isFile()) {
			throw new IOException("no database " + name);
		}
		return file;
	}
}
