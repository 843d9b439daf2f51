package unnamed;

import javax.microedition.media.MediaException;

/**
 * Interface for managing playlists and sequential media playback.
 *
 * <p>Extends PlayListCommon with playlist-specific lifecycle management,
 * item navigation, playback control, and listener notification support.
 * Used for managing RTSP streams and local media file sequences.</p>
 *
 * <p>Provides methods for adding/removing items, initiating playback
 * and pausing.</p>
 */
public interface PlayListControl extends PlayListCommon {

    /**
     * Adds a playable item to the playlist.
     *
     * @param item the media item to add
     */
    void addItem(PlayItem item);

    /**
     * Removes a playable item from the playlist.
     *
     * @param item the media item to remove
     */
    void removeItem(PlayItem item);

    /**
     * Removes all items from the playlist.
     */
    void clearItems();

    /**
     * Pauses the currently playing playlist item.
     */
    void pause();

    /**
     * Advances to the next item in the playlist and initiates playback.
     */
    void playNext() throws Exception;

    /**
     * Stops all playlist playback operations.
     */
    void stopPlayback();

    /**
     * Registers a listener to receive playlist event notifications.
     *
     * @param listener the listener to register
     */
    void addListener(PlayListListener listener);

    /**
     * Sets whether playback advances automatically to the next item.
     *
     * @param enabled the auto-advance flag
     */
    void setAutoAdvance(boolean enabled);

    /**
     * Returns the number of items in the playlist.
     *
     * @return the playlist size
     */
    int size();

    /**
     * Checks whether playback is currently paused.
     *
     * @return true if paused, false otherwise
     */
    boolean isPaused();

    /**
     * Pauses the playlist playback mechanism.
     */
    void pausePlayer() throws MediaException;

    /**
     * Resumes the playlist playback mechanism.
     */
    void resumePlayer() throws MediaException;

}
