package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the file stores: the other FileStore names are routed to the names RmsStream overrides
 * (closeAll, readAll, size, deleteStores, noop). Its own instances are the mem:// store,
 * whose files are held in memory by url for every instance, so what a transport writes through
 * openOutput a parser later reads through openInput.
 */
public class FileStoreBase implements FileStore {
	/**
	 * Static, so every instance sees the same files, and the files last as long as the class stays
	 * loaded.
	 */
	private static final Hashtable files = new Hashtable();

	/** File extensions and their content types; other names give video/3gpp. */
	private static final String[] TYPES = { "3gp", "video/3gpp", "mp4", "video/mp4", "wav", "audio/x-wav",
			"mid", "audio/midi", "mp3", "audio/mpeg", "amr", "audio/amr" };

	private String url;
	private MemOutput out = null;

	public FileStoreBase() {
	}

	public void close() {
		closeAll();
	}

	public byte[] readBytes(String uri) {
		return readAll(uri);
	}

	public long length(String uri) {
		return size();
	}

	public void remove(String uri) {
		deleteStores(uri);
	}

	/**
	 * Folders are not kept, so there is nothing to create.
	 */
	public void ensureDir(String uri) {
		noop(uri);
	}

	/**
	 * Selects the file that openInput and openOutput use.
	 */
	public void open(String uri, boolean read) {
		// The read flag is not used; the same url serves both input and output.
		this.url = uri;
	}

	public boolean exists(String uri) {
		return files.containsKey(uri);
	}

	public InputStream openInput() {
		// The selected file must already have been written and closed. Each call gives a new
		// stream that starts at offset 0.
		return new ByteArrayInputStream((byte[]) files.get(url));
	}

	/**
	 * Writes the file anew; it is kept when the stream or the store is closed.
	 */
	public OutputStream openOutput() {
		// Writes go to one buffer; the file becomes visible to exists and openInput only when that
		// buffer is closed.
		if (out == null) {
			out = new MemOutput(url);
		}
		return out;
	}

	public void closeAll() {
		// Closing stores the buffer under its url. The next openOutput then starts an empty
		// buffer.
		if (out != null) {
			out.close();
			out = null;
		}
	}

	public void delete(String uri) {
		deleteStores(uri);
		// After deleting, the same url stays selected, so a following openOutput writes it anew.
		open(uri, false);
	}

	public void deleteStores(String uri) {
		files.remove(uri);
	}

	public long size() {
		byte[] data = (byte[]) files.get(url);
		return data == null ? 0 : data.length;
	}

	/**
	 * Folders are not kept; gives null, like RmsStream.
	 */
	public Vector list(String dir) {
		return null;
	}

	public void noop(String folder) {
	}

	/**
	 * The file's content as text.
	 */
	public String getPath(String uri) {
		return new String((byte[]) files.get(uri));
	}

	public byte[] readAll(String uri) {
		return (byte[]) files.get(uri);
	}

	/**
	 * The content type for the file name's extension.
	 */
	public String getContentType(String uri) {
		// Without a dot the whole name is taken as the extension. "Clip.MP4" gives "mp4" and so
		// video/mp4.
		String ext = uri.substring(uri.lastIndexOf('.') + 1).toLowerCase();
		for (int i = 0; i < TYPES.length; i += 2) {
			if (TYPES[i].equals(ext)) {
				return TYPES[i + 1];
			}
		}
		return "video/3gpp";
	}

	private static final class MemOutput extends ByteArrayOutputStream {
		private final String url;

		MemOutput(String url) {
			this.url = url;
		}

		public void close() {
			// Each close replaces the whole file with everything written so far.
			files.put(url, toByteArray());
		}
	}
}
