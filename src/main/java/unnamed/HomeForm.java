/*
 * Builds the home grid from the app's item table, turning each item into a TileItem whose image is
 * its thumbnail composited with a title banner. Thumbnails missing from local storage get the
 * fallback image and are recorded in pendingThumbs under their rms path. onThumbLoaded later
 * redraws those entries and drops them from the table. Selecting an ItemTable entry resets the
 * navigator and starts playback, and a ModeTable entry opens a detail screen. Left/right keys and
 * swipes open the default or promo action screen, depending on which ones the stream controller
 * enables.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HomeForm extends AppScreen implements ScreenListener {
    private AppContext app;
    private Vector items;
    private TileItem[] entries;
    /**
     * Maps an rms thumbnail path to the TileItem still showing the fallback image; entries leave
     * it once onThumbLoaded has handled their path.
     */
    private final Hashtable pendingThumbs;
    private Theme theme;
    /**
     * Starts at screen width minus separator width minus 4 and is only ever narrowed by
     * renderEntry to the narrowest image seen. Example: 240 - 10 - 4 = 226, then a 220-wide image
     * lowers it to 220 for every later entry.
     */
    private int columnWidth;
    /**
     * Initially the fallback image height; buildList replaces it with the height from the
     * configured thumb size.
     */
    private int thumbHeight;
    private static final Image separatorImage = Theme.getSeparatorImage();
    private final int tileWidth;
    private final int tileHeight;

    public HomeForm() {
        app = AppContext.getInstance();
        pendingThumbs = new Hashtable();
        theme = DisplayInfo.getDisplay();
        int screenWidth = getWidth();
        columnWidth = screenWidth - Theme.getSeparatorWidth() - 4;
        thumbHeight = ImageUtils.getFallbackImage().getHeight();
        tileWidth = separatorImage.getWidth();
        tileHeight = separatorImage.getHeight();
        buildList();
    }

    private final void buildList() {
        clear();
        setTitle("Home");
        setShowStatus(true);
        String thumbSizeName;
        // Takes the part after 'x' as the height, e.g. "220x78" gives 78.
        thumbHeight = Integer.parseInt((thumbSizeName = ImageUtils.getThumbSize()).substring(thumbSizeName.indexOf('x') + 1));
        items = app.getItemTable().getItems();
        int count = items.size();
        entries = new TileItem[count];
        for (int index = 0; index < count; index++) {
            String url;
            // Kind 1 makes a missing thumbnail come back as the fallback image; the identity check
            // below relies on getFallbackImage returning its cached instance.
            Image image = ImageUtils.loadImage(url = ImageUtils.buildRmsPath(getItemField(index, "thumb"), 1), 1);
            String title = getItemField(index, "title");
            entries[index] = new TileItem(title, renderEntry(title, image));
            entries[index].setFocusable(true);
            if (image == ImageUtils.getFallbackImage()) {
                pendingThumbs.put(url, entries[index]);
            }
            append(entries[index]);
        }
        setCommandListener(this);
        app.register(this);
        Theme.setStatus("Welcome!");
    }

    /**
     * Paints the image centered on a filled background, tiles the separator image behind the title
     * at the bottom right, and then draws the title right-aligned over it. The title is truncated
     * to columnWidth - 8 pixels.
     */
    private final Image renderEntry(String label, Image image) {
        int imageWidth;
        if ((imageWidth = image.getWidth()) < columnWidth) {
            columnWidth = imageWidth;
        }
        Font font = theme.getFont();
        String text = AppState.truncateToWidth(label, font, columnWidth - 8);
        Image result;
        Graphics graphics = (result = Image.createImage(columnWidth, thumbHeight)).getGraphics();
        graphics.clipRect(0, 0, columnWidth, thumbHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, columnWidth, thumbHeight);
        graphics.drawImage(image, columnWidth >> 1, thumbHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        int stringWidth = font.stringWidth(text);
        int height = font.getHeight();
        int offset = thumbHeight - height;
        int repeatX = 1;
        int repeatY = 1;
        // Tile counts round up by one whole tile. Example: a 50-pixel title with 20-pixel tiles
        // gives 50 / 20 + 1 = 3 tiles, covering 60 pixels.
        if (stringWidth > tileWidth) {
            repeatX = stringWidth / tileWidth + 1;
        }
        if (height > tileHeight) {
            repeatY = height / tileHeight + 1;
        }
        for (int tileY = 0; tileY < repeatY; tileY++) {
            // Tiling starts where the right-aligned title starts, so the tiles sit behind the
            // text.
            int x = columnWidth - font.stringWidth(text);
            for (int tileX = 0; tileX < repeatX; tileX++) {
                graphics.drawImage(separatorImage, x, offset, Graphics.TOP | Graphics.LEFT);
                x += tileWidth;
            }
            offset += tileHeight;
        }
        graphics.setFont(font);
        graphics.setColor(16777215);
        graphics.drawString(text, columnWidth - font.stringWidth(text), thumbHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        return result;
    }

    protected final void handleKey(int key) {
        // Left and right trigger swipes only when the screen is idle.
        if (key == -Canvas.LEFT && !isBusy()) {
            onSwipe(false);
            return;
        }
        if (key == -Canvas.RIGHT && !isBusy()) {
            onSwipe(true);
            return;
        }
        super.handleKey(key);
    }

    protected final void goBack() {
        if (!isBusy()) {
            new ExitConfirmScreen().show();
            return;
        }
        super.goBack();
        setSoftKeys("Menu", "Exit");
    }

    public final void handleCommand(ScreenItem cmd) {
        if (isBusy()) {
            return;
        }
        try {
            Object selected;
            // The focus index indexes items directly because entries were appended in items order;
            // any exception here is ignored.
            if ((selected = items.elementAt(getFocusIndex())) instanceof ItemTable) {
                openVideo((ItemTable) selected);
                return;
            }
            if (selected instanceof ModeTable) {
                new ItemDetailScreen(app.getItemTable(), getFocusIndex(), this).show();
            }

            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Synchronized on this, like onThumbLoaded.
     */
    private final synchronized void openVideo(ItemTable item) {
        try {
            app.getNavigator().reset();
            app.getNavigator().next();
            app.getStreamController().play(new StringBuffer().append("").append(item.get("id")).toString(), null, false, (String) item.get("cdnkey"));
        } catch (Exception ex) {
        }
    }

    /**
     * Paths that are not pending are ignored. A pending entry is re-rendered with its own title,
     * and its path is removed even when loading gives null, so each path is handled once.
     */
    public final synchronized void onThumbLoaded(String url) {
        if (pendingThumbs.isEmpty()) {
            return;
        }
        try {
            if (url == null || url.length() <= 0) {
                return;
            }
            Object pending;
            if ((pending = pendingThumbs.get(url)) == null) {
                return;
            }
            Image image;
            if ((image = ImageUtils.loadImage(url, 1)) != null) {
                ThumbItem thumb;
                (thumb = (TileItem) pending).setImage(renderEntry(thumb.getTitle(), image));
                repaint();
            }
            pendingThumbs.remove(url);
        } catch (Exception ex) {
        }
    }

    private final String getItemField(int index, String key) {
        try {
            Hashtable hashtable = (Hashtable) items.elementAt(index);
            // A missing key appends null and yields the string "null"; any exception, such as a
            // bad index or cast, yields "".
            return new StringBuffer().append("").append(hashtable.get(key)).toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Refreshes stream queues only while thumbnails are still pending, then clears navigation.
     */
    public final void onHide() {
        if (pendingThumbs != null && pendingThumbs.size() > 0) {
            app.getStreamController().refreshQueues();
        }
        super.onHide();
        app.getStreamController().clearNav();
    }

    public final void show() {
        super.show();
        // Soft keys are set after super.show, so each show restores Menu/Exit.
        setSoftKeys("Menu", "Exit");
    }

    protected final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
        if (isBusy()) {
            setSoftKeys(null, "Cancel");
        }
    }

    /**
     * Forward prefers the default action and falls back to promo; backward prefers promo and falls
     * back to default.
     */
    protected final void onSwipe(boolean forward) {
        if (forward) {
            if (app.getStreamController().getDefaultEnabled()) {
                app.getDefaultAction().show();
            } else if (app.getStreamController().getPromoEnabled()) {
                app.getPromoAction().show();
            }
        } else if (app.getStreamController().getPromoEnabled()) {
            app.getPromoAction().show();
        } else if (app.getStreamController().getDefaultEnabled()) {
            app.getDefaultAction().show();
        }
        super.onSwipe(false);
    }
}
