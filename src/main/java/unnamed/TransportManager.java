package unnamed;

import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Runs transfers over TransportFactory's HTTP transport. fetch is one synchronous download into
 * the store of the request's "localurl" (mem:// or rms://), in ranges sized by AdaptiveBuffer;
 * start runs one on a FetchThread and reports it to the DirectList that owns this manager.
 */
public final class TransportManager implements TransportCallback {
	private final DirectList controller;
	/**
	 * Transfers started and not yet counted off; guarded by this object's lock.
	 */
	private int pending;

	public TransportManager() {
		this(null);
	}

	TransportManager(DirectList controller) {
		this.controller = controller;
	}

	/**
	 * The count rises before the thread starts, so a transfer that ends quickly cannot drive it
	 * below zero.
	 */
	final void start(PlayItem item) {
		CopyableHashtable result = new CopyableHashtable(this);
		result.put("request", item);
		synchronized (this) {
			this.pending++;
		}
		new FetchThread(this, (String) item.get("remoteurl"), item, item, result).start();
	}

	/**
	 * Downloads url into the store named by params' "localurl". params may hold "httpmethod"
	 * (GET when absent), "content" (the request body, byte[]) and "no-range" ("true": one request
	 * without a Range header). headers is the table handed to the transport: its "nhttpheaders"
	 * and "httpheader1".."N" ("Name:Value") are sent, and the reply's "http.filelen", "http.date"
	 * and "http.amzreqid" are written into it. result gets "localurl" and "length" (bytes stored).
	 */
	public void fetch(String url, Hashtable params, Hashtable headers, CopyableHashtable result) throws Exception {
		ServiceRegistry registry = ServiceRegistry.getInstance();
		UtilsApi utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
		TransportFactory factory = (TransportFactory) registry.lookup("TransportFactoryIntf");
		String localUrl = (String) params.get("localurl");
		String method = (String) params.get("httpmethod");
		if (method == null) {
			method = "GET";
		}
		byte[] content = (byte[]) params.get("content");
		// A missing "no-range", or any value but "true", keeps ranged requests.
		boolean ranged = !"true".equals(params.get("no-range"));
		AdaptiveBuffer buffer = AdaptiveBuffer.getInstance();
		// This is only the read buffer; AdaptiveBuffer sets the range size.
		byte[] chunk = new byte[4096];
		int offset = 0;
		int size;
		int got;
		long total = 0L;
		FileStore store = localUrl.startsWith("rms://") ? utils.getFileStore() : utils.getMemStore();
		store.open(localUrl, false);
		try {
			OutputStream out = store.openOutput();
			// One request per range until a short range or the total length from Content-Range
			// ends the file; a reply without Content-Range (200) is read whole at once.
			do {
				// Size 0 asks for the whole file, and it also ends the loop after one pass.
				size = ranged ? buffer.getSize() : 0;
				got = 0;
				// Each range gets a new transport, closed in finally even when open or read
				// throws.
				Transport transport = factory.createTransport(1);
				// The transport is passed to onComplete, so the watchdog can close this exact one.
				transport.setListener(this, transport);
				try {
					transport.open(url, offset, size, method, content, headers);
					// This is the whole file's length, not the range's; HubTest checks it against
					// the file size after a 10-byte range.
					total = transport.getPosition();
					for (int n; (n = transport.read(chunk, 0, chunk.length)) > 0; got += n) {
						out.write(chunk, 0, n);
					}
				} finally {
					transport.close();
				}
				// Both counts set the next range's size; a zero-byte read shrinks it.
				buffer.onRead(got);
				buffer.onWrite(got);
				offset += got;
			} while (size > 0 && got == size && offset < total);
			result.put("localurl", localUrl);
			// The length is stored as a decimal string.
			result.put("length", "" + offset);
		} finally {
			store.close();
		}
	}

	/**
	 * The watchdog fired: closing the transport makes its blocked call fail.
	 */
	public final void onComplete(Object transport) {
		((Transport) transport).close();
	}

	/**
	 * Fetches the item again.
	 */
	public void retryItem(PlayItem item) throws Exception {
		// The item is both the params and the header table, so the reply's http.* values land in
		// it; the result table is dropped.
		fetch((String) item.get("remoteurl"), item, item, new CopyableHashtable(this));
	}

	static DirectList getController(TransportManager manager) {
		return manager.controller;
	}

	/**
	 * Counts a finished transfer off and returns the count before it, so 1 means the last one.
	 */
	static int decrementPending(TransportManager manager) {
		// This is the same lock as start's increment.
		synchronized (manager) {
			return manager.pending--;
		}
	}

	static void handleFailure(TransportManager manager, CopyableHashtable result, Exception e) {
		// When the last pending transfer fails, finish runs before the failure is reported.
		if (1 == decrementPending(manager)) {
			manager.controller.finish();
		}
		manager.controller.report(7, (PlayItem) result.get("request"), e);
	}

	static void finishRetry(TransportManager manager, PlayItem item) {
		manager.controller.report(5, item, null);
	}

	/**
	 * Reported with code 7, the same code as a transfer failure, wrapped in NetworkException.
	 */
	static void showRetryError(TransportManager manager, PlayItem item, String message) {
		manager.controller.report(7, item, new NetworkException(message));
	}
}
