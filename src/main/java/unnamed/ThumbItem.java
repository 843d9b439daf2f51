/*
 * A focusable list row that draws an optional image at the left and its title beside it, the title
 * centred vertically in the row.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list row: an optional thumbnail and a title.
 */
public class ThumbItem extends ScreenItem {
    private final String title;
    Image image;

    public ThumbItem(String title, Image image) {
        this.title = title;
        this.image = image;
        setFocusable(true);
    }

    public String getTitle() {
        return title;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * The row is as tall as the taller of font and image plus 4; a 14-pixel font with a 32-pixel
     * image gives 36.
     */
    int height(int width) {
        int h = Theme.getInstance().getFont().getHeight();
        if (image != null && image.getHeight() > h) {
            h = image.getHeight();
        }
        return h + 4;
    }

    void paint(Graphics g, int y, int width) {
        Font font = Theme.getInstance().getFont();
        int x = 2;
        if (image != null) {
            g.drawImage(image, x, y + 2, Graphics.TOP | Graphics.LEFT);
            // The title starts 4 pixels right of the image.
            x += image.getWidth() + 4;
        }
        g.setFont(font);
        // With a 36-pixel row and 14-pixel font the title's top is y + 11.
        g.drawString(title, x, y + (height(width) - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }
}
