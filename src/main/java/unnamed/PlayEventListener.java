package unnamed;

/**
 * Listener interface for play event notifications.
 */
public interface PlayEventListener {

    /**
     * Called when a play event occurs.
     *
     * @param code event code
     * @param item current play item, or null
     * @param data event-specific data
     */
    void onEvent(int code, PlayItem item, Object data);
}
