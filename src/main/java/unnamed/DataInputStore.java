/*
 * Opens the file read-only, hands out one input stream, and closes both together; open must come
 * before openInput and size.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The file:// store: reads one file through a JSR-75 FileConnection.
 */
public class DataInputStore extends FileStoreBase {
	private FileConnection connection = null;
	private InputStream input = null;

	public DataInputStore() {
	}

	/**
	 * The read flag is not used, so the file is always opened for reading; any failure is rethrown
	 * unchecked, keeping only its text.
	 */
	public void open(String uri, boolean read) {
		try {
			connection = (FileConnection) Connector.open(uri, Connector.READ);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	public InputStream openInput() {
		try {
			input = connection.openInputStream();
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
		return input;
	}

	/**
	 * Gives -1 when the size cannot be read.
	 */
	public long size() {
		try {
			return connection.fileSize();
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Each close is guarded on its own, so a failed or never-opened stream still lets the
	 * connection close; clearing both fields leaves the store ready for the next open.
	 */
	public void closeAll() {
		try {
			input.close();
		} catch (Exception e) {
		}
		try {
			connection.close();
		} catch (Exception e) {
		}
		input = null;
		connection = null;
	}
}
