package unnamed;

/**
 * Results of the sync and auth requests.
 */
public interface ResultCallback {
    /**
     * Reports the end of a sync request: its item, a result code and the exception, if any.
     */
    void onSyncResult(Object item, int code, Exception e);

    void onAuthResult(Object item, int code, Object config, Exception e);

    void showUpgradeRequired();

    void showUpgradeOptional(Object item, Object config);
}
