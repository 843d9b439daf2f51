/*
 * Draws its label in a box one font line plus 10 pixels tall and is focusable, so the screen can
 * move to it and activate it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A push button; position 1 centres it, otherwise it sits at the left.
 */
public class Button extends ScreenItem {
    private final String label;
    private int position;

    public Button(String label) {
        this.label = label;
        setFocusable(true);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    int height(int width) {
        return Theme.getInstance().getFont().getHeight() + 10;
    }

    void paint(Graphics g, int y, int width) {
        Font font = Theme.getInstance().getFont();
        int w = font.stringWidth(label) + 12;
        // Centring example: width 240 and a label 50 wide give a box 62 wide at x 89.
        int x = position == 1 ? (width - w) / 2 : 2;
        g.setFont(font);
        g.drawRect(x, y + 2, w, font.getHeight() + 5);
        g.drawString(label, x + 6, y + 5, Graphics.TOP | Graphics.LEFT);
    }
}
