package unnamed;

/**
 * Called when a transfer or its watchdog completes.
 */
public interface TransportCallback {
    /**
     * TransportManager expects arg to be the Transport to close.
     */
    void onComplete(Object arg);
}
