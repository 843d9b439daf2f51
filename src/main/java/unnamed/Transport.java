/*
 * Common contract for HTTP, base and local-file transports: open with a byte range, method, body
 * and params, read, close, and report length and position.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public interface Transport {
    long getLength();

    long getPosition();

    int read(byte[] buffer, int offset, int length) throws IOException;

    void close();

    void setListener(TransportCallback callback, Object arg);

    void open(String url, int offset, int length, String method, byte[] body, Hashtable params);
}
