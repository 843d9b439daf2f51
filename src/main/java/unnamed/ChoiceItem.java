/*
 * Draws a square box with its label to the right, filling the box while selected; the state flips
 * on each activation.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A check box; selecting it toggles it before the screen's listener runs.
 */
public class ChoiceItem extends ScreenItem {
    private final String label;
    private boolean selected;

    public ChoiceItem(String label) {
        this.label = label;
        setFocusable(true);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    int height(int width) {
        return Theme.getInstance().getFont().getHeight() + 4;
    }

    void paint(Graphics g, int y, int width) {
        Font font = Theme.getInstance().getFont();
        // Centres the 8-pixel box on the text line, e.g. a font height of 16 puts it at y+6.
        int box = y + (font.getHeight() - 8) / 2 + 2;
        g.drawRect(2, box, 8, 8);
        if (selected) {
            // The mark is a 5-pixel square inset 2 pixels inside the box.
            g.fillRect(4, box + 2, 5, 5);
        }
        g.setFont(font);
        g.drawString(label, 16, y + 2, Graphics.TOP | Graphics.LEFT);
    }

    void activate(AppScreen screen) {
        selected = !selected;
    }
}
