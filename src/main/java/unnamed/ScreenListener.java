package unnamed;

/**
 * Called when the focused item of a screen is activated.
 */
public interface ScreenListener {
    /**
     * Runs after the item's own activate.
     */
    void handleCommand(ScreenItem item);
}
