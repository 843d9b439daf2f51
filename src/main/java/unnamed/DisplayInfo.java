package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The display: the screen last shown, the full-screen size and the theme.
 */
public final class DisplayInfo {
    private static final DisplayInfo instance = new DisplayInfo();
    /**
     * Set from outside this class, so it stays null until a screen has been shown.
     */
    static ScreenHost current;
    private static Canvas probe;

    /**
     * Returns the AppScreen shown last, whatever else (the player, a text box) is on the display.
     */
    public static ScreenHost getCurrent() {
        return current;
    }

    public static Theme getDisplay() {
        return Theme.getInstance();
    }

    public static DisplayInfo getInstance() {
        return instance;
    }

    public static int getWidth() {
        return canvas().getWidth();
    }

    public static int getHeight() {
        return canvas().getHeight();
    }

    public int getScreenWidth() {
        return getWidth();
    }

    public int getScreenHeight() {
        return getHeight();
    }

    /**
     * A full-screen canvas to measure with; the size is asked before any screen is shown.
     */
    private static Canvas canvas() {
        // Created once and never put on the display; it exists only to be measured.
        if (probe == null) {
            probe = new Canvas() {
                protected void paint(Graphics g) {
                }
            };
            // Full-screen mode is set first, so the size covers the whole display, soft key area
            // included.
            probe.setFullScreenMode(true);
        }
        return probe;
    }
}
