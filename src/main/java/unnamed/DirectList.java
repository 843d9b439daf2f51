package unnamed;

/**
 * The direct list (PlayListService.directKey): every enqueued request is fetched at once on its
 * own thread, into its "localurl", and reported to the listener as event 5 (done) or 7 (failed,
 * with the exception).
 */
final class DirectList implements PlayListService {
	/**
	 * Each transfer runs on its own thread, so reports and finish() can arrive on threads other
	 * than the caller's.
	 */
	private final TransportManager manager = new TransportManager(this);
	private PlayEventListener listener;
	private int status;

	/**
	 * A fresh list without a listener, so setListener must be called again before enqueue.
	 */
	public final Object createCopy() {
		return new DirectList();
	}

	public final void enqueue(PlayItem item) {
		// Goes to 1 before the transfer starts, so getStatus never reads 0 while this request is
		// still running.
		this.status = 1;
		this.manager.start(item);
	}

	/**
	 * Nothing is queued: a request leaves the list when its transfer starts.
	 */
	public final void dequeue(PlayItem item) {
	}

	/**
	 * Called with a finished request, or with "stop"; nothing is held to replace.
	 */
	public final void replaceItem(PlayItem item) {
	}

	public final void setListener(PlayEventListener listener) {
		this.listener = listener;
	}

	public final void setMode(int mode) {
	}

	public final void start() {
	}

	public final void stop() {
	}

	/**
	 * 1 while transfers run, 0 once the last one has finished.
	 */
	public final int getStatus() {
		return this.status;
	}

	/**
	 * The fetched table carries the original request under "request", and that request is what the
	 * listener is given.
	 */
	final void onFetched(CopyableHashtable result) {
		report(5, (PlayItem) result.get("request"), result);
	}

	final void report(int event, PlayItem item, Object payload) {
		// setListener must have been called first; no null check is made.
		this.listener.onEvent(event, item, payload);
	}

	final void finish() {
		this.status = 0;
	}
}
