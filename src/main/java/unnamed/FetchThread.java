/*
 * Thread that runs one fetch for a TransportManager, hands the filled result to the manager's
 * controller, and lets the controller finish when decrementPending returns 1. Any exception goes
 * to handleFailure, and the "stream.thread" counter is incremented on start and decremented in
 * finally, so it stays balanced.
 */
package unnamed;

import java.util.Hashtable;

final class FetchThread extends Thread {
    private final String url;
    private final Hashtable params;
    private final Hashtable headers;
    private final CopyableHashtable result;
    private final TransportManager manager;

    FetchThread(TransportManager manager, String url, Hashtable params, Hashtable headers, CopyableHashtable result) {
        this.manager = manager;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.result = result;
    }

    public final void run() {
        try {
            (TimingStats.getInstance()).record("stream.thread", 1L);
            this.manager.fetch(this.url, this.params, this.headers, this.result);
            TransportManager.getController(this.manager).onFetched(this.result);
            // If fetch or onFetched throws, this decrement is skipped and handleFailure runs
            // instead.
            if (1 == TransportManager.decrementPending(this.manager)) {
                TransportManager.getController(this.manager).finish();
            }
        } catch (Exception e) {
            TransportManager.handleFailure(this.manager, this.result, e);
        } finally {
            TimingStats.getInstance().decrement("stream.thread", 1L);
        }

    }
}
