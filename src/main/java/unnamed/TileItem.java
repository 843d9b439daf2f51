package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Home tile: its image already holds the title, so only the image is drawn, centred.
 */
public class TileItem extends ThumbItem {
    public TileItem(String title, Image image) {
        super(title, image);
    }

    void paint(Graphics g, int y, int width) {
        // Unlike ThumbItem, a tile needs an image: drawImage fails on null.
        g.drawImage(image, width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
    }
}
