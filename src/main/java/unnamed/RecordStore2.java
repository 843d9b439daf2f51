package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * A string map kept in the first record of one RecordStore, "jigseehash" unless another store is
 * named. It is loaded on first use, every write goes to the store at once, and no RecordStore
 * stays open between calls. A missing key reads as null.
 */
public class RecordStore2 implements Nameable {
	private String storeName;
	/**
	 * Null until the first load, and map() loads it lazily.
	 */
	private Hashtable values = null;

	public RecordStore2() {
		this("jigseehash");
	}

	public RecordStore2(String storeName) {
		this.storeName = storeName;
	}

	public static boolean exists(String storeName) {
		String[] names = RecordStore.listRecordStores();
		// listRecordStores gives null when no store exists, which is checked here.
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(storeName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasRecord(String storeName) {
		return exists(storeName);
	}

	/**
	 * Reads the map of the named store; a missing store gives an empty map.
	 */
	public final synchronized void load(String storeName) {
		this.storeName = storeName;
		// The old map is dropped first, so a failed read leaves an empty map rather than stale
		// values.
		values = new Hashtable();
		RecordStore rs = null;
		try {
			// The store is opened without creating it; a missing store throws, and the exception
			// is swallowed.
			rs = RecordStore.openRecordStore(storeName, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			// The record format is an int count, then count pairs of UTF key and UTF value.
			for (int n = in.readInt(); n > 0; n--) {
				values.put(in.readUTF(), in.readUTF());
			}
		} catch (Exception e) {
		} finally {
			try {
				// Closed in every case. When the open failed, rs is null, and the resulting
				// exception is swallowed.
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public final void open(String storeName) {
		load(storeName);
	}

	public final void openStore(String storeName) {
		load(storeName);
	}

	/**
	 * Nothing is held open, so there is nothing to close.
	 */
	public final void close() {
	}

	final synchronized Hashtable map() {
		if (values == null) {
			load(storeName);
		}
		return values;
	}

	/**
	 * Writes the whole map to the store, creating the store if needed.
	 */
	final synchronized void save() {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The format is the one load reads: the count, then the pairs.
			out.writeInt(values.size());
			for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				out.writeUTF(key);
				// writeUTF fails for a string over 65535 encoded bytes. The whole save is then
				// skipped, and only the map in memory keeps the change.
				out.writeUTF((String) values.get(key));
			}
			byte[] data = bytes.toByteArray();
			rs = RecordStore.openRecordStore(storeName, true);
			// The first addRecord gets id 1, which is the record that load and setRecord use.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public synchronized String get(String key) {
		return (String) map().get(key);
	}

	/**
	 * Stores the value at once; a null value removes the key.
	 */
	public synchronized void put(String key, String value) {
		if (value == null) {
			// Hashtable takes no null values, so null means removal.
			map().remove(key);
		} else {
			map().put(key, value);
		}
		save();
	}

	public synchronized void remove(String key) {
		map().remove(key);
		save();
	}

	public final String getValue(String key) {
		return get(key);
	}

	public final String getProperty(String key) {
		return get(key);
	}

	public final String resolve(String key) {
		return get(key);
	}

	public final String readValue(String key) {
		return get(key);
	}

	public final void set(String key, String value) {
		// Same as put: it writes at once, and null removes the key.
		put(key, value);
	}

	public final void setValue(String key, String value) {
		put(key, value);
	}

	public final void setProperty(String key, String value) {
		put(key, value);
	}

	public final void writeValue(String key, String value) {
		put(key, value);
	}
}
