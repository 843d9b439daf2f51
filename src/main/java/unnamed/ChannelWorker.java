package unnamed;

/**
 * Parses a cached channel file off the caller's thread. The item is marked "cached", so a failure
 * of the cached copy is replayed from the service (see CdnConfig.hasCached).
 */
final class ChannelWorker extends Thread {
	private final SyncEngine engine;
	private final PlayItem item;

	ChannelWorker(SyncEngine engine, PlayItem item) {
		this.engine = engine;
		this.item = item;
	}

	public final void run() {
		// Marked before parsing, so any failure reported for this item counts as one of the cached
		// copy.
		this.item.put("cached", "true");
		try {
			SyncEngine.forwardChannelRequest(this.engine, this.item);
		} catch (Exception e) {
			// The bad file goes first, so the replay fetches from the service.
			SyncEngine.forwardRemoveRmsFile(this.engine, this.item);
			SyncEngine.getEventSink(this.engine).onChannelResult(this.item, 2, (String) this.item.get("channelid"), e.toString());
		}
	}
}
