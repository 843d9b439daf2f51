/*
 * Paints an image with a 2-pixel margin above, centred on the width or 2 pixels from the left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image; layout 1 (HCENTER) centres it, otherwise it sits at the left.
 */
public class PictureItem extends ScreenItem {
    private final Image image;
    private final int layout;

    public PictureItem(Image image, int layout) {
        this.image = image;
        this.layout = layout;
    }

    int height(int width) {
        // Two pixels of margin above and below the image.
        return image.getHeight() + 4;
    }

    void paint(Graphics g, int y, int width) {
        // Any layout other than HCENTER draws at the left edge.
        if (layout == Graphics.HCENTER) {
            g.drawImage(image, width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawImage(image, 2, y + 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
