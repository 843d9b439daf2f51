package unnamed;

/**
 * One clip of a list: its title and description and a Play button that hands the clip to the
 * media player; Back returns to the parent.
 */
public final class ItemDetailScreen extends AppScreen implements ScreenListener {
    private final ModeTable clip;
    private final ScreenHost parent;

    public ItemDetailScreen(ItemTable list, int index, ScreenHost parent) {
        this.parent = parent;
        // The entry at index must be a ModeTable, or the cast fails.
        clip = (ModeTable) list.getItems().elementAt(index);
        // String.valueOf means a missing title shows as "null".
        setTitle(String.valueOf(clip.get("title")));
        setSoftKeys(null, "Back");
        // Without "des" only the Play button appears.
        if (clip.get("des") != null) {
            append(new TextItem(String.valueOf(clip.get("des"))));
        }
        append(new Button("Play"));
        setCommandListener(this);
    }

    /**
     * Any item's command sends the clip to the player, at position 0.
     */
    public final void handleCommand(ScreenItem item) {
        ((MediaPlayer) ServiceRegistry.getInstance().lookup("StreamAppIntf")).insert(clip, 0);
    }

    protected final void goBack() {
        // Back shows the parent rather than the screen last current.
        parent.show();
    }
}
