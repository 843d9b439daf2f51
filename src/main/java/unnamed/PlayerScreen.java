package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Interface for the screen rendering and visual feedback system.
 *
 * <p>Provides canvas access, dimension queries, screen visibility control,
 * and repaint operations. Used by the playback system to render media
 * and manage screen state.</p>
 */
public interface PlayerScreen {

    /**
     * Registers a playback listener to receive notifications.
     *
     * @param listener the listener to register
     */
    void addListener(PlaybackListener listener);

    /**
     * Makes the screen visible.
     */
    void showScreen();

    /**
     * Hides the screen.
     */
    void hideScreen();

    /**
     * Unregisters a previously added playback listener.
     *
     * @param listener the listener to remove
     */
    void removeListener(PlaybackListener listener);

    /**
     * Gets the canvas for custom rendering.
     *
     * @return the canvas to draw on
     */
    Canvas getCanvas();

    /**
     * Gets the screen width in pixels.
     *
     * @return screen width
     */
    int getWidth();

    /**
     * Gets the screen height in pixels.
     *
     * @return screen height
     */
    int getHeight();

    /**
     * Forces a full screen refresh/repaint.
     */
    void refresh();

    /**
     * Repaints the screen (lightweight repaint).
     */
    void repaint();

    /**
     * Called when the screen becomes visible.
     */
    void onShow();

    /**
     * Gets the top offset for content layout.
     *
     * @return top offset in pixels
     */
    int getTop();

    /**
     * Called when the screen is hidden.
     */
    void onHide();
}
