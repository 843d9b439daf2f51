package unnamed;

/**
 * Listener interface for receiving retry timeout notifications.
 * Implemented by components that depend on timed retry logic
 * such as RTSP reconnection.
 */
public interface RetryListener {

    /**
     * Called when a retry operation times out.
     *
     * @param data context data
     */
    void onTimeout(Object data);
}
