/*
 * Wraps its text into lines with the theme font in its own style, then draws those lines downward
 * from the top, at x=2 or centred. height() runs layout and keeps the lines, and paint draws only
 * the lines kept, so after setText the item needs height() with the current width before the next
 * paint shows the new text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped at spaces and at '\n', in a font style (1 is bold), left-aligned or centred.
 */
public class TextItem extends ScreenItem {
    private String text;
    private final int style;
    private boolean centered;
    private Vector lines = new Vector();

    public TextItem() {
        this("");
    }

    public TextItem(String text) {
        this(text, Font.STYLE_PLAIN);
    }

    public TextItem(String text, int style) {
        this.text = text;
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void center() {
        centered = true;
    }

    /**
     * Wraps the text to the width; returns the line count and the height.
     */
    public int[] layout(Theme theme, int width, int lineHeight) {
        Font font = font(theme);
        lines = new Vector();
        int start = 0;
        while (true) {
            int end = text.indexOf('\n', start);
            String line = end < 0 ? text.substring(start) : text.substring(start, end);
            int from = 0;
            // The 4 leaves 2 pixels each side, matching paint's left edge at x=2.
            while (font.stringWidth(line.substring(from)) > width - 4) {
                int cut = from + 1;
                // Grows the cut while one more character still fits; at least one character is
                // always taken, so an over-wide character still makes progress.
                while (cut < line.length() && font.stringWidth(line.substring(from, cut + 1)) <= width - 4) {
                    cut++;
                }
                // Backs off to the last space at or before the cut, but only past the line's
                // start, so a single long word is split mid-word.
                int space = line.lastIndexOf(' ', cut);
                if (space > from) {
                    cut = space;
                }
                lines.addElement(line.substring(from, cut));
                from = cut;
                // Spaces at the break are dropped so the next line does not start with them.
                while (from < line.length() && line.charAt(from) == ' ') {
                    from++;
                }
            }
            lines.addElement(line.substring(from));
            if (end < 0) {
                break;
            }
            start = end + 1;
        }
        // With 3 lines of 12 pixels the height is 3 * 12 + 4 = 40, the 4 being the 2-pixel top and
        // bottom padding.
        return new int[] {lines.size(), lines.size() * lineHeight + 4};
    }

    int height(int width) {
        Theme theme = Theme.getInstance();
        // Also refreshes the kept lines that paint draws.
        return layout(theme, width, font(theme).getHeight())[1];
    }

    void paint(Graphics g, int y, int width) {
        Font font = font(Theme.getInstance());
        g.setFont(font);
        for (int i = 0; i < lines.size(); i++) {
            int top = y + 2 + i * font.getHeight();
            if (centered) {
                g.drawString((String) lines.elementAt(i), width / 2, top, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString((String) lines.elementAt(i), 2, top, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private Font font(Theme theme) {
        Font font = theme.getFont();
        // Keeps the theme font's face and size, swapping in this item's style.
        return Font.getFont(font.getFace(), style, font.getSize());
    }
}
