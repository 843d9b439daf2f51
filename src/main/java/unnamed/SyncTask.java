package unnamed;

/**
 * The background work a successful sync starts: the record-store check, after which the home
 * channel may be requested.
 */
final class SyncTask implements Runnable {
	private final StreamController controller;

	SyncTask(StreamController controller) {
		this.controller = controller;
	}

	public final void run() {
		this.controller.checkRecordStores();
	}
}
