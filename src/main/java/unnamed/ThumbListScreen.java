package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A channel's list as rows of thumbnail and title. A thumbnail not yet stored shows the fallback
 * image until onThumbLoaded brings it. Selecting a sub-channel plays it as Home does; a clip opens
 * its detail screen.
 */
abstract class ThumbListScreen extends AppScreen implements ScreenListener {
    private final int kind;
    /**
     * Rows still showing the fallback image, keyed by thumbnail path, until onThumbLoaded fills
     * them.
     */
    private final Hashtable pendingThumbs = new Hashtable();
    ItemTable list;

    /**
     * @param kind the ImageUtils.buildRmsPath kind of the thumbnails (0 list, 2 promo)
     */
    ThumbListScreen(int kind) {
        this.kind = kind;
        setSoftKeys(null, "Back");
        setCommandListener(this);
    }

    final void build(ItemTable list) {
        this.list = list;
        clear();
        pendingThumbs.clear();
        // String.valueOf tolerates a missing title.
        setTitle(String.valueOf(list.get("title")));
        Vector items = list.getItems();
        for (int i = 0; i < items.size(); i++) {
            Hashtable item = (Hashtable) items.elementAt(i);
            String url = ImageUtils.buildRmsPath((String) item.get("thumb"), kind);
            Image image = ImageUtils.loadImage(url, 1);
            ThumbItem row = new ThumbItem(String.valueOf(item.get("title")), image);
            // Identity with the fallback image marks a thumbnail not yet stored.
            if (image == ImageUtils.getFallbackImage()) {
                pendingThumbs.put(url, row);
            }
            append(row);
        }
        refresh();
    }

    public final void handleCommand(ScreenItem cmd) {
        // Rows are appended in list order, so the focus index is the item index.
        Object selected = list.getItems().elementAt(getFocusIndex());
        if (selected instanceof ItemTable) {
            try {
                ItemTable channel = (ItemTable) selected;
                AppContext.getInstance().getStreamController().play(String.valueOf(channel.get("id")), null, false, (String) channel.get("cdnkey"));
            } catch (Exception ex) {
            }
        } else if (selected instanceof ModeTable) {
            new ItemDetailScreen(list, getFocusIndex(), this).show();
        }
    }

    public final void onThumbLoaded(String url) {
        // Removing makes a repeat call for the same path do nothing, and paths of other lists are
        // ignored.
        ThumbItem row = (ThumbItem) pendingThumbs.remove(url);
        if (row != null) {
            row.setImage(ImageUtils.loadImage(url, 1));
            repaint();
        }
    }

    protected void goBack() {
        dismiss();
    }
}
