package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item of an AppScreen: it gives its height for a width and paints itself in the text colour
 * with the theme font. Only focusable items take the focus.
 */
public abstract class ScreenItem extends FormItem {
    /**
     * False by default: an item takes no focus unless setFocusable(true) is called.
     */
    boolean focusable;

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    /**
     * Paint at the same width must stay within the returned height.
     */
    abstract int height(int width);

    abstract void paint(Graphics g, int y, int width);

    /**
     * Called when the item is selected, before the screen's listener.
     */
    void activate(AppScreen screen) {
    }
}
