package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * File access on top of RMS record stores. The data of a file is split across the numbered
 * record stores name.0, name.1, ...; a meta store name.meta holds the store count and the file size.
 * Only one input and one output stream are kept at a time.
 */
 
public final class RmsStream extends FileStoreBase {
	private boolean readOnly;
	private RmsInputStream is = null;
	private RmsOutputStream os = null;
	private String name;
	private int fileSize = 0;
	RecordStore2 meta = null;

	public RmsStream() {
		new Vector();
	}

	/** 
	  * Opens the named file; when reading, the file must exist.
	  * Loads the meta store and reads the file size from it.
	  */
	public final void open(String name, boolean read) {
		try {
			if (read) {
				if(!exists(name)) {
					throw new Exception(name+" not found");
				}
			}
			readOnly = read;
			this.name = name;
			int size = 0;
			String metacfg = Codec.toStoreName(this.name + ".meta", true, null);
			meta = new RecordStore2(metacfg);
			meta.load(metacfg);
			try {
				size = Integer.parseInt(meta.getValue(name + ".filesize"));
			} catch (Exception e) {
			}
			fileSize = size;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * A file counts as present only if its meta store exists and records a store count other than
	 * "0".
	 */
	public final boolean exists(String name) {
		boolean result = false;
		String file = Codec.toStoreName(name + ".meta", true, null);
		try {
			if (!RecordStore2.exists(file)) {
				return false;
			}
			RecordStore2 ph = new RecordStore2(file);
			ph.load(file);
			String count = ph.getValue(name + ".nstores");
			if (!count.equals("0")) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Throws if the meta store holds no count; the streams catch this and use their defaults.
	 */
	final int storeCount(String name) {
		return Integer.parseInt(meta.getValue(name + ".nstores"));
	}

	public final void load(String name) {
		this.open(name,false);
	}

	/**
	 * Enforce one input reader at a time, if already set return it else open a new input  
	 * stream for the file. Returns null if the stream cannot be created.  
	 * <br>
	 */
	public final InputStream openInput() {
		if (this.is != null) {
			return this.is;
		}
		try {
			is = new RmsInputStream(name,this);
		} catch (Exception e) {
		}
		return this.is;
	}
	
	/**
	 * Enforce one output writer at a time, if already set return it else open a new output  
	 * stream for the write file. Returns null if the store is read-only.  
	 * <br>
	 */
	public final OutputStream openOutput() {
		if (readOnly) {
			return null;
		}
		if (this.os != null) {
			return this.os;
		}
		try {
			this.os = new RmsOutputStream(name, this);
		} catch (Exception e) {
		}
		return this.os;
	}

	public final void closeAll() {
		// A failure to write the last record is passed on once the rest is closed.
		Exception failed = null;
		try {
			if (os != null) {
				os.close();
				os = null;
			}
		} catch (Exception e) {
			failed = e;
		}
		try {
			if (is != null) {
				is.close();
				is = null;
			}
		} catch (Exception e) {
		}
		if (meta != null) {
			meta = null;
		}
		if (failed != null) {
			throw sneakyThrow(failed);
		}
	}

	/**
	 * Delete all data and meta data records and reopen the file for writing.  
	 * <br>
	 */
	public final void delete(String name) {
		try {
			this.deleteStores(name);
		} catch (Exception e) {
		}
		this.open(name,false);
	}

	public final long size() {
		return this.fileSize;
	}

	final void setSize(int size) {
		this.fileSize = size;
		try {
			this.meta.put(name + ".filesize", "" + size);
		} catch (Exception e) {}
	}

	public final Vector list(String dir) {
		return null;
	}
	
	/**
	 * Deletes the data record stores of the file and removes its count and size from the meta store.
	 */
	public final void deleteStores(String name) {
		RecordStore2 ph = null;
		int nstores = 0;
		String rmsdbName = Codec.toStoreName(name + ".meta", true, null);
		try {
			ph = new RecordStore2(rmsdbName);
			ph.load(rmsdbName);
			nstores = Integer.parseInt(ph.getValue(name + ".nstores"));
		} catch (Exception e) {
			nstores = 0;
		}
		if (nstores == 0) {
			try {
				ph.close();
			} catch (Exception e) {
			}
			return;
		}
		for (int i = 0; i < nstores; i++) {
			try {
				String rmsName = name + "." + i;
				String rmsStore = Codec.toStoreName(rmsName, true, null);
				RecordStore.deleteRecordStore(rmsStore);
			} catch (Exception e) {
			}
		}
		try {
			ph.remove(name + ".nstores");
		} catch (Exception e) {
		}
		try {
			ph.remove(name + ".filesize");
		} catch (Exception e) {
		}
		try {
			ph.close();
		} catch (Exception e) {
		}
	}

	public final void noop(String folder) {
	}

	public final String getPath(String root) {
		return null;
	}

	/**
	 * Opens the named file for reading and returns its whole content.
	 */
	public final byte[] readAll(String name) {
		try {
			// An earlier read's stream is used up, so it is closed first.
			this.closeAll();
			this.open(name, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			InputStream in = this.openInput();
			while (true) {
				// Reads in chunks of at most one record, stopping once the stream reports -1.
				int read = in.read(chunk);
				if (-1 == read) {
					return out.toByteArray();
				}
				out.write(chunk, 0, read);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
