package unnamed;

/**
 * Receives the stream events of the player.
 */
public interface ActionListener {
    void onStreamEvent(Object item, int code);
}
