/*
 * Static image helpers. They pick a screen-size bucket, turn image paths into rms store keys with
 * size suffixes, and load images from resources or the file store with placeholder fallbacks. They
 * also draw numbers using a bitmap digit sheet. Each cached value is computed on first use from
 * static fields: the size bucket, the thumb and icon sizes taken from DeviceInfo, the placeholder
 * images and the glyph sheet. Kind 1 means a thumbnail, which selects the thumb size and the
 * fallback placeholder; other kinds use the icon size and the loading placeholder.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageUtils {
    private static boolean sizeResolved = false;
    private static String screenSize = "240x320";
    private static Image loadingImage;
    private static Image fallbackImage;
    private static boolean prefsLoaded;
    private static String thumbSize;
    private static String iconSize;
    private static boolean fontLoaded;
    private static Image fontImage;
    private static int glyphWidth;
    private static int glyphHeight;

    /**
     * Landscape screens are bucketed by height and portrait screens by width; the result is
     * cached. Examples: landscape 320x240 gives "320x240", landscape 220x176 (height under 208)
     * gives "128x160", and portrait 176x208 gives "176x220".
     */
    public static final String getScreenSizeName() {
        if (sizeResolved) {
            return screenSize;
        }
        int width = DisplayInfo.getWidth();
        int height = DisplayInfo.getHeight();
        int landscape = 0;
        if (width > height) {
            landscape = 1;
        }
        if (landscape != 0) {
            if (height >= 208) {
                if (height < 240) {
                    screenSize = "176x220";
                } else if (height >= 240) {
                    screenSize = "320x240";
                } else {
                    screenSize = "240x320";
                }
            } else {
                screenSize = "128x160";
            }
        } else if (width >= 176) {
            if (width < 240) {
                screenSize = "176x220";
            } else {
                screenSize = "240x320";
            }
        } else {
            screenSize = "128x160";
        }
        sizeResolved = true;
        return screenSize;
    }

    public static final String buildRmsPath(String path, int kind) {
        if (path != null && path.startsWith("res://")) {
            return path;
        }
        try {
            path = (path = path.substring(0, path.lastIndexOf('/'))).substring(path.lastIndexOf('/') + 1);
        } catch (Exception ex) {
        }
        loadSizes();
        if (kind == 1) {
            return new StringBuffer().append("rms://").append(path).append("_").append(thumbSize).toString();
        }
        if (kind == 2) {
            return new StringBuffer().append("rms://").append(path).append("_").append("apppr-").append(iconSize).toString();
        }
        return new StringBuffer().append("rms://").append(path).append("_").append(iconSize).toString();
    }

    public static final String getSizeFor(byte kind) {
        loadSizes();
        if (kind == 1) {
            return thumbSize;
        }
        else if (kind == 2) {
            return iconSize;
        }
        return iconSize;
    }

    public static final Image loadImage(String path, int kind) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("res://")) {
            return loadResourceImage(path.substring(5));
        }
        if (path.startsWith("rms://")) {
            return loadRmsOrHttpImage(path, kind);
        }
        if (path.startsWith("http://")) {
            return loadRmsOrHttpImage(path, kind);
        }
        // Paths with any other scheme give null.
        return null;
    }

    private static Image loadResourceImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception ex) {
            return getLoadingImage();
        }
    }

    /**
     * Tries the bucket-prefixed resource "/<bucket><name>" first, then "/<name>", and finally the
     * plain resource loader, whose own failure returns the loading image.
     */
    public static final Image loadSizedImage(String name, boolean flag) {
        try {
            Image image = Image.createImage(new StringBuffer().append("/").append(getScreenSizeName()).append(name).toString());
            return image;
        } catch (Exception ex) {
            try {
                Image image = Image.createImage(new StringBuffer().append("/").append(name).toString());
                return image;
            } catch (Exception ex1) {
                return loadResourceImage(name);
            }
        }
    }

    public static Image getLoadingImage() {
        // Stays null and is retried on each call if the resource cannot be loaded.
        if (loadingImage == null) {
            try {
                loadingImage = Image.createImage("/loading.png");
            } catch (Exception ex) {
            }
        }
        return loadingImage;
    }

    public static Image getFallbackImage() {
        if (fallbackImage == null) {
            try {
                fallbackImage = Image.createImage("/Lloading.png");
            } catch (Exception ex) {
            }
        }
        return fallbackImage;
    }

    private static Image loadRmsOrHttpImage(String path, int kind) {
        FileStore store;
        UtilsApi utils;
        if (!(store = (utils = (UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()")).getFileStore()).exists(new StringBuffer().append("rms://").append(path).toString()) && !store.exists(path)) {
            // Closed here because this return happens before the try whose finally closes the
            // store.
            store.close();
            try {
                if (kind == 1) {
                    return getFallbackImage();
                }
                return getLoadingImage();
            } catch (Exception ex) {
                return null;
            }
        }
        Image image = null;
        try {
            String fullPath;
            if (path.startsWith("rms://")) {
                fullPath = path;
            } else {
                fullPath = new StringBuffer().append("rms://").append(path).toString();
            }
            byte[] bytes = store.readBytes(fullPath);
            return Image.createImage(new ByteArrayInputStream(bytes));
        } catch (Exception ex) {
            try {
                if (kind == 1) {
                    return getFallbackImage();
                }
                return getLoadingImage();
            } catch (Exception ex1) {
                return image;
            }
        } finally {
            store.close();
        }
    }

    /**
     * Runs once. The thumb size comes from the slot chosen for the screen bucket: 240x320 uses 0,
     * 320x240 uses 1, 176x220 uses 3 and 128x160 uses 2. The icon size is always slot 4.
     */
    private static void loadSizes() {
        if (prefsLoaded) {
            return;
        }
        String[] sizes = new String[5];
        AppContext.getInstance().getDeviceInfo();
        DeviceInfo.getSizes().copyInto(sizes);
        if (sizes.length <= 0) {
            sizes[0] = "220x78";
            sizes[1] = "300x70";
            sizes[2] = "116x32";
            sizes[3] = "162x56";
            sizes[4] = "55x40";
        }
        thumbSize = sizes[2];
        iconSize = sizes[4];
        String size;
        // Comparison by == works here because getScreenSizeName only returns these same string
        // literals, which Java interns.
        if ((size = getScreenSizeName()) == "240x320") {
            thumbSize = sizes[0];
            iconSize = sizes[4];
        } else if (size == "320x240") {
            thumbSize = sizes[1];
            iconSize = sizes[4];
        } else if (size == "176x220") {
            thumbSize = sizes[3];
            iconSize = sizes[4];
        } else if (size == "128x160") {
            thumbSize = sizes[2];
            iconSize = sizes[4];
        }
        prefsLoaded = true;
    }

    public static final String getThumbSize() {
        if (!prefsLoaded) {
            loadSizes();
        }
        return thumbSize;
    }

    public static final String getIconSize() {
        if (!prefsLoaded) {
            loadSizes();
        }
        return iconSize;
    }

    private static final void loadFont() {
        try {
            // The sheet holds 12 glyphs side by side: digits 0 to 9 at their own index, 10 drawn
            // for ':' and 11 for '%', as parseGlyphIndices emits them.
            glyphWidth = (fontImage = Image.createImage("/jig_n.fnt")).getWidth() / 12;
            glyphHeight = fontImage.getHeight();
        } catch (Exception ex) {
            fontLoaded = false;
        }
        fontLoaded = true;
    }

    public static final int getGlyphHeight() {
        if (!fontLoaded) {
            loadFont();
        }
        return glyphHeight;
    }

    /**
     * Mode 4 first formats the key as a duration, mode 5 expects a ':' or '%' in the key, and
     * other modes parse a plain integer. The result is one glyph width per character. Modes 0 to 5
     * fill each cell with a fixed colour before drawing the glyph, and other modes leave the
     * background unfilled.
     */
    public static final Image renderText(String key, int mode) {
        if (!fontLoaded) {
            loadFont();
        }
        if (!fontLoaded) {
            return null;
        }
        int[] glyphs;
        if (mode == 4) {
            String text;
            if ((text = AppState.formatDuration(key, false)) == null || text.length() <= 0) {
                return null;
            }
            glyphs = parseGlyphIndices(text, true);
        } else if (mode == 5) {
            glyphs = parseGlyphIndices(key, true);
        } else {
            glyphs = parseGlyphIndices(key, false);
        }
        if (glyphs != null && glyphs.length > 0) {
            Image result;
            Graphics graphics = (result = Image.createImage(glyphs.length * glyphWidth, glyphHeight)).getGraphics();
            for (int index = 0; index < glyphs.length; index++) {
                switch (mode) {
                    case 0: {
                        graphics.setColor(42577);
                        graphics.fillRect(index * glyphWidth, 0, glyphWidth, glyphHeight);
                        break;
                    }
                    case 1: {
                        graphics.setColor(16711680);
                        graphics.fillRect(index * glyphWidth, 0, glyphWidth, glyphHeight);
                        break;
                    }
                    case 2: {
                        graphics.setColor(13395456);
                        graphics.fillRect(index * glyphWidth, 0, glyphWidth, glyphHeight);
                        break;
                    }
                    case 3: {
                        graphics.setColor(6710886);
                        graphics.fillRect(index * glyphWidth, 0, glyphWidth, glyphHeight);
                        break;
                    }
                    case 4: {
                        graphics.setColor(0);
                        graphics.fillRect(index * glyphWidth, 0, glyphWidth, glyphHeight);
                        break;
                    }
                    case 5: {
                        graphics.setColor(3881787);
                        graphics.fillRect(index * glyphWidth, 0, glyphWidth, glyphHeight);
                        break;
                    }
                }
                // A glyph that fails to extract is skipped, leaving only its background.
                try {
                    graphics.drawImage(Image.createImage(fontImage, glyphs[index] * glyphWidth, 0, glyphWidth, glyphHeight, Sprite.TRANS_NONE), index * glyphWidth, 0, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                }
            }
            return result;
        }
        return null;
    }

    /**
     * When withSeparator is set, the string must contain ':' or '%'; only the first ':' counts.
     * Digits are filled from the right. Example: "12:05" gives separator 2 and value 1205, so
     * positions 4, 3, 2, 1 and 0 get 5, 0, 10, 2 and 1. Leading zeros come out as 0 because value
     * reaches 0.
     */
    private static int[] parseGlyphIndices(String s, boolean withSeparator) {
        if (s != null && s.length() > 0) {
            int[] glyphs;
            int marker = 0;
            int separator = -1;
            int value;
            if (withSeparator) {
                if ((separator = s.indexOf(":")) != -1) {
                    marker = 1;
                } else {
                    separator = s.indexOf('%');
                    marker = 0;
                }
                String head = s.substring(0, separator);
                String tail = s.substring(separator + 1);
                value = Integer.parseInt(new StringBuffer().append(head).append(tail).toString());
            } else {
                value = Integer.parseInt(s);
            }
            for (int pos = (glyphs = new int[s.length()]).length - 1; pos >= 0; pos--) {
                if (pos == separator) {
                    if (marker != 0) {
                        glyphs[pos] = 10;
                    } else {
                        glyphs[pos] = 11;
                    }
                } else {
                    glyphs[pos] = value % 10;
                    value /= 10;
                }
            }
            return glyphs;
        }
        return null;
    }

    /**
     * Returns the loaded image when it already covers the requested size. Otherwise it repeats the
     * image across a new image of that size; the <= bounds draw one more partly clipped tile.
     * Example: a 16-pixel-wide image over width 50 is drawn at x 0, 16, 32 and 48.
     */
    public static Image loadTiledImage(String name, int tileWidth, int tileHeight) throws IOException {
        Image image;
        try {
            image = Image.createImage(new StringBuffer().append("/").append(getScreenSizeName()).append(name).toString());
        } catch (IOException ex) {
            try {
                image = Image.createImage(new StringBuffer().append("/").append(name).toString());
            } catch (Exception ex1) {
                throw ex1;
            }
        }
        int height = image.getHeight();
        int width = image.getWidth();
        if (height >= tileHeight && width >= tileWidth) {
            return image;
        }
        Image tiled;
        Graphics graphics = (tiled = Image.createImage(tileWidth, tileHeight)).getGraphics();
        for (int y = 0; y <= tileHeight; y += height) {
            for (int x = 0; x <= tileWidth; x += width) {
                graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        return tiled;
    }
}
