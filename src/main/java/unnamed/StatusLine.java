package unnamed;

/**
 * The status line of the screens, under the name StreamController uses.
 */
public final class StatusLine {
    /**
     * Shows the text in the status line; null clears it.
     */
    public static void showMessage(String text) {
        Theme.setStatus(text);
    }

    /**
     * Shows the source the player used.
     */
    public static void setSource(String source) {
        // Shares the status line with showMessage, so a source replaces any message shown.
        Theme.setStatus(source);
    }
}
