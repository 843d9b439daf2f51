package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The look of the screens (font, colours, the separator image behind Home's labels) and the text
 * of the status line. One instance.
 */
public final class Theme {
    private static final Theme instance = new Theme();
    private static Image separatorImage;
    private static String status;

    public static Theme getInstance() {
        return instance;
    }

    /**
     * Sets the status-line text; null clears it.
     */
    public static void setStatus(String text) {
        status = text;
        // Repaints the current screen so the text shows at once; with no screen shown it is only
        // stored.
        if (DisplayInfo.getCurrent() != null) {
            DisplayInfo.getCurrent().repaint();
        }
    }

    static String getStatus() {
        return status;
    }

    public static Image getSeparatorImage() {
        if (separatorImage == null) {
            // On failure the image stays null, so each later call tries loading again.
            try {
                separatorImage = Image.createImage("/separator.png");
            } catch (Exception ex) {
            }
        }
        return separatorImage;
    }

    public static int getSeparatorWidth() {
        return getSeparatorImage().getWidth();
    }

    public Font getFont() {
        return Font.getDefaultFont();
    }

    /**
     * No background image: screens fill with the background colour.
     */
    public String getBackgroundPath() {
        return null;
    }

    public int getBackgroundColor() {
        // Colours are 0xRRGGBB: white background, black text and border.
        return 0xFFFFFF;
    }

    public int getTextColor() {
        return 0x000000;
    }

    public int getProgressColor() {
        return 0x3070C0;
    }

    public int getBorderColor() {
        return 0x000000;
    }
}
