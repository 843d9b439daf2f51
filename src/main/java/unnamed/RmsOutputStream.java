package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Output stream of an RmsStream. Data is buffered in memory; once more than 100 KB are
 * buffered they are added as a record to the current RecordStore and the next store is used.
 * Closing the stream writes the remaining data.
 */
public final class RmsOutputStream extends OutputStream {

	private final String baseName;
	private int recIndex = 0;
	private ByteArrayOutputStream buffer;
	private int recSize = 0;
	private final RmsStream owner;
	
	private int recDone = -1;

	public RmsOutputStream(String name, RmsStream fs) {

		owner = fs;
		baseName= name;
		recIndex = 0;
		buffer = new ByteArrayOutputStream();
		RecordStore recs = null;
		// Writing continues in the last store, and the bytes it already holds count towards the
		// 100 KB limit; with no count, writing starts at store -1.
		try { // continue in the last existing store
			recIndex = fs.storeCount(baseName)-1;
			String rmsdbName = Codec.toStoreName(baseName + "." + recIndex, true, null);
			recs = RecordStore.openRecordStore(rmsdbName, true);
			if (recs.getNumRecords() > 0) {
				recSize = recs.getSize();
			}
			((Nameable)ServiceRegistry.getInstance().lookup("PersistHashIntf")).setProperty("rmsav",
					""+recs.getSizeAvailable());
		} catch (Exception e) {
		} finally {
			if (recs != null) try { recs.closeRecordStore(); } catch (Exception e1) {}	
		}
	}

	public final void write(int b) throws IOException {
		write(new byte[]{(byte)b});
	}

	public final void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	private void writeRecord() throws RecordStoreException {

		// The count is written before the record is added, so the meta store already includes the
		// store being filled.
		owner.meta.put(baseName + ".nstores", "" + (recIndex + 1));

		RecordStore recs = null;
		try {
			String rmsdbName = Codec.toStoreName(baseName + "." + recIndex, true, null);
			recs = RecordStore.openRecordStore(rmsdbName, true);
			byte[] data = buffer.toByteArray();
			if (data.length > 0) {
				recs.addRecord(data, 0, data.length);
			}
			buffer.reset();
			recDone = recIndex;

			// The file size grows by the bytes just written; any failure is passed on to the
			// caller.
			owner.setSize((int) owner.size() + data.length);
			recSize = 0;
		} catch (Exception e) {
			throw(e);
		} finally {
			try { recs.closeRecordStore(); } catch (Exception e1) {}
		}
		recIndex++;
	}

	public final void write(byte[] b, int off, int len) throws IOException {
		try {
			// The check runs before buffering, so one record can exceed 100 KB by the size of the
			// last write.
			if (recSize > 100*1024) {
				writeRecord();
			}
			buffer.write(b, off, len);
			recSize += len;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Writes the buffered data unless it has already been written.
	 */

	public final void close() throws IOException {
		// Nothing is written if the last record was already flushed and no write has followed.
		if (recIndex == recDone) {
			return;
		}
		try {
			writeRecord();
			// Leaves recIndex on the last written store so that a second close writes nothing.
			recIndex--;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}
}
