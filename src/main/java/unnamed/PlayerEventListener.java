/*
 * Callbacks for a player's life cycle: progress in seconds, start, end, stop, close, errors and
 * retry.
 */
package unnamed;

/**
 * Receives the player events.
 */
public interface PlayerEventListener {
    void onProgress(Long seconds);

    void onStarted();

    void onEndOfMedia();

    void onPlayerClosed();

    void retryOnError();

    void onPlayerStopped();

    void onError(Object e);
}
