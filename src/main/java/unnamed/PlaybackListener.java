package unnamed;

/**
 * Screen-to-playlist callbacks of the player screen.
 */
public interface PlaybackListener {
    /**
     * Called when the player screen is hidden.
     */
    void pauseCurrent();

    void resumeQuietly();

    void markInvalid();

    void refreshDisplay();
}
