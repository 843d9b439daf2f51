package unnamed;

/**
 * A file:// file opened with a key (a clip id or a cfilekey). No cipher for the clips is known,
 * so the key is only kept and the file is read as it is.
 */
public final class FileBuffer extends DataInputStore {
	private byte[] key;

	public FileBuffer(byte[] key) {
		// The key is only stored; the bytes are read without it.
		this.key = key;
	}

	public final void setKey(byte[] key) {
		this.key = key;
	}

	public final long getLength() {
		// The length is the stored size, whatever key is set.
		return size();
	}
}
