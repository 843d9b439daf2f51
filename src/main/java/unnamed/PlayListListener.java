package unnamed;

/**
 * Listener interface for receiving playlist event notifications.
 *
 * <p>Implemented by components that need to track playlist state changes,
 * such as playback start, item advancement, and errors.</p>
 */
public interface PlayListListener {

    /**
     * Called when a playlist event occurs.
     *
     * @param type the event type (start, advance, error, etc)
     * @param current the current play item, or null if no item is playing
     * @param extra event-specific data (e.g. error object for error events)
     */
    void onPlayListEvent(int type,
                         PlayItem current,
                         Object extra);
}
