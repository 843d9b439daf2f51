package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * InputStream reading a file back record by record from its sequence of
 * RecordStore objects.  
 */
public final class RmsInputStream extends InputStream {
	private final String name;
	private int nstores = 0;
	// index of the current record store
	private int storeIndex = -1;
	// id of the current record
	private int seq = 0;
	private int count = 0;
	private int offset = 0;
	private int mark;
	private ByteArrayInputStream buffer = null;
	private int filesize = 0;
	private final RmsStream fs;

	public RmsInputStream(String name, RmsStream fs) {
		this.fs = fs;
		this.name = name;
		try {
			this.nstores = fs.storeCount(name);
		} catch (Exception e) {}
	}

	/**
	 * Gets a single byte read in from the stream.
	 * 
	 * @return Returns the data read or -1 if no data is available. 
	 */
	public final int read() {
		byte[] buffer = new byte[1];
		int result = this.read(buffer);
		if (-1 == result) {
			return -1;
		}
		return buffer[0] & 0xFF;
	}

	/**
	 * Reads bytes into a buffer.
	 * 
	 * @param buffer The <code>byte</code> array to use to store the data read in.  
	 * @return       Returns the number of bytes read, -1 if no data is available. 
	 */
	public final int read(byte[] buffer) {
		return this.read(buffer, 0, buffer.length);
	}

	/**
	 * Reads bytes from the current record, at most up to its end. Moves on to the next
	 * record, and to the next record store when the current one is used up.
	 * <br>
	 * @param buffer The <code>byte</code> array to use to store the data read in.  
	 * @param offset The off set in the buffer of the first byte to read data into.  
	 * @param length The maximum number of <code>byte</code>s to read.  
	 * @return       -1 if no data is available, or the number of bytes read. 
	 */
	public final int read(byte[] buffer, int offset, int length) {
		try {
		// A new store is opened before the first record, or once every record has been read and no
		// partial record is in progress; after reset the current record is kept.
		if (!resetFlag && ((seq == 0) || ((seq >= count) && (this.offset == 0)))) {
			storeIndex++;
			if (storeIndex < nstores) {
				seq = 0;
				count = 0;
				this.offset = 0;
				String rmsdbName = Codec.toStoreName(name + "." + storeIndex, true, null);
				RecordStore rs = null;
				try {
					// Each access opens and then closes the store, so no handle is held between
					// reads.
					rs = RecordStore.openRecordStore(rmsdbName, false);
					count = rs.getNumRecords();
				} catch (Exception e) {
					throw new IOException(e.toString());
				} finally {
					try {
						rs.closeRecordStore();
					} catch (Exception e) {}
				}
			}
		}
		if (storeIndex >= nstores) {
			return -1;
		}
		// RMS record ids start at 1, so seq is advanced before each new record is fetched.
		if ((this.offset == 0) && !resetFlag) {
			seq++;
		}
		resetFlag = false;
		RecordStore rs = null;
		byte[] record = null;
		try {
			String rmsdbName = Codec.toStoreName(name + "." + storeIndex, true, null);
			rs = RecordStore.openRecordStore(rmsdbName, false);
			record = rs.getRecord(seq);
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {}
		}
		// One read never goes past the end of the current record, so the count can be less than
		// length.
		if ((record.length - this.offset) < length) {
			length = (record.length - this.offset);
		}
		System.arraycopy(record, this.offset, buffer, offset, length);
		this.offset += length;
		// An offset of 0 signals that the next read moves on to the next record.
		if (this.offset >= record.length) {
			this.offset = 0;
		}
		return length;
		} catch(Throwable e) { throw sneakyThrow(e); }
	}

	/**
	 * Returns the total file size recorded for this file.
	 * 
	 * @return the file size.
	 */
	public final int available() {
		// Returns the whole file size rather than the bytes still unread.
		return (int)fs.size();
	}

	/**
	 * Does nothing; record stores are closed after each access.
	 */
	public final void close() {
	}

	/**
	 * Marks the current position within the current record.
	 */
	public final void mark(int readlimit) {
		// The mark is only an offset within the current record; it does not survive a move to
		// another record.
		this.mark = this.offset;
	}

	/**
	 * @return always <code>true</code>
	 */
	public final boolean markSupported() {
		return true;
	}

	private boolean resetFlag = false;

	/**
	 * Repositions this stream to the position at the time the mark method was last called.
	 */
	public final void reset() {
		this.offset = this.mark;
		this.resetFlag = true;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
