package unnamed;

/**
 * The ping service ("PingIntf"): stores an event and sends the history.
 */
public interface EventListener {
    /**
     * Takes the event's name and its path.
     */
    void ping(String eventName, String eventPath);

    void start();

    void stop();
}
