package unnamed;

import javax.microedition.media.MediaException;

/**
 * Interface for controlling media playback operations.
 *
 * <p>Defines the contract for playback control, volume management, and
 * display configuration. Implemented by the core playback engine to
 * manage RTSP streams, local files, and other media sources.</p>
 *
 * <p>Provides methods for play/pause/stop/resume, volume control, fullscreen
 * toggle, and display updates. Event listeners notified of player state changes.</p>
 */
public interface PlayerControl {

    /**
     * Pauses the currently playing media source.
     */
    void pause() throws MediaException;

    /**
     * Resumes the previously paused media source.
     */
    void resume() throws MediaException;

    /**
     * Registers a listener to receive player playback event notifications.
     *
     * @param listener the listener to register
     */
    void addListener(
        PlayerEventListener listener);

    /**
     * Unregisters a previously added player playback event listener.
     *
     * @param listener the listener to remove
     */
    void removeListener(
        PlayerEventListener listener);

    /**
     * Starts playback of a media source from a given URL.
     *
     * @param url the media URL to play
     * @param tsKey the timestamp key for tracking playback
     * @param item the play item containing metadata
     * @throws Exception if playback fails to start
     */
    void play(String url, String tsKey, PlayItem item)
        throws Exception;

    /**
     * Checks whether playback is currently paused.
     *
     * @return true if playback is paused, false otherwise
     */
    boolean isPaused();

    /**
     * Stops the current playback session.
     */
    void stop();

    /**
     * Disables retry logic for playback failures.
     *
     * @param enabled the retry flag
     */
    void disableRetry(boolean enabled);

    /**
     * Sets the fullscreen playback mode.
     *
     * @param fullscreen true to enable fullscreen mode
     * @return the fullscreen mode now in effect
     */
    boolean setFullScreen(boolean fullscreen);

    /**
     * Updates the video display output.
     */
    void updateVideoDisplay();

    /**
     * Increases the playback volume level.
     *
     * @return the new volume level
     */
    int increaseVolume();

    /**
     * Decreases the playback volume level.
     *
     * @return the new volume level
     */
    int decreaseVolume();

    /**
     * Checks whether media is currently being played back.
     *
     * @return true if media is playing, false otherwise
     */
    boolean isPlaying();

    /**
     * Returns the currently playing media item, or null if not playing.
     *
     * @return the current play item, or null
     */
    PlayItem getCurrentItem();
}
