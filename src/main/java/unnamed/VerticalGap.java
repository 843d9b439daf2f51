package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Empty space of a given height; a negative height counts as 0.
 */
public class VerticalGap extends ScreenItem {
    private final int height;

    public VerticalGap(int height) {
        this.height = height < 0 ? 0 : height;
    }

    int height(int width) {
        return height;
    }

    /**
     * Draws nothing; only the height takes up space.
     */
    void paint(Graphics g, int y, int width) {
    }
}
