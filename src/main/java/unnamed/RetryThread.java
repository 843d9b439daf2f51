/*
 * Thread that retries one play item through its TransportManager and reports the result back to
 * it.
 */
package unnamed;

final class RetryThread extends Thread {
	private final PlayItem item;

	private final TransportManager manager;

	RetryThread(TransportManager manager, PlayItem item) {
		this.manager = manager;
		this.item = item;
	}

	public final void run() {
		try {
			this.manager.retryItem(this.item);
			TransportManager.finishRetry(this.manager, this.item);
		} catch (NetworkException networkException) {
			TransportManager.showRetryError(this.manager, this.item, "Bad network coverage, please try later");
		} catch (Exception exception) {
			TransportManager.showRetryError(this.manager, this.item, "Failed to retry");
		}
	}
}
