package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * A screen of the application. show() makes it current and remembers the screen shown before it,
 * to which dismiss() returns.
 */
public abstract class ScreenHost extends Canvas {
    private ScreenHost previous;

    public void show() {
        ScreenHost current = DisplayInfo.current;
        // Showing the screen the current one came from is going back: it keeps its own previous.
        if (current != this && (current == null || current.previous != this)) {
            previous = current;
        }
        // Set before setCurrent so the next show() already sees this screen as current.
        DisplayInfo.current = this;
        Display.getDisplay(AppContext.getInstance().getMidlet()).setCurrent(this);
    }

    /**
     * Returns to the screen shown before this one.
     */
    public void dismiss() {
        // With no previous screen, dismiss does nothing.
        if (previous != null) {
            previous.show();
        }
    }

    /**
     * The back (right soft key) action; by default there is nothing to go back to.
     */
    protected void goBack() {
    }

    public int screenWidth() {
        return getWidth();
    }

    public int screenHeight() {
        return getHeight();
    }
}
