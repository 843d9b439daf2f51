package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads a clip stored on the memory card under lib/<clip id>/, using the clip id as the buffer
 * key.
 */
public final class LocalFileTransport implements Transport {
    private long position = -1L;
    private String path = null;
    private FileBuffer buffer = new FileBuffer((byte[]) null);
    private DataInputStream input;

    public final void setListener(TransportCallback callback, Object arg) {
    }

    public final void close() {
        // A fresh buffer, so a second close or a later open still works.
        this.buffer.close();
        this.buffer = new FileBuffer((byte[]) null);
        this.position = -1L;
        this.path = null;
    }

    /**
     * Gives the file length once open and -1 before open or after close, the same as getPosition.
     */
    public final long getLength() {
        return this.position;
    }

    public final long getPosition() {
        return this.position;
    }

    public final void open(String url, int offset, int length, String method, byte[] body, Hashtable params) {
        try {
            MemoryCard card;
            if (!(card = MemoryCard.getInstance()).isPresent()) {
                throw new Exception("No memcard found");
            }
            String directory = "file:///" + card.getRootPath(true) + "lib/";
            Hashtable clip = (ModeTable) params.get("clip");
            // The file name is the URL's last path segment. For example, id "42" and
            // url ".../a/b.mp4" give ".../lib/42/b.mp4".
            this.path = directory + clip.get("id") + url.substring(url.lastIndexOf('/'));
            this.buffer.setKey(((String) clip.get("id")).getBytes());
            this.buffer.open(this.path, true);
            this.input = new DataInputStream(this.buffer.openInput());
            if (offset > 0) {
                // skip can skip fewer bytes than asked, and its return value is not checked.
                this.input.skip(offset);
            }

            this.position = this.buffer.getLength();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        return this.input.read(buffer, offset, length);
    }

    // Rethrows a checked exception through a method that does not declare it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
